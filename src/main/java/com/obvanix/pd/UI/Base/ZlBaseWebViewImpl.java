package com.obvanix.pd.UI.Base;

import android.app.Activity;

/**
 * A page that an activity opens in the SDK's web page screen.
 */
public class ZlBaseWebViewImpl {
    public final String url;

    public ZlBaseWebViewImpl(Activity activity, String url) {
        this.url = url;
    }
}
