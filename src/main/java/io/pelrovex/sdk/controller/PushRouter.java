/*
 * Shows a push as a notification. It first records "receive" through Pelrovex and sends the
 * RECEIVE broadcast to the app's own package. It then builds a notification whose tap and delete
 * PendingIntents carry the push id and data as extras. The notification is posted only from the
 * image request's callback, on success or failure, so an image that fails to load still leaves a
 * plain notification. The context comes from Pelrovex.context, so initialize must have run in this
 * process first.
 */
package io.pelrovex.sdk.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import io.pelrovex.sdk.model.push.GetImageRequest;
import io.pelrovex.sdk.model.push.ReceiveStatus;
import io.pelrovex.sdk.ui.PushLauncherActivity;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Hands a push to the app: records its receipt, sends the RECEIVE broadcast and posts its notification.
 * A tap opens rich content in PushLauncherActivity, else sends OPEN; a dismissal sends DELETE.
 */
public class PushRouter {
    /**
     * PelrovexPushReceiver compares intent actions against these three strings to pick a
     * ReceiveStatus.
     */
    static final String ACTION_RECEIVE = "com.parse.push.intent.RECEIVE";
    static final String ACTION_OPEN = "com.parse.push.intent.OPEN";
    static final String ACTION_DELETE = "com.parse.push.intent.DELETE";
    /**
     * FLAG_UPDATE_CURRENT lets a later push with the same id replace the extras of a PendingIntent
     * that already exists.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    private static final PushRouter instance = new PushRouter();

    public static PushRouter getInstance() {
        return instance;
    }

    public void handlePush(String pushId, String time, String channel, JSONObject data) {
        Context context = Pelrovex.context;
        // With null data, title and text become "". The "data" extra holds the text "null" from
        // String.valueOf.
        JSONObject content = data != null ? data : new JSONObject();
        Intent push = new Intent().putExtra(Pelrovex.KEY_PUSH_ID, pushId).putExtra("data", String.valueOf(data));
        Pelrovex.recordPushStatus(ReceiveStatus.receive.toString(), push, null);
        context.sendBroadcast(broadcast(context, ACTION_RECEIVE, push));

        // Objects.hashCode gives 0 for a null pushId. The same id serves as the request code of
        // all three PendingIntents, which stay distinct through their actions or target component.
        // It is also the notify id, so a repeated push id replaces the shown notification.
        int id = Objects.hashCode(pushId);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, broadcast(context, ACTION_OPEN, push), FLAGS);
        // Both "type" and "attachment" must be present. Otherwise the tap keeps the OPEN
        // broadcast.
        if (content.has("type") && content.has("attachment")) {
            Intent launcher = new Intent(context, PushLauncherActivity.class).putExtras(push)
                    .putExtra(PushLauncherActivity.KEY_TYPE, content.optString("type"))
                    .putExtra(PushLauncherActivity.KEY_ATTACHMENT, content.optString("attachment"))
                    .putExtra(PushLauncherActivity.KEY_CALL_2_ACTION, content.optString("call2action", null))
                    .putExtra(PushLauncherActivity.KEY_ORIENTATION, content.optString("orientation", null));
            // Replaces the OPEN broadcast, so tapping rich content starts PushLauncherActivity and
            // sends no OPEN broadcast from here.
            tap = PendingIntent.getActivity(context, id, launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), FLAGS);
        }
        // A push without a channel goes to the "pelrovex" channel. The same id is used as the
        // channel's visible name.
        String channelId = channel != null ? channel : "pelrovex";
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Notification channels exist only from API 26. Creating a channel id that already exists
        // again does not reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_dialog_info).setAutoCancel(true)
                .setContentTitle(content.optString("title")).setContentText(content.optString("alert")).setContentIntent(tap)
                .setDeleteIntent(PendingIntent.getBroadcast(context, id, broadcast(context, ACTION_DELETE, push), FLAGS));
        // optString with a null fallback passes null when the push has no "image" field.
        GetImageRequest.imageRequest(content.optString("image", null), new GetImageRequest.Callback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // A null bitmap leaves the plain text notification without a large icon or big
                // picture.
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                }
                manager.notify(id, builder.build());
            }

            @Override
            public void onFailure(Exception e) {
                Logger.logException(e);
                manager.notify(id, builder.build());
            }
        });
    }

    /**
     * setPackage limits the broadcast to this app. putExtras copies push_id and data into it.
     */
    private static Intent broadcast(Context context, String action, Intent push) {
        return new Intent(action).putExtras(push).setPackage(context.getPackageName());
    }
}
