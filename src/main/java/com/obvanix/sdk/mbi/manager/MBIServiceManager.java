package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

public class MBIServiceManager {
    /**
     * The SDK's context: the one that PlatformConfig holds.
     */
    public static Context getContext() {
        return PlatformConfig.mContext;
    }
}
