/*
 * Receives the end of the consent check. On success it logs the message and code, then starts the
 * next login step with a new ChannelLoginCallback.
 */
package com.obvanix.sdk.platform.impl;

import android.os.Bundle;

import com.obvanix.pd.Callback.PDUserConfirmCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * Hears the end of the login check and goes on with the login (ChannelLoginCallback).
 */
class ChannelLoginCheckListener implements PDUserConfirmCallback {
    /**
     * Kept from ChannelAccessImpl.login so that the next step can reach the caller and the bundle
     * it was given.
     */
    final ChannelAccessImpl channelAccessImpl;
    final Bundle bundle;

    ChannelLoginCheckListener(ChannelAccessImpl channelAccessImpl, Bundle bundle) {
        this.channelAccessImpl = channelAccessImpl;
        this.bundle = bundle;
    }

    @Override
    public void onSuccess(String msg, String code) {
        PlatformLog.d("login check: " + msg + " " + code);
        new ChannelLoginCallback(this, bundle).onfinish();
    }
}
