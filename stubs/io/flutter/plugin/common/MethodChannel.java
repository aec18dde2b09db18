package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter embedding's MethodChannel (no engine): setMethodCallHandler registers
 * the handler with the in-process BinaryMessenger under the channel's name.
 */
public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to one method call. */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
