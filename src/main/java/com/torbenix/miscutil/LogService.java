/*
 * Writes caller messages to the Android log at info, debug, verbose or error level, always under
 * the tag "Unity".
 */
package com.torbenix.miscutil;

import android.util.Log;

public class LogService {
    static final String TAG = "Unity";

    public static void LogInfo(String msg){
        Log.i(TAG, msg);
    }

    public static void LogDebug(String msg){
        Log.d(TAG, msg);
    }

    public static void LogVerbose(String msg){
        Log.v(TAG, msg);
    }

    public static void LogError(String msg){
        Log.e(TAG, msg);
    }
}
