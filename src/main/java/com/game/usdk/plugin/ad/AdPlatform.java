/*
 * Contract for an ad platform plugin: it is started with an app id, loads a rewarded video ad for
 * an activity from its config, and switches personalized ads on or off.
 */
package com.game.usdk.plugin.ad;

import android.app.Activity;
import android.content.Context;

import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;

/**
 * 广告平台：初始化、加载（预加载或播放）激励视频广告、个性化广告开关。
 */
public interface AdPlatform {

    void init(Context context, String appId, GameUInitListener listener);

    void loadAd(Activity activity, GameUADConfig gameUADConfig, GameULoadAdListener listener);

    void setPersonalizedAd(boolean enabled);
}
