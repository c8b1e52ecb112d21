package io.pelrovex.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import io.pelrovex.sdk.R;

/**
 * The viewers' shared part: the orientation asked for, and the call-to-action button, shown only when an
 * action is given, which opens it.
 */
abstract class RichPushActivity extends AppCompatActivity {

    static Intent intent(Context context, Class<?> viewer, String attachment, String orientation, String action) {
        return new Intent(context, viewer).putExtra(PushLauncherActivity.KEY_ATTACHMENT, attachment)
                .putExtra(PushLauncherActivity.KEY_ORIENTATION, orientation).putExtra(PushLauncherActivity.KEY_CALL_2_ACTION, action);
    }

    /** Shows the layout and answers the attachment to show in it. */
    String showContent(int layout) {
        setContentView(layout);
        if ("landscape".equals(getIntent().getStringExtra(PushLauncherActivity.KEY_ORIENTATION))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        String action = getIntent().getStringExtra(PushLauncherActivity.KEY_CALL_2_ACTION);
        if (action != null) {
            View button = findViewById(R.id.call_to_action);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action))));
        }
        return getIntent().getStringExtra(PushLauncherActivity.KEY_ATTACHMENT);
    }
}
