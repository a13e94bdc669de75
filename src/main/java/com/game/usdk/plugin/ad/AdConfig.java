/*
 * Immutable pair of placement ids, fixed at construction and read through public final fields.
 */
package com.game.usdk.plugin.ad;

/**
 * 一个激励广告位的广告 Id 配置。
 */
public final class AdConfig {
    /** 激励视频广告位 Id */
    public final String rewardAdPlacementId;
    /** 插屏广告位 Id */
    public final String interstitialAdPlacementId;

    /**
     * Either id may be null; nothing checks them.
     */
    public AdConfig(String rewardAdPlacementId, String interstitialAdPlacementId) {
        this.rewardAdPlacementId = rewardAdPlacementId;
        this.interstitialAdPlacementId = interstitialAdPlacementId;
    }
}
