package com.ixtefen.vetvchannel;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtefen.vetvchannel.activities.BaseActivity;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;

/**
 * Plays the saved www.youtube.com live URL in a WebView.
 */
public class YoutubeStreamPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_stream_player);

        // YouTube's player page needs JavaScript
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps YouTube's redirects in this view instead of handing them to a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(SharedPreferencesUtil.loadString(getApplicationContext(), "PrefStreamingUrl", ""));
    }
}
