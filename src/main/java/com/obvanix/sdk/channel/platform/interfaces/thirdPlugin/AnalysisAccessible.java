package com.obvanix.sdk.channel.platform.interfaces.thirdPlugin;

import android.app.Activity;

/**
 * An analytics plug-in: the game's events and the SDK's results (code 0 a payment, 1 a login).
 */
public interface AnalysisAccessible {
    void onPrintAdGameEvent(Activity activity, String eventID, String dropValue);

    void onCallAnysis(int ret_code, Object param);
}
