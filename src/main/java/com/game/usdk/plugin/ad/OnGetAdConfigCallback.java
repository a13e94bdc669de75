/*
 * Callback with two outcomes: an AdConfig was found, or none was.
 */
package com.game.usdk.plugin.ad;

/**
 * 获取广告 Id 配置的回调。
 */
public interface OnGetAdConfigCallback {

    void onAdConfig(AdConfig adConfig);

    void onNoAdConfig();
}
