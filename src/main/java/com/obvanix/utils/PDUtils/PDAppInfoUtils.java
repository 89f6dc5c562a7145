/*
 * A singleton that reads the app key from the channel parameters each time it is asked. Nothing is
 * cached here.
 */
package com.obvanix.utils.PDUtils;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * The app's keys, from the SDK's settings (common.properties).
 */
public class PDAppInfoUtils {
    private static final PDAppInfoUtils instance = new PDAppInfoUtils();

    public static PDAppInfoUtils getInstance() {
        return instance;
    }

    public String getPDAppKey() {
        return PlatformConfig.getChannelParam("app_key");
    }
}
