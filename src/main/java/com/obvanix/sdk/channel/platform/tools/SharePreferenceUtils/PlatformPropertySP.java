/*
 * Keeps one private SharedPreferences file; reading, checking and writing each open it by the same
 * name, so a value written by SetValueFormSP is seen by the other two.
 */
package com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform's stored values, in SharedPreferences, typed by the value or the default: a Long
 * stays a Long, anything else is a String.
 */
public class PlatformPropertySP {
    /**
     * Every method reads and writes this one file.
     */
    private static final String NAME = "pd_platform_property";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Object GetValueFormSP(Context context, String key, Object defaultValue) {
        // The type of the default decides the getter: a Long default reads with getLong, and a key
        // stored as a String then throws ClassCastException.
        if (defaultValue instanceof Long) {
            return preferences(context).getLong(key, (Long) defaultValue);
        }
        // Any other default is cast to String, so an Integer default throws ClassCastException,
        // while a null default returns null for a missing key.
        return preferences(context).getString(key, (String) defaultValue);
    }

    public static boolean HasKeyFormSP(Context context, String key) {
        return preferences(context).contains(key);
    }

    /**
     * The value is stored as a Long only when it is a Long; anything else is cast to String, so
     * other types throw.
     */
    public static void SetValueFormSP(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }
}
