/*
 * Robolectric tests start PushLauncherActivity with a push intent for each attachment type and
 * check which viewer activity it opens. launch builds the intent, waits for server requests and
 * requires the launcher to be finishing. open also checks that the last "pushes" record marks the
 * push as open, builds the viewer from the started intent and tests its call-to-action button.
 * Each test then inspects the viewer's widget.
 */
package io.pelrovex.sdk.ui;

import static io.pelrovex.sdk.Servers.awaitRequests;
import static io.pelrovex.sdk.Servers.lastRecord;
import static org.junit.Assert.*;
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
import io.pelrovex.sdk.Servers;
import io.pelrovex.sdk.controller.Pelrovex;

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
        // Runs before each test, so Pelrovex is initialized before any activity is built.
        Pelrovex.initialize(RuntimeEnvironment.getApplication(), "demo-app", "demo-key", false, null);
    }

    private static PushLauncherActivity launch(String type, String attachment, String action) throws Exception {
        Intent intent = new Intent().putExtra(PushLauncherActivity.KEY_TYPE, type).putExtra("push_id", type + attachment)
                .putExtra(PushLauncherActivity.KEY_ATTACHMENT, attachment).putExtra(PushLauncherActivity.KEY_ORIENTATION, "landscape")
                .putExtra(PushLauncherActivity.KEY_CALL_2_ACTION, action);
        PushLauncherActivity launcher = Robolectric.buildActivity(PushLauncherActivity.class, intent).setup().get();
        // The launcher's requests are awaited before any assertion reads lastRecord.
        awaitRequests();
        assertTrue(launcher.isFinishing());
        return launcher;
    }

    private static Activity open(String type, String attachment, String action, Class<? extends Activity> viewer) throws Exception {
        Intent started = shadowOf(launch(type, attachment, action)).getNextStartedActivity();
        // Id and status are joined into one string, so a failure shows both.
        assertEquals(type + attachment + " open", lastRecord("pushes").getString("push_id") + " " + lastRecord("pushes").getString("status"));
        assertEquals(viewer.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(viewer, started).setup().get();
        View button = activity.findViewById(R.id.call_to_action);
        // The button shows only when an action is given, and a click must start ACTION_VIEW on
        // that action's URL.
        assertEquals(action != null, button.isShown());
        if (action != null) {
            assertTrue(button.performClick());
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + action, view.getAction() + " " + view.getDataString());
        }
        return activity;
    }

    @Test
    public void aVideoPushPlaysItsVideoInLandscape() throws Exception {
        Activity video = open("video", "http://localhost/clip.mp4", ACTION, VideoActivity.class);
        assertEquals("http://localhost/clip.mp4", shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
    }

    @Test
    public void aGifPushShowsItsGif() throws Exception {
        ImageView gif = open("gif", Servers.picture("gif"), ACTION, GIFActivity.class).findViewById(R.id.gif);
        // The GIF loads asynchronously, so the main looper is polled every 10 ms, at most 500
        // times (about 5 s), until a drawable is set.
        for (int i = 0; gif.getDrawable() == null && i < 500; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(gif.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void webPushesShowTheirUrlOrHtml() throws Exception {
        WebView page = open("webView", "https://example.com/page", ACTION, WebViewActivity.class).findViewById(R.id.web_view);
        assertEquals("https://example.com/page", shadowOf(page).getLastLoadedUrl());
        // This type carries markup instead of a URL, so the page is checked through
        // loadDataWithBaseURL; its null action also checks that the button is hidden.
        WebView html = open("htmlWebView", "<p>Sale</p>", null, WebViewActivity.class).findViewById(R.id.web_view);
        assertEquals("<p>Sale</p>", shadowOf(html).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void withoutAnAttachmentNothingOpens() throws Exception {
        assertNull(shadowOf(launch("video", null, ACTION)).getNextStartedActivity());
        // String.valueOf allows for an empty record log, and no record may carry the id
        // "videonull".
        assertFalse(String.valueOf(lastRecord("pushes")).contains("videonull"));
    }
}
