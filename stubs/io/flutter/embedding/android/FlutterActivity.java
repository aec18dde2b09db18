package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for the Flutter embedding's FlutterActivity (the engine can't be had): a plain Activity
 * whose onCreate builds a FlutterEngine with an in-process messenger and hands it to
 * configureFlutterEngine. No Dart runs and nothing is drawn for the Flutter UI.
 * Added entry point: getFlutterEngine() is public here, so the start and the tests can reach the
 * messenger to call a method as the Dart side would and read what was sent to Dart.
 */
public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
