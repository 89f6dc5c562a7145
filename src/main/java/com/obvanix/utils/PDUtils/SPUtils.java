package com.obvanix.utils.PDUtils;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

/**
 * The SDK's stored settings, kept with the platform's in the context that PlatformConfig holds.
 */
public class SPUtils {
    /**
     * "" when the key is not stored.
     */
    public static String getConfigSP(String key) {
        return (String) PlatformPropertySP.GetValueFormSP(PlatformConfig.mContext, key, "");
    }

    public static void setConfigSP(String key, String value) {
        PlatformPropertySP.SetValueFormSP(PlatformConfig.mContext, key, value);
    }
}
