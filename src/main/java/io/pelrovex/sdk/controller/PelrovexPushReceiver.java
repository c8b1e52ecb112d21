package io.pelrovex.sdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.pelrovex.sdk.model.push.ReceiveStatus;

/**
 * Receives PushRouter's broadcasts: records a dismissal or an open, opens the app on an open, and hands
 * each on to onReceive(Context, ReceiveStatus, Intent), which the app overrides.
 */
public class PelrovexPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        ReceiveStatus status = action.equals(PushRouter.ACTION_RECEIVE) ? ReceiveStatus.receive
                : action.equals(PushRouter.ACTION_DELETE) ? ReceiveStatus.dismiss
                : action.equals(PushRouter.ACTION_OPEN) ? ReceiveStatus.open : null;
        if (status == null) return;
        if (status != ReceiveStatus.receive) {
            // The app's process may be new, with the SDK not yet initialized in it.
            Pelrovex.initialize(context);
            Pelrovex.recordPushStatus(status.toString(), intent, null);
        }
        if (status == ReceiveStatus.open) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        onReceive(context, status, intent);
    }

    protected void onReceive(Context context, ReceiveStatus status, Intent intent) {
    }
}
