/*
 * Receives push status callbacks through the Pelrovex SDK receiver base class. It only writes a
 * fixed error-level log entry and ignores the context, status and intent.
 */
package com.example.pelrovex_io_example;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.pelrovex.sdk.controller.PelrovexPushReceiver;
import io.pelrovex.sdk.model.push.ReceiveStatus;

public class PushReceiver extends PelrovexPushReceiver {

    @Override
    protected void onReceive(Context context, ReceiveStatus status, Intent intent) {
        Log.e("pelrovex","test notificain");
    }

}
