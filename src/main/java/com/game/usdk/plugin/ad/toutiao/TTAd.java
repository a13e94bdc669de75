/*
 * Guards access to RealTTAd: a static check looks for the TTAdSdk class once, when this class is
 * loaded, and init builds RealTTAd by reflection only if that class was found. loadAd and
 * setPersonalizedAd forward to the built instance. In init and loadAd, each failure path sends a
 * quality event and error code -1 to the listener rather than throwing. A personalised-ads choice
 * made before init is kept and applied right after the real init.
 */
package com.game.usdk.plugin.ad.toutiao;

import android.app.Activity;
import android.content.Context;

import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.plugin.ad.AdPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * 真实模块不存在的情况下的安全代码调用，避免模块不存在的异常。
 */
public final class TTAd implements AdPlatform {

    /**
     * Kept as a string so RealTTAd is loaded only through Class.forName, after the SDK check has
     * passed.
     */
    private static final String TT_AD_CLASS_NAME = "com.game.usdk.plugin.ad.toutiao.RealTTAd";
    private static boolean ttAdSdkExisted;

    private AdPlatform realTTAd;
    /**
     * Defaults to true, matching RealTTAd's init, which enables personalised ads; only false needs
     * forwarding after init.
     */
    private boolean personalizedAd = true;

    static {
        // Throwable is caught because a missing class can surface as a linkage error such as
        // NoClassDefFoundError, not only as ClassNotFoundException.
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            ttAdSdkExisted = true;
        } catch (Throwable throwable) {
            ttAdSdkExisted = false;
            throwable.printStackTrace();
        }
    }

    public static boolean isTtAdSdkExisted() {
        return ttAdSdkExisted;
    }

    @Override
    public void init(Context context, String appId, GameUInitListener listener) {
        final Map<String, String> extra = new HashMap<>();
        extra.put("appId", appId);
        // START is sent before the SDK check, so each attempt has a start event followed by either
        // FAILED here or the result that RealTTAd sends.
        AppQualityManager.report(AppQualityEvent.AD_INIT_CSJ_START, extra);
        if (!ttAdSdkExisted) {
            extra.put("message", "找不到广告实体 class。");
            AppQualityManager.report(AppQualityEvent.AD_INIT_CSJ_FAILED, extra);
            listener.initFail(-1, "找不到广告实体class，请检查是否导入了广告必须的jar包。");
            return;
        }
        // A failed lookup, constructor or cast, or an exception thrown from realTTAd.init, ends
        // here as init failure -1.
        try {
            Class clazz = Class.forName(TT_AD_CLASS_NAME);
            realTTAd = (AdPlatform) clazz.getDeclaredConstructor().newInstance();
            realTTAd.init(context, appId, listener);
            // Applied after init because RealTTAd builds its config with personalised ads turned
            // on.
            if (!personalizedAd) {
                realTTAd.setPersonalizedAd(false);
            }
        } catch (Exception e) {
            extra.put("message", "初始化广告插件失败。");
            AppQualityManager.report(AppQualityEvent.AD_INIT_CSJ_FAILED, extra);
            listener.initFail(-1, "初始化广告插件失败。");
            e.printStackTrace();
        }
    }

    @Override
    public void loadAd(Activity activity, GameUADConfig gameUADConfig, GameULoadAdListener listener) {
        // The play model picks the events: LOAD_CSJ_START and LOAD_CSJ_FAILED for preload,
        // PLAY_CSJ_START and PLAY_CSJ_FAILED otherwise.
        final Map<String, String> extra = gameUADConfig.toMap();
        if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
            AppQualityManager.report(AppQualityEvent.AD_LOAD_CSJ_START, extra);
        } else {
            AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_START, extra);
        }
        if (!ttAdSdkExisted) {
            if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                AppQualityManager.report(AppQualityEvent.AD_LOAD_CSJ_FAILED, "找不到广告实体 class。");
            } else {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_FAILED, "找不到广告实体 class。");
            }

            listener.onAdError(-1, "找不到广告实体class，请检查是否导入了广告必须的jar包。");
            return;
        }

        // Stays null until init has built the instance, so loading before init fails with -1.
        if (realTTAd == null) {
            if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                AppQualityManager.report(AppQualityEvent.AD_LOAD_CSJ_FAILED, "广告 class 未实例化。");
            } else {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_FAILED, "广告 class 未实例化。");
            }
            listener.onAdError(-1, "广告class未实例化。");
            return;
        }
        realTTAd.loadAd(activity, gameUADConfig, listener);
    }

    @Override
    public void setPersonalizedAd(boolean enabled) {
        personalizedAd = enabled;
        if (!ttAdSdkExisted) {
            return;
        }

        // A call made before init is kept and handed on when init makes the ad class.
        if (realTTAd == null) {
            return;
        }
        realTTAd.setPersonalizedAd(enabled);
    }

}
