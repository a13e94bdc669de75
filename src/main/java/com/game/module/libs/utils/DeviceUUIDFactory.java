/*
 * Gives one random UUID that is kept in private SharedPreferences across launches: the first
 * getInstance reads it or creates and saves one, and every later call returns that same instance
 * and UUID.
 */
package com.game.module.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备 UUID：首次生成后保存在 SharedPreferences 中，之后不变
 */
public class DeviceUUIDFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static volatile DeviceUUIDFactory instance;
    private final UUID uuid;

    private DeviceUUIDFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before the constructor returns.
            prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
        }
        uuid = UUID.fromString(id);
    }

    public static DeviceUUIDFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceUUIDFactory.class) {
                if (instance == null) {
                    // The application context is used, so the singleton keeps no reference to an
                    // activity.
                    instance = new DeviceUUIDFactory(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public UUID getDeviceUUID() {
        return uuid;
    }
}
