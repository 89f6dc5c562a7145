package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * The fingerprint of the app's build: the hash code of its signing certificate.
 */
public class FWLUtil {
    /**
     * 0 when the package gives no signature.
     */
    public static int getCode(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return signatures[0].hashCode();
        } catch (Exception e) {
            PlatformLog.e("no signature: " + e);
            return 0;
        }
    }
}
