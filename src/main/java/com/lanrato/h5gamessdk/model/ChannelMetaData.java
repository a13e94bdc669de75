package com.lanrato.h5gamessdk.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the SDK settings the app's manifest gives as meta-data.
 */
public class ChannelMetaData {

    private static final String KEY_CHANNEL_PREFIX = "SQ_CHANNEL_";

    private ChannelMetaData() {
    }

    /**
     * @param mediaType the media type the channel belongs to
     * @return the channel of that media type, "" when absent
     */
    public static String getChannel(Context context, String mediaType) {
        return getValue(context, KEY_CHANNEL_PREFIX + mediaType);
    }

    /**
     * @return the meta-data value of that name as text, "" when absent
     */
    public static String getValue(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
