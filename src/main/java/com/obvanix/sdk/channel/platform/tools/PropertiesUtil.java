package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads keys of a properties file in the app's assets.
 */
public class PropertiesUtil {
    /**
     * The value of key, or null when the key or the file is absent.
     */
    public static String getString(Context context, String file, String key) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(file)) {
            properties.load(in);
        } catch (IOException e) {
            PlatformLog.e("no assets file " + file);
        }
        return properties.getProperty(key);
    }

    /**
     * The value of key as an int, 0 when it is absent.
     */
    public static int getInteger(Context context, String file, String key) {
        String value = getString(context, file, key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
