package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the ad network SDK's manager: makes the ad loader.
 */
public final class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
