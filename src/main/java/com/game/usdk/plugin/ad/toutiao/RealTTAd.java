/*
 * Wraps the TTAdSdk reward-video API behind AdPlatform. init configures and starts the SDK, then
 * reports the outcome to AppQualityManager and to the init listener. loadAd requests a reward
 * video for a GameUADConfig, and the load callbacks use the play model to choose between keeping
 * the ad for later (preload) and attaching play callbacks through setAdListener and then showing
 * it at once through realLoadAd. The ad to show lives in mttRewardVideoAd, which realLoadAd clears
 * after one show, and a single TTAdNative is created lazily and reused across loads.
 */
package com.game.usdk.plugin.ad.toutiao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.plugin.ad.AdPlatform;
import com.game.module.libs.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instantiated by TTAd through Class.forName, and only after TTAd has found the TTAdSdk class.
 */
final class RealTTAd implements AdPlatform {
    private TTAdNative mTTAdNative;
    private boolean mIsLoaded = true;//广告是否加载完成
    /**
     * Ad waiting to be shown: set through setTtRewardVideoAd and cleared by realLoadAd after one
     * show, so calling realLoadAd again without a new load shows a toast instead.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Written as strings into the personal_ads_type entry built by getPersonalAdsData.
     */
    private final static int PERSONAL_ADS_DISABLED = 0x00;
    private final static int PERSONAL_ADS_ENABLED = 0x01;

