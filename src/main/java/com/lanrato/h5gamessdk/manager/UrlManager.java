package com.lanrato.h5gamessdk.manager;

import com.lanrato.h5gamessdk.module.PlatformUrl;

/**
 * Holds the PlatformUrl the SDK was initialised with.
 */
public class UrlManager {

    private static PlatformUrl platformUrl;

    private UrlManager() {
    }

    public static void install(PlatformUrl url) {
        platformUrl = url;
    }

    public static PlatformUrl getPlatformUrl() {
        return platformUrl;
    }
}
