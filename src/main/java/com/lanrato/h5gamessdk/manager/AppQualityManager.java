package com.lanrato.h5gamessdk.manager;

import com.branefen.baselibs.utils.Logger;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes quality events with their fields to the SDK log.
 */
public class AppQualityManager {

    private AppQualityManager() {
    }

    public static void report(AppQualityEvent event) {
        report(event, Collections.<String, String>emptyMap());
    }

    public static void report(AppQualityEvent event, String msg) {
        report(event, Collections.singletonMap("msg", msg));
    }

    /**
     * @param event  the event
     * @param fields its fields, written sorted by name
     */
    public static void report(AppQualityEvent event, Map<String, String> fields) {
        Map<String, String> sorted = new TreeMap<>();
        if (fields != null) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                if (entry.getKey() != null) {
                    sorted.put(entry.getKey(), entry.getValue());
                }
            }
        }
        Logger.i(Logger.TAG, "AppQuality " + event.name() + "(" + event.childEventId + ") " + sorted);
    }
}
