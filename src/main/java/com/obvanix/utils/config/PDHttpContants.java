package com.obvanix.utils.config;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * The SDK server's addresses, under the base address that common.properties gives (pd_server_url).
 */
public class PDHttpContants {
    public static final String PD_VERIFY_ORDER_PLATFORM_NEW_GOOLE = "google";

    public static String getVerifyDomian(String appKey, String platform) {
        return PlatformConfig.getChannelParam("pd_server_url") + "/order/verify/" + platform + "/" + appKey;
    }

    public static String getGuestLoginDomian() {
        return PlatformConfig.getChannelParam("pd_server_url") + "/user/guest";
    }
}
