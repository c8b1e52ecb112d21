/*
 * Shows the attachment in a WebView. A boolean extra decides whether that text is loaded as a URL
 * or rendered as an HTML document.
 */
package io.pelrovex.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.pelrovex.sdk.R;

/**
 * Shows a rich push's page: the URL, or the HTML itself when isUrl is false.
 */
public class WebViewActivity extends RichPushActivity {
    private static final String KEY_IS_URL = "KEY_IS_URL";

    public static void start(Context context, String text, boolean isUrl, String orientation, String action) {
        // KEY_IS_URL is the only extra this viewer adds on top of the shared ones.
        context.startActivity(intent(context, WebViewActivity.class, text, orientation, action).putExtra(KEY_IS_URL, isUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = showContent(R.layout.activity_web_view);
        WebView webView = findViewById(R.id.web_view);
        // With a WebViewClient set, links open inside this WebView instead of handing off to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Defaults to true, so an intent without the flag treats the text as a URL.
        if (getIntent().getBooleanExtra(KEY_IS_URL, true)) webView.loadUrl(text);
        else webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
    }
}
