/*
 * Reads the media type, attachment URL, orientation and call-to-action from the launch intent's
 * extras and starts the matching viewer activity. It then records an "open" push status with the
 * SDK and finishes. The activity closes without doing anything when the type or the attachment is
 * missing. An unrecognized type starts no viewer, but the open status is still recorded.
 */
package io.pelrovex.sdk.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.pelrovex.sdk.R;
import io.pelrovex.sdk.controller.Pelrovex;
import io.pelrovex.sdk.interfaces.PelrovexDataCallback;
import io.pelrovex.sdk.model.BaseResponse;
import io.pelrovex.sdk.model.push.ReceiveStatus;

public class PushLauncherActivity extends AppCompatActivity {

    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_ATTACHMENT = "KEY_ATTACHMENT";
    public static final String KEY_CALL_2_ACTION = "KEY_CALL_2_ACTION";
    public static final String KEY_ORIENTATION = "KEY_ORIENTATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_launcher);
        initIntentData();

    }

    private void initIntentData() {
        String type = null;
        String attachment = null;
        String callToAction = null;
        String orientation = null;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            type = extras.getString(KEY_TYPE);
            attachment = extras.getString(KEY_ATTACHMENT);
            callToAction = extras.getString(KEY_CALL_2_ACTION);
            orientation = extras.getString(KEY_ORIENTATION);
        }

        // Only type and attachment are required; a null orientation or call-to-action is passed on
        // unchanged.
        if (type != null && attachment != null) {
            redirectToActivity(type, attachment, orientation, callToAction);
            // This still runs after redirectToActivity has called finish(), because finish() only
            // schedules the close. Every callback path and any thrown exception also end in
            // finish().
            logPushOpen(getIntent());
        } else finish();
    }


    private void logPushOpen(Intent intent) {
        try {
            Pelrovex.recordPushStatus(ReceiveStatus.open.toString(), intent, new PelrovexDataCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    finish();
                }

                @Override
                public void onFailure(BaseResponse error) {
                    finish();
                }
            });
        } catch (Exception e) {
            finish();
        }

    }

    /**
     * "htmlWebView" passes false and "webView" passes true as WebViewActivity's third argument.
     * The "gif" case ignores orientation, and any other type starts nothing.
     */
    private void redirectToActivity(String type, String url, String orientation, String action) {
        switch (type) {
            case "video":
                VideoActivity.start(this, url, orientation, action);
                break;
            case "gif":
                GIFActivity.start(this, url, action);
                break;
            case "htmlWebView":
                WebViewActivity.start(this, url, false, orientation, action);
                break;
            case "webView":
                WebViewActivity.start(this, url, true, orientation, action);
                break;
        }
        finish();
    }


    /**
     * setPackage limits the OPEN broadcast, which carries all the given extras, to receivers in
     * this app's own package.
     */
    private void sendOpenBroadcast(Bundle extras) {
        String pushPackage = getPackageName();
        Intent broadcast = new Intent("com.parse.push.intent.OPEN");
        broadcast.putExtras(extras);
        broadcast.setPackage(pushPackage);
        sendBroadcast(broadcast);
    }
}
