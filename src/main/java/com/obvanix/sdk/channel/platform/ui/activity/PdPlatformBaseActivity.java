/*
 * A base Activity that keeps the screen on while it is shown and calls NotchScreenManager's
 * setDisplayInNotch on itself in onCreate. It also wraps its base context through LangueManager
 * before attaching, so subclasses inherit all three behaviours.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.NotchScreenManager;

public class PdPlatformBaseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//实现开屏常亮
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LangueManager.UpdateLangue(newBase));//应用语言设置
    }

}
