package com.obvanix.utils.PDUtils;

import android.content.Context;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * The app's resource ids by name, 0 when there is none: the SDK's resources are merged into the
 * game's package, so they are looked up there. Without a context, the SDK's own (the one that
 * PlatformConfig holds) is used.
 */
public class ResourcesUtil {
    public static int getString(String name) {
        return getIdentifier(name, "string", PlatformConfig.mContext);
    }

    public static int getDimen(String name) {
        return getIdentifier(name, "dimen", PlatformConfig.mContext);
    }

    public static int getId(String name) {
        return getIdentifier(name, "id", PlatformConfig.mContext);
    }

    public static int getLayout(String name, Context context) {
        return getIdentifier(name, "layout", context);
    }

    private static int getIdentifier(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
