package io.pelrovex.sdk.ui;

import static io.pelrovex.sdk.Servers.awaitRequests;
import static io.pelrovex.sdk.Servers.lastRecord;
import static io.pelrovex.sdk.Servers.picture;
import static io.pelrovex.sdk.ui.PushLauncherActivity.KEY_ATTACHMENT;
import static io.pelrovex.sdk.ui.PushLauncherActivity.KEY_CALL_2_ACTION;
import static io.pelrovex.sdk.ui.PushLauncherActivity.KEY_ORIENTATION;
import static io.pelrovex.sdk.ui.PushLauncherActivity.KEY_TYPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import io.pelrovex.sdk.R;
import io.pelrovex.sdk.controller.Pelrovex;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushLauncherActivityTest {
    private static final String ACTION = "https://example.com/offer";

    @Before
    public void initialize() {
        Pelrovex.initialize(RuntimeEnvironment.getApplication(), "demo-app", "demo-key", false, null);
    }

    /** Opens a push through PushLauncherActivity, which must record the open, finish and start that viewer. */
    private static Activity open(String type, String attachment, Class<? extends Activity> viewer) throws Exception {
        String pushId = UUID.randomUUID().toString();
        Intent intent = new Intent().putExtra(KEY_TYPE, type).putExtra(KEY_ATTACHMENT, attachment)
                .putExtra(KEY_ORIENTATION, "landscape").putExtra(KEY_CALL_2_ACTION, ACTION).putExtra("push_id", pushId);
        PushLauncherActivity launcher = Robolectric.buildActivity(PushLauncherActivity.class, intent).setup().get();
        awaitRequests();
        assertTrue(launcher.isFinishing());
        JSONObject record = lastRecord("push");
        assertEquals(pushId + " open", record.getString("push_id") + " " + record.getString("status"));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(viewer.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(viewer, started).setup().get();
        View button = activity.findViewById(R.id.call_to_action);
        assertTrue(button.isShown() && button.performClick());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + ACTION, view.getAction() + " " + view.getDataString());
        return activity;
    }

    @Test
    public void aVideoPushPlaysItsVideoInLandscape() throws Exception {
        Activity video = open("video", "http://localhost/clip.mp4", VideoActivity.class);
        assertEquals("http://localhost/clip.mp4", shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
    }

    @Test
    public void aGifPushShowsItsGif() throws Exception {
        ImageView gif = open("gif", picture("gif"), GIFActivity.class).findViewById(R.id.gif);
        for (int i = 0; gif.getDrawable() == null && i < 500; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(gif.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void webPushesLoadTheirUrlOrShowTheirHtml() throws Exception {
        WebView page = open("webView", "https://example.com/page", WebViewActivity.class).findViewById(R.id.web_view);
        assertEquals("https://example.com/page", shadowOf(page).getLastLoadedUrl());
        WebView html = open("htmlWebView", "<p>Sale</p>", WebViewActivity.class).findViewById(R.id.web_view);
        assertEquals("<p>Sale</p>", shadowOf(html).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void withoutAnAttachmentItFinishesAndRecordsNothing() throws Exception {
        Intent intent = new Intent().putExtra(KEY_TYPE, "video").putExtra("push_id", "no-attachment");
        PushLauncherActivity launcher = Robolectric.buildActivity(PushLauncherActivity.class, intent).setup().get();
        awaitRequests();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(String.valueOf(lastRecord("push")).contains("no-attachment"));
    }

    @Test
    public void aViewerShowsNoCallToActionWithoutAnAction() {
        Activity from = Robolectric.setupActivity(Activity.class);
        WebViewActivity.start(from, "https://example.com", true, null, null);
        Intent started = shadowOf(from).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertFalse(page.findViewById(R.id.call_to_action).isShown());
    }
}
