/*
 * Opens one URL full screen in a WebView. start puts the URL in an intent extra, and onCreate
 * reads it back under the same key before loading it. JavaScript and DOM storage are enabled so
 * script-driven pages run. The plain WebViewClient keeps link navigation inside this view instead
 * of handing it to another app.
 */
package com.belsavia.tveverywhere.ui.tv.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.globecastwebtv.arabsattve.R;

public class LinkWebViewActivity extends Activity {

    public static final String TAG = LinkWebViewActivity.class.getSimpleName();
    /**
     * The key is derived from the class name, giving "LinkWebViewActivity.EXTRA_URL".
     */
    public static final String EXTRA_URL = TAG + ".EXTRA_URL";

    public static void start(Context c, String url) {
        Intent i = new Intent(c, LinkWebViewActivity.class);
        i.putExtra(EXTRA_URL, url);
        c.startActivity(i);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.link_webview);

        String url = getIntent().getStringExtra(EXTRA_URL);
        WebView webview = findViewById(R.id.link_webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        // The chrome client lets the page's JavaScript dialogs and progress reach the WebView.
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl(url);
    }
}
