package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Flutter's BinaryMessenger: hands each call sent on a channel to the handler set for
 * that channel, in this process; a channel with no handler answers not implemented.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }
}
