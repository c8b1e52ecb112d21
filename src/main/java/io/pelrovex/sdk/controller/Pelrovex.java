/*
 * Keeps one device user's identity in static fields and turns each SDK call into one HTTP request
 * to the server URL held in a string resource. initialize stores the context and credentials,
 * keeps a device id in SharedPreferences, and POSTs it to /users. readUser then takes objectId and
 * userId from the answer. Later calls use objectId in two ways: send swaps it for the OBJECT_ID
 * placeholder in the path and adds it to any JSON body. Every call goes through send, which queues
 * work on one shared executor and posts the outcome to a PelrovexDataCallback.
 */
package io.pelrovex.sdk.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.pelrovex.sdk.R;
import io.pelrovex.sdk.interfaces.PelrovexDataCallback;
import io.pelrovex.sdk.model.BaseResponse;
import io.pelrovex.sdk.model.deferredlinking.DeferredDeepLinkingResponse;
import io.pelrovex.sdk.util.Constants;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The static client of the Pelrovex server. Requests run one at a time, in order, on the SDK executor,
 * so a call made right after initialize is sent for the user it finds; callbacks run on the main thread.
 */
public class Pelrovex {
    private static final String PREFERENCES = "pelrovex";
    private static final String APP_ID = "appId";
    private static final String API_KEY = "apiKey";
    /** Stands in a path for the user's objectId, known once initialize has answered. */
    private static final String OBJECT_ID = "{objectId}";
    static final String KEY_PUSH_ID = "push_id";

    /**
     * Having a single thread is what lets tests wait for all queued calls. Servers.awaitRequests
     * does this by submitting an empty task and waiting on it.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Package-private so that PushRouter can read it. It stays null until initialize has run in
     * this process.
     */
    static Context context;
    private static String appId;
    private static String apiKey;
    /**
     * Stays null until the first successful answer reaches readUser. Until then, String.valueOf in
     * send writes the text "null" into any path that holds the placeholder.
     */
    private static String objectId;
    private static String userId;

    public static void enableLog() {
        Logger.enableLog();
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    /** Finds or creates this device's user; saves the app id and key, once accepted, for initialize(Context). */
    public static void initialize(Context context, String appId, String apiKey, boolean countUsage,
                                  PelrovexDataCallback<Void> callback) {
        Pelrovex.context = context.getApplicationContext();
        Pelrovex.appId = appId;
        Pelrovex.apiKey = apiKey;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The random UUID is used only when no device id is saved yet. The put on the next line
        // stores it, so every later initialize sends the same id.
        String deviceId = preferences.getString(Constants.USER_FIELD_DEVICE_ID, UUID.randomUUID().toString());
        preferences.edit().putString(Constants.USER_FIELD_DEVICE_ID, deviceId).apply();
        send("POST", "/users", body(Constants.USER_FIELD_DEVICE_ID, deviceId, Constants.USER_FIELD_PLATFORM, "android",
                Constants.USER_FIELD_DEVICE_MODEL, Build.MODEL, Constants.FIELD_OS_VERSION, Build.VERSION.RELEASE,
                "countUsage", countUsage), callback, user -> {
            readUser(user);
            // This runs only inside onAnswer, which send calls for a status below 300. A rejected
            // key, such as a 401 answer, therefore leaves the last accepted credentials in place.
            preferences.edit().putString(APP_ID, appId).putString(API_KEY, apiKey).apply();
            return null;
        });
    }

    /**
     * Passes no callback and countUsage false. If nothing was ever saved, both credentials are
     * null.
     */
    public static void initialize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        initialize(context, preferences.getString(APP_ID, null), preferences.getString(API_KEY, null), false, null);
    }

    public static String getUserId() {
        return userId;
    }

    public static void updateUserData(Map<String, String> data, PelrovexDataCallback<Void> callback) {
        // The placeholder stays in the path text until send runs on the executor. A call queued
        // before initialize has answered still gets the new objectId.
        send("PUT", "/users/" + OBJECT_ID, new HashMap<>(data), callback, user -> {
            readUser(user);
            return null;
        });
    }

    public static void updateUserId(String userId, PelrovexDataCallback<String> callback) {
        // readUser returns the userId the server answered, so the callback receives that value
        // rather than the argument.
        send("PUT", "/users/" + OBJECT_ID, body(Constants.USER_FIELD_USER_ID, userId), callback, Pelrovex::readUser);
    }

    public static void logEvent(String type, String action, Bundle extras, PelrovexDataCallback<Void> callback) {
        Map<String, Object> extrasMap = new HashMap<>();
        // Copies every Bundle entry into the map as its raw value, so the nested "extras" object
        // mirrors the Bundle.
        for (String key : extras.keySet()) {
            extrasMap.put(key, extras.get(key));
        }
        send("POST", "/events", body("type", type, "action", action, "extras", extrasMap), callback, null);
    }

