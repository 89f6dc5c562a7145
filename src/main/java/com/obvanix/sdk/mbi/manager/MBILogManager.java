package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * Prints the game's events (MBI): one log line each, with the app that sent it.
 */
public class MBILogManager {
    public static void printGameEventLog(Context context, String eventId, String data) {
        PDLog.i("MBI event " + eventId + " from " + context.getPackageName() + ": " + data);
    }
}
