package com.obvanix.utils.SystemUtils;

import android.content.Context;

public class SystemUtils {
    /**
     * The device's id, as the platform reads it.
     */
    public static String getDeviceId(Context context) {
        return com.obvanix.sdk.channel.platform.tools.SystemUtils.getDeviceId(context);
    }
}