    @Override
    public void init(Context context, String appId, GameUInitListener listener) {
        // Personalised ads are enabled here at init; TTAd calls setPersonalizedAd(false) right
        // after init when the game turned them off before.
        TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder()
                .appId(appId) //接入平台给出的app Id
                .appName(appId)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(false)
                .directDownloadNetworkType(new int[]{4}) //允许直接下载的网络状态集合
                .supportMultiProcess(false)
                .customController(new TTCustomController() {
                    // Returns false for each of its three queries, so location, audio recording
                    // and alist are all denied to the SDK.
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return false;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }
                })
                .data(getPersonalAdsData(PERSONAL_ADS_ENABLED))
                .build());

        // Shared by both start callbacks; the failure path adds errorCode and errorMessage before
        // sending the event.
        final Map<String, String> extra = new HashMap<>();
        extra.put("appId", appId);
        // success and fail both send their quality event before calling the caller's listener.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                AppQualityManager.report(AppQualityEvent.AD_INIT_CSJ_SUCCESS, extra);
                listener.initSuccess();
            }

            @Override
            public void fail(int code, String msg) {
                extra.put("errorCode", "" + code);
                extra.put("errorMessage", msg);
                AppQualityManager.report(AppQualityEvent.AD_INIT_CSJ_FAILED, extra);
                listener.initFail(code, msg);
            }
        });
    }


    /**
     * Builds a one-element JSON array; for 1 the result is
     * [{"name":"personal_ads_type","value":"1"}]. Returns null if building the JSON throws.
     */
    private String getPersonalAdsData(int personalTypeValue) {
        String contentData = null;
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject personalObject = new JSONObject();
            personalObject.put("name", "personal_ads_type");
            personalObject.put("value", String.valueOf(personalTypeValue));
            jsonArray.put(personalObject);
            contentData = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentData;
    }

    @Override
    public void loadAd(final Activity activity, GameUADConfig gameUADConfig, final GameULoadAdListener listener) {
        // extra starts from the config's map and is changed by the load and play callbacks, so
        // later events of one load also carry earlier fields such as errorCode or the CSJ ad
        // details.
        final Map<String, String> extra = gameUADConfig.toMap();
        // Built once from the first activity passed in, then reused for every later load.
        if (mTTAdNative == null) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        }

        // The slot is kept for the play callbacks, where onRewardArrived hands its media extra
        // back through onAdComplete; horizontal configs map to orientation 2, all others to 1.
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(gameUADConfig.getAdCode())
                .setUserID(GameUSDK.getInstance().getGameUser().getUid())//用户id
                .setAdLoadType(gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)//标注此次的广告请求用途为预加载（当做缓存）还是实时加载
                .setMediaExtra(gameUADConfig.getMediaExtra())//用户透传的信息
                .setOrientation(gameUADConfig.isHorizontal() ? 2 : 1) //设置横竖屏
                .build();

        // A load can raise onRewardVideoAdLoad when the material arrives and onRewardVideoCached
        // when the video is cached. With MODEL_PRELOAD only the cached callback acts, and it
        // stores the ad; otherwise isAutoPlayCachedAd decides which callback shows it (true waits
        // for the cache, false shows on load), so only one of them shows the ad.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                debug("loadAd onError,code:" + code + ",msg:" + msg);
                extra.put("errorCode", "" + code);
                extra.put("errorMessage", msg);
                if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
                } else {
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
                }

                // Load failures reach the listener as -302, the same code that onVideoError uses
                // for playback errors.
                listener.onAdError(-302, msg);
            }

            @Override
            public void onRewardVideoCached() {
                debug("loadAd() onRewardVideoCached, Deprecated!");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {//另一类回调接口，缓存成功
                debug("loadAd() onRewardVideoCached, new!");
                mIsLoaded = true;
                if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                    extra.put("CSJ RewardVideoAdType", "" + ttRewardVideoAd.getRewardVideoAdType());
                    extra.put("CSJ InteractionType", "" + ttRewardVideoAd.getInteractionType());
                    extra.put("CSJ ExpirationTimestamp", "" + ttRewardVideoAd.getExpirationTimestamp());
                    extra.put("CSJ MediaExtraInfo", ttRewardVideoAd.getMediaExtraInfo().toString());
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_CSJ_SUCCESS, extra);
                    // Preload only stores the ad and signals onAdCached; nothing is shown here.
                    setTtRewardVideoAd(ttRewardVideoAd);
                    listener.onAdCached();
                } else {
                    // Play mode with auto play shows the ad only once it is fully cached.
                    if (gameUADConfig.isAutoPlayCachedAd()) {
                        setAdListener(ttRewardVideoAd, listener, adSlot, extra);
                        realLoadAd(activity);
                    }
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {//广告素材加载到之后执行
                debug("loadAd() onRewardVideoAdLoad");
                mIsLoaded = false;
                if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                    // In preload the ad is kept by onRewardVideoCached instead.
                    return;
                }
                // Without auto play the ad is shown as soon as its material loads, without waiting
                // for the cache.
                if (!gameUADConfig.isAutoPlayCachedAd()) {
                    setAdListener(ttRewardVideoAd, listener, adSlot, extra);
                    realLoadAd(activity);
                }
            }
        });
    }

    private void setTtRewardVideoAd(TTRewardVideoAd mttRewardVideoAd) {
        this.mttRewardVideoAd = mttRewardVideoAd;
    }

    /**
     * Adds the ad's type, interaction type, expiry and media extra to extra, stores the ad as the
     * one to show and routes its play events to quality reports and the game listener. On a null
     * ad or listener nothing is stored, so the realLoadAd call that follows shows an ad stored
     * before or the toast.
     */
    private void setAdListener(TTRewardVideoAd ttRewardVideoAd, final GameULoadAdListener listener, final AdSlot
            adSlot, final Map<String, String> extra) {
        if (ttRewardVideoAd == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        extra.put("CSJ RewardVideoAdType", "" + ttRewardVideoAd.getRewardVideoAdType());
        extra.put("CSJ InteractionType", "" + ttRewardVideoAd.getInteractionType());
        extra.put("CSJ ExpirationTimestamp", "" + ttRewardVideoAd.getExpirationTimestamp());
        extra.put("CSJ MediaExtraInfo", ttRewardVideoAd.getMediaExtraInfo().toString());

        setTtRewardVideoAd(ttRewardVideoAd);
        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {//设置广告的交互监听回调
            @Override
            public void onAdShow() {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_SHOWN, extra);
                listener.onAdShow();
            }

            @Override
            public void onAdVideoBarClick() {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_CLICKED, extra);
            }

            // Each close is passed on as onAdError(-303), whether or not a reward arrived before
            // it.
            @Override
            public void onAdClose() {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_CLOSED, extra);
                listener.onAdError(-303, "广告关闭。");
            }

            @Override
            public void onVideoComplete() {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_END, extra);
            }

            @Override
            public void onVideoError() {
                extra.put("errorMessage", "广告播放异常");
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_FAILED, extra);
                listener.onAdError(-302, "广告播放异常。");
            }

            // The reward result is handled in onRewardArrived.
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code,
                                       String msg) {
            }

            // Only a verified reward calls onAdComplete with the slot's media extra; an unverified
            // one becomes error -304.
            @Override
            public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle rewardBundle) {
                extra.put("isRewardValid", "" + rewardVerify);
                extra.put("rewardType", "" + rewardType);
                extra.put("extraInfo", "" + rewardBundle);
                if (rewardVerify) {
                    AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_REWARDED, extra);
                    listener.onAdComplete(adSlot.getMediaExtra());
                } else {
                    AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_REWARDED_INVALID, extra);
                    listener.onAdError(-304, "奖励验证无效。");
                }
            }

            @Override
            public void onSkippedVideo() {
                // A skip is reported to the game as error -305.
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_SKIPPED, extra);
                listener.onAdError(-305, "跳过广告。");
            }
        });
    }

    /**
     * Shows the stored ad rather than loading one; context is cast to Activity, so callers must
     * pass one, as loadAd does.
     */
    private void realLoadAd(Context context) {
        debug("realLoadAd()");

        if (mttRewardVideoAd != null) {
            //在获取到广告后展示
            mttRewardVideoAd.showRewardVideoAd((Activity) context, TTAdConstant.RitScenes.CUSTOMIZE_SCENES,
                    "scenes_test");
            // Clearing the field after the show keeps the same ad from being shown twice.
            mttRewardVideoAd = null;
        } else {
            CommonUtils.showToast(context, "请先加载广告。");
        }
    }

    private void debug(String msg) {
    }

    /**
     * Sends only the personal_ads_type data through updateAdConfig; personalizedAdEnabled keeps
     * the last choice.
     */
    @Override
    public void setPersonalizedAd(boolean enabled) {
        this.personalizedAdEnabled = enabled;
        TTAdConfig ttAdConfig = new TTAdConfig.Builder().data(
                getPersonalAdsData(enabled ? PERSONAL_ADS_ENABLED : PERSONAL_ADS_DISABLED)).build();
        TTAdSdk.updateAdConfig(ttAdConfig);
    }

    private boolean personalizedAdEnabled = true;
}
