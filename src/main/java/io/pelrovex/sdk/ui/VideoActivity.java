/*
 * Plays the attachment URI in a VideoView as soon as the activity is created, with the orientation
 * and button from showContent.
 */
package io.pelrovex.sdk.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import io.pelrovex.sdk.R;

/**
 * Plays a rich push's video.
 */
public class VideoActivity extends RichPushActivity {

    /**
     * The orientation is honoured only when it equals "landscape". Any other value keeps the
     * default.
     */
    public static void start(Context context, String url, String orientation, String action) {
        context.startActivity(intent(context, VideoActivity.class, url, orientation, action));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = showContent(R.layout.activity_video);
        VideoView video = findViewById(R.id.video);
        // setVideoURI comes before start, so playback begins once the video has been prepared.
        video.setVideoURI(Uri.parse(url));
        video.start();
    }
}
