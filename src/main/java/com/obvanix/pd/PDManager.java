package com.obvanix.pd;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.pd.UI.jp.Account.PDSDKLoginFragmentSpinner;
import com.obvanix.pd.UI.jp.Account.PDSDKMainFragment;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.SPUtils;

/**
 * Shows the SDK's login screens and hands their result to the game.
 */
public class PDManager {
    private static final PDManager instance = new PDManager();

    public interface LoginListener {
        void onLoginSuccess(String userId, String token);
    }

    /** The game's listener, handed in with the channel login (ChannelAccessImpl.login). */
    public LoginListener loginListener;

    public static PDManager getInstance() {
        return instance;
    }

    /**
     * Shows the login screen over the game's activity: the spinner of this device's accounts once
     * one is stored, else the main screen.
     */
    public void login(Context context, Bundle bundle, int type) {
        PDLog.d("login type " + type);
        Fragment screen = TextUtils.isEmpty(SPUtils.getConfigSP(PDSDKMainFragment.ACCOUNTS))
                ? new PDSDKMainFragment() : new PDSDKLoginFragmentSpinner();
        ((Activity) context).getFragmentManager().beginTransaction().add(android.R.id.content, screen).commit();
    }
}
