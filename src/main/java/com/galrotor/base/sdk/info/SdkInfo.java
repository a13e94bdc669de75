package com.galrotor.base.sdk.info;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK build and channel values; the request layer sends them as common parameters.
 */
public final class SdkInfo {

    public static final SdkInfo INSTANCE = new SdkInfo();

    private final Map<String, String> values = new LinkedHashMap<>();

    private SdkInfo() {
    }

    /**
     * Stores one value; null is stored as "".
     */
    public synchronized void set(String key, String value) {
        values.put(key, value == null ? "" : value);
    }

    /**
     * @return a copy of the stored values
     */
    public synchronized Map<String, String> getAll() {
        return new HashMap<>(values);
    }
}
