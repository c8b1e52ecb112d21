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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The static client of the Pelrovex server. Requests run one at a time on the SDK executor, in the
 * order they were made, so a call made right after initialize is sent for the user it finds; every
 * callback, which may be null, runs on the main thread.
 */
public class Pelrovex {
    private static final String PREFERENCES = "pelrovex";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_API_KEY = "apiKey";
    /** Stands in a path for the user's objectId, which is known only once initialize has answered. */
    private static final String OBJECT_ID = "{objectId}";
    static final String KEY_PUSH_ID = "push_id";

    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    static Context context;
    private static String appId;
    private static String apiKey;
    private static String objectId;
    private static String userId;

    public static void enableLog() {
        Logger.enableLog();
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Finds or creates this device's user and saves the app id and key, once the server accepts them,
     * for initialize(Context).
     */
    public static void initialize(Context context, String appId, String apiKey, boolean countUsage,
                                  PelrovexDataCallback<Void> callback) {
        Pelrovex.context = context.getApplicationContext();
        Pelrovex.appId = appId;
        Pelrovex.apiKey = apiKey;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(Constants.USER_FIELD_DEVICE_ID, UUID.randomUUID().toString());
        preferences.edit().putString(Constants.USER_FIELD_DEVICE_ID, deviceId).apply();
        send("POST", "/users", body(Constants.USER_FIELD_DEVICE_ID, deviceId, Constants.USER_FIELD_PLATFORM, "android",
                Constants.USER_FIELD_DEVICE_MODEL, Build.MODEL, Constants.FIELD_OS_VERSION, Build.VERSION.RELEASE,
                "countUsage", countUsage), callback, user -> {
            readUser(user);
            preferences.edit().putString(KEY_APP_ID, appId).putString(KEY_API_KEY, apiKey).apply();
            return null;
        });
    }

    /**
     * Initializes with the app id and key that the last full initialize saved, without counting a usage.
     */
    public static void initialize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        initialize(context, preferences.getString(KEY_APP_ID, null), preferences.getString(KEY_API_KEY, null), false, null);
    }

    public static String getUserId() {
        return userId;
    }

    public static void updateUserData(Map<String, String> data, PelrovexDataCallback<Void> callback) {
        send("PUT", "/users/" + OBJECT_ID, new HashMap<>(data), callback, user -> {
            readUser(user);
            return null;
        });
    }

    public static void updateUserId(String userId, PelrovexDataCallback<String> callback) {
        send("PUT", "/users/" + OBJECT_ID, body(Constants.USER_FIELD_USER_ID, userId), callback, Pelrovex::readUser);
    }

    public static void logEvent(String type, String action, Bundle extras, PelrovexDataCallback<Void> callback) {
        Map<String, Object> extrasMap = new HashMap<>();
        for (String key : extras.keySet()) {
            extrasMap.put(key, extras.get(key));
        }
        send("POST", "/events", body("type", type, "action", action, "extras", extrasMap), callback, Pelrovex::none);
    }

    public static void logPurchase(String productName, float amount, String currency, PelrovexDataCallback<Void> callback) {
        send("POST", "/purchases", body("productName", productName, "amount", amount, "currency", currency), callback,
                Pelrovex::none);
    }

    public static void fireAutomator(String triggerPoint, Map<String, String> personalization,
                                     PelrovexDataCallback<Void> callback) {
        send("POST", "/automators/" + Uri.encode(triggerPoint), body("personalization", personalization), callback,
                Pelrovex::none);
    }

    public static void cancelAutomator(String triggerPoint, PelrovexDataCallback<Void> callback) {
        send("DELETE", "/automators/" + Uri.encode(triggerPoint) + "?objectId=" + OBJECT_ID, null, callback, Pelrovex::none);
    }

    public static void createNotificationChannel(String type, String item, PelrovexDataCallback<Void> callback) {
        send("POST", "/channels", body("type", type, "item", item), callback, Pelrovex::none);
    }

    public static void enableNotifications(boolean enable, String type, PelrovexDataCallback<Void> callback) {
        send("PUT", "/channels/" + Uri.encode(type), body(Constants.FIELD_NOTIFICATION_ENABLED, enable), callback,
                Pelrovex::none);
    }

    /** Records what became of the push whose push_id the intent carries. */
    public static void recordPushStatus(String status, Intent intent, PelrovexDataCallback<Void> callback) {
        send("POST", "/pushes/" + Uri.encode(intent.getStringExtra(KEY_PUSH_ID)), body("status", status), callback,
                Pelrovex::none);
    }

    public static void matchLink(PelrovexDataCallback<DeferredDeepLinkingResponse> callback) {
        send("GET", "/match", null, callback, DeferredDeepLinkingResponse::new);
    }

    private static String readUser(JSONObject user) {
        objectId = user.optString(Constants.USER_FIELD_OBJECT_ID);
        return userId = user.optString(Constants.USER_FIELD_USER_ID);
    }

    private static <T> T none(JSONObject answer) {
        return null;
    }

    private static Map<String, Object> body(Object... keysAndValues) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    /**
     * Sends the body, with the user's objectId added, and hands the callback what onAnswer makes of a
     * success, or the failure as a BaseResponse.
     */
    private static <T> void send(String method, String path, Map<String, ?> body, PelrovexDataCallback<T> callback,
                                 Function<JSONObject, T> onAnswer) {
        executorService.submit(() -> {
            try {
                URL url = new URL(context.getString(R.string.pelrovex_server_url) + path.replace(OBJECT_ID, String.valueOf(objectId)));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("appId", appId);
                connection.setRequestProperty("apiKey", apiKey);
                if (body != null) {
                    JSONObject json = new JSONObject(body);
                    if (objectId != null) json.put(Constants.USER_FIELD_OBJECT_ID, objectId);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream output = connection.getOutputStream()) {
                        output.write(json.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                Scanner scanner = new Scanner(status < 300 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8");
                JSONObject answer = new JSONObject(scanner.useDelimiter("\\A").next());
                if (status >= 300) {
                    fail(callback, new BaseResponse(status, answer.optString("message")));
                    return;
                }
                T value = onAnswer.apply(answer);
                if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(value));
            } catch (Exception e) {
                Logger.logException(e);
                fail(callback, new BaseResponse(0, e.toString()));
            }
        });
    }

    private static void fail(PelrovexDataCallback<?> callback, BaseResponse failure) {
        Logger.logDebug(failure);
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(failure));
    }
}