    public static void logPurchase(String productName, float amount, String currency, PelrovexDataCallback<Void> callback) {
        send("POST", "/purchases", body("productName", productName, "amount", amount, "currency", currency), callback, null);
    }

    public static void fireAutomator(String triggerPoint, Map<String, String> personalization, PelrovexDataCallback<Void> callback) {
        // Uri.encode keeps the trigger point as one path segment. For example, "a b" becomes
        // "a%20b".
        send("POST", "/automators/" + Uri.encode(triggerPoint), body("personalization", personalization), callback, null);
    }

    public static void cancelAutomator(String triggerPoint, PelrovexDataCallback<Void> callback) {
        // A DELETE here has no body, so objectId cannot be added to JSON. It goes in the query
        // string instead.
        send("DELETE", "/automators/" + Uri.encode(triggerPoint) + "?objectId=" + OBJECT_ID, null, callback, null);
    }

    public static void createNotificationChannel(String type, String item, PelrovexDataCallback<Void> callback) {
        send("POST", "/channels", body("type", type, "item", item), callback, null);
    }

    public static void enableNotifications(boolean enable, String type, PelrovexDataCallback<Void> callback) {
        send("PUT", "/channels/" + Uri.encode(type), body(Constants.FIELD_NOTIFICATION_ENABLED, enable), callback, null);
    }

    public static void recordPushStatus(String status, Intent intent, PelrovexDataCallback<Void> callback) {
        // The push id is read from the extra that PushRouter puts under KEY_PUSH_ID.
        send("POST", "/pushes/" + Uri.encode(intent.getStringExtra(KEY_PUSH_ID)), body("status", status), callback, null);
    }

    public static void matchLink(PelrovexDataCallback<DeferredDeepLinkingResponse> callback) {
        send("GET", "/match", null, callback, DeferredDeepLinkingResponse::new);
    }

    /**
     * optString returns "" for a missing field, so after any successful answer objectId is ""
     * rather than null.
     */
    private static String readUser(JSONObject user) {
        objectId = user.optString(Constants.USER_FIELD_OBJECT_ID);
        return userId = user.optString(Constants.USER_FIELD_USER_ID);
    }

    /**
     * Arguments alternate key, value, and each key must be a String. For example, body("type",
     * "screen", "action", "open") gives {type=screen, action=open}.
     */
    private static Map<String, Object> body(Object... keysAndValues) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    /** Sends the body with the user's objectId; the callback gets what onAnswer makes of a success, or the failure. */
    private static <T> void send(String method, String path, Map<String, ?> body, PelrovexDataCallback<T> callback,
                                 Function<JSONObject, T> onAnswer) {
        executorService.submit(() -> {
            BaseResponse failure;
            try {
                // The placeholder is replaced when the task runs, not when it is queued. That
                // makes the objectId from an earlier queued initialize visible here.
                String url = context.getString(R.string.pelrovex_server_url) + path.replace(OBJECT_ID, String.valueOf(objectId));
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                // The header names are the same "appId" and "apiKey" strings used as preference
                // keys.
                connection.setRequestProperty(APP_ID, appId);
                connection.setRequestProperty(API_KEY, apiKey);
                if (body != null) {
                    JSONObject json = new JSONObject(body);
                    // Overrides any objectId already in the caller's map. Calls without a body,
                    // such as DELETE and GET, skip this.
                    if (objectId != null) json.put(Constants.USER_FIELD_OBJECT_ID, objectId);
                    connection.setDoOutput(true);
                    // setDoOutput must come before getOutputStream. Otherwise the connection
                    // refuses to open an output stream.
                    connection.getOutputStream().write(json.toString().getBytes("UTF-8"));
                }
                int status = connection.getResponseCode();
                // Chooses the error stream for 300 and above. The "\\A" delimiter makes next()
                // return the whole stream. An empty body makes next() throw, and the catch turns
                // that into status 0.
                Scanner scanner = new Scanner(status < 300 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8");
                JSONObject answer = new JSONObject(scanner.useDelimiter("\\A").next());
                if (status < 300) {
                    // onAnswer runs on the executor thread before the next queued task starts, so
                    // readUser's fields are set before that task builds its URL.
                    T value = onAnswer == null ? null : onAnswer.apply(answer);
                    if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(value));
                    // Returning here is the only way past the failure path below.
                    return;
                }
                // The message is "" when the error JSON has no "message" field.
                failure = new BaseResponse(status, answer.optString("message"));
            } catch (Exception e) {
                Logger.logException(e);
                // Status 0 marks a failure inside the client, such as a network error or an answer
                // that is not JSON.
                failure = new BaseResponse(0, e.toString());
            }
            Logger.logDebug(failure);
            // failure is assigned in two branches, so the lambda needs this effectively final
            // copy.
            BaseResponse response = failure;
            if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(response));
        });
    }
}
