package io.flutter;

/**
 * Stand-in for the Flutter embedding's io.flutter.Log (not served): the same calls on
 * android.util.Log.
 */
public final class Log {

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
