/*
 * Collects device and app facts through CommonUtils into one process-wide map, filled on the first
 * initCellPhoneInfo call only; getInfo returns copies. Both methods lock the instance, so no
 * reader sees a half-filled map.
 */
package com.game.module.libs.utils;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 手机信息：设备的各项信息，只收集一次
 */
public class PhoneInfo {

    private static PhoneInfo instance;
    /**
     * LinkedHashMap keeps keys in the order they are put below, so logs and copies list them the
     * same way.
     */
    private final Map<String, String> info = new LinkedHashMap<>();

    private PhoneInfo() {
    }

    public static synchronized PhoneInfo getInstance() {
        if (instance == null) {
            instance = new PhoneInfo();
        }
        return instance;
    }

    /**
     * Collects the device facts with CommonUtils' helpers; later calls keep the first values.
     */
    public synchronized void initCellPhoneInfo(Context context) {
        // A non-empty map means the facts are already collected, and the Context of a later call
        // is not used.
        if (!info.isEmpty()) {
            return;
        }
        info.put("imei", CommonUtils.getDeviceId(context));
        info.put("android_id", CommonUtils.getAndroidID(context));
        info.put("device_id", CommonUtils.getUnionDeviceId(context));
        info.put("device_type", CommonUtils.getDeviceType());
        info.put("device_plate", CommonUtils.getDevicePlate());
        info.put("os_version", CommonUtils.getOSVersion());
        info.put("sdk_version", CommonUtils.getSDKVersion());
        info.put("screen", CommonUtils.getScreenResolution(context));
        info.put("language", CommonUtils.getSystemLanguage());
        info.put("country", CommonUtils.getSystemCountry());
        info.put("time_zone", CommonUtils.getTimeZone());
        info.put("package_name", CommonUtils.getPackageName(context));
        info.put("version_code", CommonUtils.getVersionCode(context));
        Logger.i("initCellPhoneInfo: " + info);
    }

    /**
     * @return the collected facts (empty before initCellPhoneInfo)
     */
    public synchronized Map<String, String> getInfo() {
        // Returns a copy, so callers can change the result without touching the shared map.
        return new LinkedHashMap<>(info);
    }
}
