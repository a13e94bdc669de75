/*
 * Errors carry a code and message; the other callbacks take no argument except onAdComplete's
 * mediaExtra.
 */
package com.game.usdk.listener;

/**
 * 广告加载与播放的回调。
 */
public interface GameULoadAdListener {

    void onAdError(int code, String message);

    /** 预加载完成，广告已缓存 */
    void onAdCached();

    void onAdShow();

    /** 奖励到达，带回广告位的透传信息 */
    void onAdComplete(String mediaExtra);
}
