/*
 * The set of calls that the platform core makes on a third-party plug-in. init receives the
 * activity and the PlatformConfig and comes before the rest. The other methods follow the
 * activity's lifecycle and the game's actions, such as login, starting the game, payment and
 * logout. Only payHistory, apiAvailable and doSetExtData return a value to the core.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * A third-party plug-in as the SDK's platform core hosts it: the core creates it, then calls these
 * at the game's and its activity's steps.
 */
public interface ThirdPluginlAccessible {
    /**
     * Gets the config that the other calls may depend on.
     */
    void init(Activity activity, PlatformConfig config);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * The activity's onActivityResult, passed on unchanged, so a plug-in can pick up answers to
     * screens it started.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void login(Activity activity, boolean auto);

    void gameStarted(Activity activity, ChannelGameInfo gameInfo);

    /**
     * orderNo identifies the order and goodsItem carries its price.
     */
    void pay(Activity activity, String orderNo, GoodsItem goodsItem);

    boolean payHistory(Activity context);

    void logout(Activity activity);

    void exit(Activity activity);

    void switchUser(Activity activity);

    void userCenter(Activity activity);

    void serviceCenter(Activity activity);

    void zdcCenter(Activity activity);

    /**
     * isShow shows or hides the window; index and count are passed on as given.
     */
    void floatWindow(Activity activity, boolean isShow, int index, int count);

    void extCommonAPI(Activity activity, Bundle bundle);

    /**
     * Tells the core whether the plug-in supports the API of the given type.
     */
    boolean apiAvailable(int type);

    void resourceClear(Activity activity);

    /**
     * Takes a data string, JSON in the example, with a type naming the event, and returns a string
     * to the core.
     */
    String doSetExtData(Activity activity, String data, String type);
}
