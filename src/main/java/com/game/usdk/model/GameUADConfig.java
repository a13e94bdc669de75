/*
 * Immutable value for one ad request: all five settings are fixed in the constructor and read
 * through getters, and toMap turns them into text for reporting.
 */
package com.game.usdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次广告请求的参数：广告位、加载模式（预加载或播放）、透传信息、是否在缓存完成时播放、是否横屏。
 */
public class GameUADConfig {
    /** 预加载：只缓存广告 */
    public static final int MODEL_PRELOAD = 1;
    /** 播放：加载后展示广告 */
    public static final int MODEL_PLAY = 2;

    private final String adCode;
    /**
     * Expected to be MODEL_PRELOAD or MODEL_PLAY, but the constructor stores any int without a
     * check.
     */
    private final int adPlayModel;
    private final String mediaExtra;
    private final boolean autoPlayCachedAd;
    private final boolean horizontal;

    public GameUADConfig(String adCode, int adPlayModel, String mediaExtra, boolean autoPlayCachedAd,
                         boolean horizontal) {
        this.adCode = adCode;
        this.adPlayModel = adPlayModel;
        this.mediaExtra = mediaExtra;
        this.autoPlayCachedAd = autoPlayCachedAd;
        this.horizontal = horizontal;
    }

    public String getAdCode() {
        return adCode;
    }

    public int getAdPlayModel() {
        return adPlayModel;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public boolean isAutoPlayCachedAd() {
        return autoPlayCachedAd;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * 上报用的字段，返回新的可修改 Map。
     */
    public Map<String, String> toMap() {
        // HashMap keeps no key order; a null adCode or mediaExtra is stored as a null value, while
        // the other three are always text, for example adPlayModel 2 becomes "2".
        Map<String, String> map = new HashMap<>();
        map.put("adCode", adCode);
        map.put("adPlayModel", String.valueOf(adPlayModel));
        map.put("mediaExtra", mediaExtra);
        map.put("autoPlayCachedAd", String.valueOf(autoPlayCachedAd));
        map.put("horizontal", String.valueOf(horizontal));
        return map;
    }
}
