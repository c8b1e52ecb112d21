package com.example.pelrovex_io_example;

import com.example.pelrovex_io.PelrovexIoPlugin;
import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.pelrovex.sdk.Servers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays Flutter's part: starts the example app, attaches PelrovexIoPlugin with the application context
 * and sends calls on its channel. The README runs it on a file of calls, a JSON object a line.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    private static final BinaryMessenger messenger = new BinaryMessenger();

    public static void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        new PelrovexIoPlugin().onAttachedToEngine(
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
    }

    /** Sends a call and answers its value, "error(code, message, details)" or "not implemented". */
    public static String call(String method, Object arguments) throws Exception {
        String[] answer = new String[1];
        messenger.send("com.Pelrovex.io/PelrovexSDK", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = String.valueOf(result);
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error(" + errorCode + ", " + errorMessage + ", " + errorDetails + ")";
            }

            public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        Servers.awaitRequests();
        return answer[0];
    }

    @Test
    public void sendsTheCallsOfTheFileNamedByCalls() throws Exception {
        startApp();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            Map<?, ?> call = new Gson().fromJson(line, Map.class);
            System.out.println(call.get("method") + " -> " + call((String) call.get("method"), call.get("arguments")));
        }
    }
}
