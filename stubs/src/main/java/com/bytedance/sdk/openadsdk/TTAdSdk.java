package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the reward-video ad network SDK's entry class (the network's SDK cannot be had
 * here). It keeps the config it was given; start succeeds when that config names an app id.
 */
public final class TTAdSdk {
    static final String TAG = "TTAdSdk";

    private static TTAdConfig config;
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        Log.i(TAG, "init appId=" + adConfig.appId);
    }

    public static void start(Callback callback) {
        if (config == null || TextUtils.isEmpty(config.appId)) {
            callback.fail(4000, "app id is empty");
            return;
        }
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        Log.i(TAG, "updateAdConfig data=" + adConfig.data);
    }

    /** Answers start. */
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
