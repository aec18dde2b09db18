package io.flutter.plugin.common;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the Flutter embedding's MethodCall: a method name and its arguments, a Map or a
 * JSONObject (or null), read by key with argument().
 */
public class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        } else if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            return (T) ((JSONObject) arguments).opt(key);
        }
        throw new ClassCastException();
    }
}
