/*
 * Plays the attachment URL as an animated GIF through Glide, inside the layout that showContent
 * sets up.
 */
package io.pelrovex.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.pelrovex.sdk.R;

/**
 * Shows a rich push's GIF.
 */
public class GIFActivity extends RichPushActivity {

    /**
     * Passes a null orientation, so showContent never switches this viewer to landscape.
     */
    public static void start(Context context, String url, String action) {
        context.startActivity(intent(context, GIFActivity.class, url, null, action));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = showContent(R.layout.activity_gif);
        // asGif makes Glide decode the URL as an animation rather than a still image.
        Glide.with(this).asGif().load(url).into((ImageView) findViewById(R.id.gif));
    }
}
