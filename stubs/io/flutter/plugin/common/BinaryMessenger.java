package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flutter embedding's BinaryMessenger (no engine, no Dart): an in-process
 * messenger. Method channels register their handlers here under their channel names, and each
 * message a BasicMessageChannel sends to Dart is kept in order.
 * Added entry points, for the start and the tests: invokeMethod (a call from the Dart side,
 * delivered on the main looper) and getSentToDart (the messages sent to Dart).
 */
public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<String> sentToDart = new ArrayList<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void send(String channel, String message) {
        sentToDart.add(message);
    }

    /** A method call from the Dart side; a channel with no handler answers notImplemented. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                result.notImplemented();
            } else {
                handler.onMethodCall(call, result);
            }
        });
    }

    public List<String> getSentToDart() {
        return sentToDart;
    }
}
