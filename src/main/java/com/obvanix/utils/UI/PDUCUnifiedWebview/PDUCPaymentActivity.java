/*
 * Shows a web page in a full-screen WebView. CreateWebView passes the page's url through the
 * intent, and onCreate loads it.
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obvanix.pd.UI.Base.ZlBaseWebViewImpl;
import com.obvanix.sdk.channel.platform.ui.activity.PdPlatformBaseActivity;

/**
 * The SDK's web page screen: it shows the page of a ZlBaseWebViewImpl.
 */
public class PDUCPaymentActivity extends PdPlatformBaseActivity {
    /**
     * The intent key that both CreateWebView and onCreate use, so the two sides must keep the same
     * name.
     */
    static final String EXTRA_URL = "url";

    public static void CreateWebView(Activity activity, ZlBaseWebViewImpl webView) {
        activity.startActivity(new Intent(activity, PDUCPaymentActivity.class).putExtra(EXTRA_URL, webView.url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is built in code and is the whole content view; no layout resource is used.
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
