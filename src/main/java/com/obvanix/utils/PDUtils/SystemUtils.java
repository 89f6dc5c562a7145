package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {
    /**
     * The app's version name, "" when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
