package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter embedding's StringCodec: messages stay Strings in process, so the codec
 * only names the message type.
 */
public final class StringCodec {

    public static final StringCodec INSTANCE = new StringCodec();

    private StringCodec() {
    }
}
