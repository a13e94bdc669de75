package com.galrotor.base.common.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Resource helpers.
 */
public class ResourceUtils {

    /**
     * SDK screens do not follow the system font size: a context whose font scale is 1.
     *
     * @param context the context to derive from
     * @return a context with the same configuration but {@code fontScale} 1.0
     */
    public static Context createDefaultFontSizeConfigurationContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        return context.createConfigurationContext(configuration);
    }
}
