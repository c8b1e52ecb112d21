package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Flutter's BinaryMessenger: hands a call on a channel to the channel's handler, in this
 * process; with no handler, the call is not implemented.
 */
public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }
}
