package com.obvanix.sdk.channel.platform.tools.LangueUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

import java.util.Locale;

/**
 * Applies the language that common.properties chooses (key "language", a language tag such as
 * "ja") to the SDK's screens.
 */
public class LangueManager {
    /**
     * The context with the chosen language, or the same context when none is chosen.
     */
    public static Context UpdateLangue(Context context) {
        String language = PropertiesUtil.getString(context, "common.properties", "language");
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return context.createConfigurationContext(configuration);
    }
}
