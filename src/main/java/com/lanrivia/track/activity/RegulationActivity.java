/*
 * Loads one web page into the screen's WebView: the caller's "url" extra, or a fixed address with
 * a fixed title when that extra is null or empty. The title bar then follows the title of
 * whichever page is loaded.
 */
package com.lanrivia.track.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrivia.track.R;

/**
 * Shows the page of the String extra "url" in a WebView, or the app's regulations page when no
 * url is given.
 */
public class RegulationActivity extends BaseActivity {

    private static final String REGULATION_URL = "https://app.example/regulation.html";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_regulation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOptionsButtonInVisible();

        String url = getIntent().getStringExtra("url");
        // An empty string counts as missing, so a caller can pass "" to get the regulations page.
        // The fixed title set here only shows until onReceivedTitle replaces it with the page's
        // own title.
        if (url == null || url.equals("")) {
            setTitle("管理细则");
            url = REGULATION_URL;
        }

        WebView webView = (WebView) findViewById(R.id.webview_regulation);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The title bar shows the title of the loaded page.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        webView.loadUrl(url);
    }
}
