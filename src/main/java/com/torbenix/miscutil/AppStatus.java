/*
 * Returns memory figures as one pipe-separated string: system available memory, this process's
 * current and maximum Java heap, the low-memory flag and the threshold.
 */
package com.torbenix.miscutil;

import android.app.ActivityManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class AppStatus {
    public static String GetMemoryInfo(){
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        ActivityManager activityManager = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);

        activityManager.getMemoryInfo(mi);

        // 当前虚拟机总内存
        long total = Runtime.getRuntime().totalMemory();

        // 当前最大运行内存
        long max = Runtime.getRuntime().maxMemory();


        // For example "1200000000|33554432|268435456|false|226492416"; %b prints true or false.
        return String.format("%d|%d|%d|%b|%d", mi.availMem, total, max, mi.lowMemory, mi.threshold);

    }

}
