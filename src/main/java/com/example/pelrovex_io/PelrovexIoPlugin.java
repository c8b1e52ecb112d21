/*
 * Routes method calls that arrive from Dart on a named MethodChannel to static calls on the
 * Pelrovex SDK, and sends each outcome back. onAttachedToEngine has to run first. It creates the
 * channel, registers this object as the handler, and stores the application context that the
 * initSDK branch needs. onMethodCall picks a branch by comparing the method name string, reads
 * named arguments from the call, and for callback-based SDK operations completes the captured
 * Result from onSuccess or onFailure. In those failures the error details are the Gson JSON of the
 * BaseResponse. Exceptions caught around a call become error replies carrying the exception text,
 * unknown names get notImplemented, and onDetachedFromEngine removes the handler.
 */
package com.example.pelrovex_io;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import io.pelrovex.sdk.controller.Pelrovex;
import io.pelrovex.sdk.interfaces.PelrovexDataCallback;
import io.pelrovex.sdk.model.BaseResponse;
import io.pelrovex.sdk.model.deferredlinking.DeferredDeepLinkingResponse;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridges calls on the "com.Pelrovex.io/PelrovexSDK" channel to the static Pelrovex SDK, answering
 * each call once through its Result, from the SDK callback for async calls.
 */
public class PelrovexIoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The MethodChannel that handles the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached
    private MethodChannel channel;
    /**
     * Set in onAttachedToEngine and read only by the initSDK branch, so it is null until the
     * plugin is attached.
     */
    private Context context;

    /**
     * Turns a failure BaseResponse into the JSON string sent as the error details, so Dart can
     * read its fields rather than a toString() dump.
     */
    Gson gson = new Gson();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The name must match the channel the Dart side opens exactly, including case, or no calls
        // reach this handler.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.Pelrovex.io/PelrovexSDK");
        channel.setMethodCallHandler(this);
        // The application context is kept rather than an activity context, so storing it in a
        // field does not tie the plugin to one screen.
        context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            // For example, a RELEASE of "13" replies with the string "Android 13".
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("initSDK")) {
            // call.argument returns null for a missing key, and these values are passed to the SDK
            // unchanged.
            String appId = call.argument("appId");
            String apiKey = call.argument("apiKey");
            // Logging is switched on before initialize so that SDK output from initialization is
            // included.
            Pelrovex.enableLog();
            try {
                // The reply for this call is sent from the callback. The catch below handles only
                // exceptions thrown while initialize is being invoked.
                Pelrovex.initialize(context, appId, apiKey, true, new PelrovexDataCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        Log.d("Pelrovex", "initSDK");
                        result.success("done successfully");
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        Log.d("Pelrovex error", response.toString());
                        // Fixed code and message, with the failure response serialized as the
                        // details.
                        result.error("error", "Initialize not working",gson.toJson(response));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                result.error("error", e.toString(), null);
            }
        } else if (call.method.equals("getUserID")) {
            try {
                // A synchronous getter, so the id goes straight into the reply with no callback.
                result.success(Pelrovex.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
                result.error("error", e.toString(), null);
            }
        } else if (call.method.equals("matchLink")) {
            Pelrovex.enableLog();
            try {
                Pelrovex.matchLink(new PelrovexDataCallback<DeferredDeepLinkingResponse>() {
                    @Override
                    public void onSuccess(DeferredDeepLinkingResponse response) {
                        Log.d("Pelrovex", "matchLink");
                        // Only strings and nulls go into the map, both of which the standard
                        // channel codec can encode, and Dart receives it as a Map.
                        HashMap<String, Object> mapData = new HashMap<>();
                        // The extra data is sent as its toString() text. When it is null the key
                        // is still added with a null value, so the Dart map has all four keys in
                        // both cases.
                        if (response.getExtraData() != null)
                            mapData.put("extra_data", response.getExtraData().toString());
                        else
                            mapData.put("extra_data", response.getExtraData());
                        mapData.put("smart_link_primary", response.getDeferredDeepLink());
                        mapData.put("smart_link_id", response.getSmartLinkId());
                        mapData.put("smart_link_url", response.getSmartLinkUrl());
                        result.success(mapData);
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        Log.d("Pelrovex error", response.toString());
                        result.error("error", "Match link not working",gson.toJson(response));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                result.error("error", e.toString(), null);
            }

        } else if (call.method.equals("fireAutomator")) {
            Pelrovex.enableLog();
            String triggerPoint = call.argument("triggerPoint");
            // With no personalization, an empty immutable map takes the place of the caller's map
            // that fireAutomatorWithPersonalization passes.
            Map<String, String> emptyMap = Collections.emptyMap();
            try {
                Pelrovex.fireAutomator(triggerPoint, emptyMap, new PelrovexDataCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        result.success("successful");
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        Log.d("Pelrovex error", response.toString());
                        result.error("error", "fireAutomator not working", gson.toJson(response));
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
                result.error("error", e.toString(), null);
            }
        } else if (call.method.equals("fireAutomatorWithPersonalization")) {
            Pelrovex.enableLog();
            String triggerPoint = call.argument("triggerPoint");
            // The String value type is not checked when the map is read, so entries arrive as
            // whatever types the Dart side encoded.
            Map<String, String> argumentsMap = call.argument("personalizationMap");
            try {
                Pelrovex.fireAutomator(triggerPoint, argumentsMap, new PelrovexDataCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        result.success("successful");
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        Log.d("Pelrovex error", response.toString());
                        result.error("error", "fireAutomatorWithPersonalization not working", gson.toJson(response));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                result.error("error", e.toString(), null);
            }

        } else if (call.method.equals("addPurchase")) {
            String productName = call.argument("productName");
            String currency = call.argument("currency");
            // The boxed argument is unboxed to a primitive double here.
            double amount = call.argument("amount");

            try {
                // Narrowing to float keeps about seven significant digits. For example, 19.99
                // reaches the SDK as 19.9899997711181640625.
                Pelrovex.logPurchase(productName, (float) amount, currency, new PelrovexDataCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        result.success("successful");
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        Log.d("Pelrovex error", response.toString());
                        result.error("error", "Add purchase not working", gson.toJson(response));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                result.error("error", e.toString(), null);
            }

        } else if (call.method.equals("addNotificationChannel")) {
            // Both strings go to createNotificationChannel as read, including null for absent
            // keys.
            String notificationType = call.argument("notificationType");
            String item = call.argument("item");

            try {
                Pelrovex.createNotificationChannel(notificationType, item, new PelrovexDataCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        result.success("successful");
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        Log.d("Pelrovex error", response.toString());
                        result.error("error", "addNotificationChannel not working", gson.toJson(response));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                result.error("error", e.toString(), null);
            }

        } else if (call.method.equals("cancelAutomator")) {
            String triggerPoint = call.argument("triggerPoint");

            // The reply for this call comes only from the callback.
            Pelrovex.cancelAutomator(triggerPoint, new PelrovexDataCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    result.success("successful");
                }

                @Override
                public void onFailure(BaseResponse response) {
                    Log.d("Pelrovex error", response.toString());
                    result.error("error", "cancelAutomator not working", gson.toJson(response));
                }
            });
        } else if (call.method.equals("setUserId")) {
            String userId = call.argument("userId");

            try {
                // The callback carries a String, which is logged and returned to Dart as the reply
                // value.
                Pelrovex.updateUserId(userId, new PelrovexDataCallback<String>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        Log.d("Pelrovex error", response.toString());
                        result.error("error", "setUserId not working", gson.toJson(response));
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.d("Pelrovex", response);
                        result.success(response);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                result.error("error", e.toString(), null);

            }
        } else if (call.method.equals("updateUser")) {
            // The map from Dart is handed to the SDK as is, without being copied or filtered.
            Map<String, String> userData = call.argument("userData");
            try {
                Pelrovex.updateUserData(userData, new PelrovexDataCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        result.success("successful");
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        Log.d("Pelrovex error", response.toString());
                        result.error("error", "updateUser not working", gson.toJson(response));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                result.error("error", e.toString(), null);
            }
        } else if (call.method.equals("enableReciveNotification")) {
            // This is read as a boxed Boolean and passed together with the type string.
            Boolean reciveNotification = call.argument("enable");
            String notificationType = call.argument("type");

            Pelrovex.enableNotifications(reciveNotification, notificationType, new PelrovexDataCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    result.success("successful");
                }

                @Override
                public void onFailure(BaseResponse response) {
                    Log.d("Pelrovex error", response.toString());
                    result.error("error", "enableReciveNotification not working", gson.toJson(response));
                }
            });
        } else if (call.method.equals("logEvent")) {
            String eventName = call.argument("action");
            String eventType = call.argument("type");
            Map<String, String> extrasMap = call.argument("extras");
            // logEvent takes a Bundle, so each extra is copied in as a string entry. For example,
            // {"screen": "home"} becomes a Bundle with key "screen" mapped to "home".
            Bundle bundle = new Bundle();
            for (String key : extrasMap.keySet()) {
                bundle.putString(key, extrasMap.get(key));
            }
            try {
                // The type is passed before the action name, the reverse of the order in which
                // they were read above.
                Pelrovex.logEvent(eventType,eventName,bundle,new PelrovexDataCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        result.success("successful");
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        Log.d("Pelrovex error", response.toString());
                        result.error("error", "logEvent not working", gson.toJson(response));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                result.error("error", e.toString(), null);
            }

        } else {
            // Any other method name gets notImplemented, including a known name spelled with
            // different case, since equals is case-sensitive.
            result.notImplemented();
        }

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops further calls from being routed to this instance. The channel
        // and context fields stay set.
        channel.setMethodCallHandler(null);
    }
}
