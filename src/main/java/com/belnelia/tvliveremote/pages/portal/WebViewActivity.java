package com.belnelia.tvliveremote.pages.portal;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnelia.base.util.LogUtil;

/**
 * Shows the web page of the extra "url" (a gallery link item); links open in the same view.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        LogUtil.d(TAG, " load url : " + url);
        webView.loadUrl(url);
    }
}
