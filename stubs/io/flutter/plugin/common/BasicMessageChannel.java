package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter embedding's BasicMessageChannel (no Dart): send() hands the message to
 * the in-process BinaryMessenger, which keeps it. No Dart listener answers, so the reply is null.
 */
public class BasicMessageChannel<T> {

    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, StringCodec codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(T message, Reply<T> callback) {
        messenger.send(name, String.valueOf(message));
        if (callback != null) {
            callback.reply(null);
        }
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
