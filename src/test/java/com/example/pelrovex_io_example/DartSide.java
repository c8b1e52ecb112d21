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
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays Flutter's part for the example app: starts MainActivity, attaches PelrovexIoPlugin through the
 * Flutter stand-in and sends calls on its channel, as the Dart side would. The README runs it on a
 * file of calls, one JSON object a line: {"method": ..., "arguments": {...}}.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    private static BinaryMessenger messenger;

    public static void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        messenger = new BinaryMessenger();
        new PelrovexIoPlugin().onAttachedToEngine(
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
    }

    /** Sends one call and waits for its answer: the value, "error" with code, message and details, or "not implemented". */
    public static String call(String method, Object arguments) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        messenger.send("com.Pelrovex.io/PelrovexSDK", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                answer.set(String.valueOf(result));
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer.set("error(" + errorCode + ", " + errorMessage + ", " + errorDetails + ")");
            }

            public void notImplemented() {
                answer.set("not implemented");
            }
        });
        Servers.awaitRequests();
        return answer.get();
    }

    @Test
    public void sendTheCallsOfTheFileNamedByCalls() throws Exception {
        startApp();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            Map<?, ?> call = new Gson().fromJson(line, Map.class);
            System.out.println(call.get("method") + " -> " + call((String) call.get("method"), call.get("arguments")));
        }
    }
}
