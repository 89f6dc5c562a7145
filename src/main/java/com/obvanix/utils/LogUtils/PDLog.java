package com.obvanix.utils.LogUtils;

import android.util.Log;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * The SDK's log lines: d, i and e(String) are the platform's, under its tag.
 */
public class PDLog extends PlatformLog {
    public static void e(Exception e) {
        e(Log.getStackTraceString(e));
    }
}
