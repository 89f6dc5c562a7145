package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.tools.AppUserConfirmUtil;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * The game's entry to the channel login: the player's consent first (when common.properties asks
 * for it with app_user_confirm=1), then the SDK's login screen.
 */
public class ChannelAccessImpl {
    public Context mContext;

    public interface CheckCallback {
        void onfinish();
    }

    public void login(Activity activity, Bundle bundle, PDManager.LoginListener listener) {
        mContext = activity;
        PDManager.getInstance().loginListener = listener;
        AppUserConfirmUtil.getInstance().checkAppUserConfirm(activity,
                "1".equals(PlatformConfig.getChannelParam("app_user_confirm")), new ChannelLoginCheckListener(this, bundle));
    }
}
