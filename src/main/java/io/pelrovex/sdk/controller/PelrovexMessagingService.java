/*
 * Connects Firebase Cloud Messaging to the Pelrovex SDK. A new token is sent as user data under
 * "fcmToken". For each message, the push_id, time, data and channel fields are read, data is
 * parsed as JSON, and all four are passed to the PushRouter singleton. Both callbacks initialize
 * Pelrovex with the application context before any other SDK call.
 */
package io.pelrovex.sdk.controller;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PelrovexMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        HashMap<String, String> data = new HashMap<>();
        data.put("fcmToken", token);

        Pelrovex.initialize(getApplicationContext());
        Pelrovex.updateUserData(data, null);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {

            Pelrovex.initialize(getApplicationContext());

            String pushId = remoteMessage.getData().get("push_id");
            String time = remoteMessage.getData().get("time");
            String data = remoteMessage.getData().get("data");
            String channel = remoteMessage.getData().get("channel");

            Logger.logDebug("push_id = " + pushId + ", " + "time = " + time + ", " + "data = " + data + ", " + "channel = " + channel);

            JSONObject jsonData = null;
            try {
                // If the data field is missing, jsonData stays null and the push is still routed.
                // Malformed JSON drops the message without logging it.
                if (data != null) {
                    jsonData = new JSONObject(data);
                }
            }catch (JSONException e){
                return;
            }

            PushRouter.getInstance().handlePush(pushId, time, channel, jsonData);

        } catch (Exception e) {
            // Any other failure, including one inside handlePush, is logged here and not rethrown
            // from the callback.
            Logger.logException(e);
        }
    }
}
