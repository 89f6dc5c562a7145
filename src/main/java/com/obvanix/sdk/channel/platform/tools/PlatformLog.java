package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

/**
 * The platform's log lines, all under one tag.
 */
public class PlatformLog {
    static final String TAG = "PDPlatform";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
