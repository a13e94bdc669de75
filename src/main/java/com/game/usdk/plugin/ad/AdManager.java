package com.game.usdk.plugin.ad;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.AppQualityEvent;
import com.game.usdk.manager.AppQualityManager;
import com.game.usdk.xutils.ChannelUtil;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.LocalUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 获取广告 Id 配置管理。
 */
public final class AdManager {
    /**
     * Cache keyed by reward placement id. A key mapped to null records a response that could not
     * be parsed, so later calls answer "no config" without a request. Failed requests store
     * nothing and are sent again on the next call.
     */
    private final Map<String, AdConfig> adConfigs = new HashMap<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return Holder.instance;
    }

    /**
     * The instance is built on the first getInstance call. Class initialisation makes that
     * creation thread-safe without locking.
     */
    private static final class Holder {
        private static final AdManager instance = new AdManager();
    }

    public void getAdConfig(Context context, String rewardAdPlacementId, OnGetAdConfigCallback callback) {
        // Uses containsKey rather than a null check on get, so a cached null (no config) is told
        // apart from an id never requested.
        if (adConfigs.containsKey(rewardAdPlacementId)) {
            HashMap<String, String> extra = new HashMap<>();
            extra.put("rewardAdPlacementId", rewardAdPlacementId);

            AdConfig adConfig = adConfigs.get(rewardAdPlacementId);
            if (adConfig != null) {
                extra.put("message", "has ad config.");
                extra.put("result rewardAdPlacementId", adConfig.rewardAdPlacementId);
                extra.put("result interstitialAdPlacementId", adConfig.interstitialAdPlacementId);
                AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_SUCCESS, extra);

                callback.onAdConfig(adConfig);
            } else {
                extra.put("message", "no ad config.");
                // The success event is reported here too. Only the message field separates "has
                // config" from "no config".
                AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_SUCCESS, extra);

                callback.onNoAdConfig();
            }
        } else {
            requestAdConfig(context, rewardAdPlacementId, callback);
        }
    }

    private void requestAdConfig(Context context, String rewardAdPlacementId, OnGetAdConfigCallback callback) {
        HashMap<String, String> reqMap = new HashMap<>();
        reqMap.put("exciteId", rewardAdPlacementId);
        reqMap.put("packageName", context.getPackageName());
        reqMap.put("versionCode", LocalUtil.getPackageVersion(context));
        reqMap.put("versionName", LocalUtil.getPackageVersionName(context));
        reqMap.put("gameId", GameUSDK.getInstance().getAppId());
        reqMap.put("pid", GameUSDK.getInstance().getPlatformId());
        reqMap.put("channel", ChannelUtil.getChannel(context));
        reqMap.put("sdkVersion", "3.19.0");
        reqMap.put("c_game_id", GameUSDK.getInstance().getGameChannel().c_game_id);
        reqMap.put("fx_c_game_id", GameUSDK.getInstance().getGameChannel().fx_c_game_id);
        reqMap.put("referer", GameUSDK.getInstance().getGameChannel().referer);
        reqMap.put("referParams", GameUSDK.getInstance().getGameChannel().referer_param);
        reqMap.put("adParams", GameUSDK.getInstance().getGameChannel().ad_param);

        // Shared by the three callback branches. Each branch adds its own fields and reports it
        // once.
        final HashMap<String, String> extra = new HashMap<>();
        extra.put("rewardAdPlacementId", rewardAdPlacementId);

        SDKNetworkCallback networkCallback = new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String message, String result) {
                LoggerU.d("result:" + result);
                AdConfig adConfig = null;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString gives "" for a missing key. Valid JSON without these fields still
                    // yields a config with empty ids; only unparsable text leaves adConfig null.
                    String excitePlacementId = jsonObject.optString("excite_id");
                    String interstitialAdPlacementId = jsonObject.optString("screen_id");
                    LoggerU.w("has interstitial ad.");
                    adConfig = new AdConfig(excitePlacementId, interstitialAdPlacementId);
                } catch (JSONException e) {
                    // 解析数据错误，即没有广告配置。
                    LoggerU.e("parse ad config failed, errorMessage: " + e.getMessage());
                    LoggerU.w("no mix ad.");
                }
                // Stored before the callback runs, so a getAdConfig call made from inside the
                // callback is answered from the cache.
                adConfigs.put(rewardAdPlacementId, adConfig);

                if (adConfig != null) {
                    extra.put("message", "has ad config.");
                    extra.put("result rewardAdPlacementId", adConfig.rewardAdPlacementId);
                    extra.put("result interstitialAdPlacementId", adConfig.interstitialAdPlacementId);
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_SUCCESS, extra);

                    callback.onAdConfig(adConfig);
                } else {
                    extra.put("message", "no ad config.");
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_SUCCESS, extra);

                    callback.onNoAdConfig();
                }
            }

            @Override
            public void onError(int code, String message, String result) {
                // Nothing is cached on a server error, so the next getAdConfig for this id
                // requests again.
                LoggerU.d("code:" + code + ", message:" + message);
                extra.put("errorCode", "" + code);
                extra.put("errorMessage", message);
                extra.put("errorResult", result);
                AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_FAILED, extra);
                
                callback.onNoAdConfig();
            }

            @Override
            public void onNetError(String errorMsg) {
                // Nothing is cached on a network error, so the next getAdConfig for this id
                // requests again.
                LoggerU.d("net error:" + errorMsg);
                extra.put("message", "网络错误。");
                extra.put("errorMessage", errorMsg);
                AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_FAILED, extra);
                
                callback.onNoAdConfig();
            }
        };
        SDKNetworkApi api = new SDKNetworkApi(null, false);
        api.postRequest("https://api.gamesdk.example/index.php?c=app-pakageinfo&a=ad", reqMap,networkCallback);
    }
}
