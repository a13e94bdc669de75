/*
 * Fetches one set of publishing-ad arguments (media id, app key, ad id) from the server and keeps
 * it in a static field for the whole process. prepareFaxingAdArgs warms that cache at start-up
 * without a callback. getFaxingAdArgs either answers from the cache or sends the request. The
 * field has three states: null means not resolved, so the next call requests again; NONE means the
 * server gave no usable ad id; anything else holds real values. The cache ignores codeId and
 * adCode, so the first stored result answers every later call. The request map is also sent with
 * start, success, no-code and failure quality events, with result or error fields added.
 */
package com.game.usdk.plugin.ad.data;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaxingDataRepository {
    /** 发行广告——发行 ID、广告ID 等配置 */
    private static FaxingAdArgs faxingAdArgs = null;

    /**
     * 初始化时提前请求发行ID、广告等参数。
     */
    public static void prepareFaxingAdArgs(Context context, String codeId) {
        // The empty adCode and null callback mean this call only fills the static cache.
        getFaxingAdArgs(context, codeId, "", null);
    }

    public static void getFaxingAdArgs(Context context, String codeId, String adCode, final OnFaxingAdArgsCallback callback) {
        // 如果请求过则，直接返回结果。
        if (faxingAdArgs != null) {
            if (callback != null) {
                // NONE is recognised by reference. A real result is never NONE, because a real one
                // is built only when ad_id is non-empty.
                if (faxingAdArgs != FaxingAdArgs.NONE) {
                    callback.onSuccess(faxingAdArgs.mediaId, faxingAdArgs.appKey, faxingAdArgs.adId);
                } else {
                    callback.onFail(-1, "无发行广告配置。");
                }
            }
            return;
        }

        GameUSDK gameUSDK = GameUSDK.getInstance();
        HashMap<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("dev_appid", codeId);
        reqMap.put("ad_id", adCode);
        reqMap.put("gid", gameUSDK.getAppId());
        reqMap.put("pid", gameUSDK.getPlatformId());

        String packageName = "";
        // A null context is allowed, and package_name is then sent as an empty string.
        if (context != null) {
            packageName = context.getPackageName();
        }

        reqMap.put("package_name", packageName);
        reqMap.put("package_version", UserInformation.getInstance().getData_package_version());
        reqMap.put("sdk_version", "3.19.0");
        reqMap.put("sub_game_id", gameUSDK.getGameChannel().c_game_id);
        reqMap.put("c_game_id", gameUSDK.getGameChannel().c_game_id);
        // Reports the request parameters before sending. The callbacks below then add result or
        // error fields to this same map for their own reports.
        AppQualityManager.report(AppQualityEvent.AD_FAXING_GET_AD_ARGS_START, reqMap);

        LoggerU.w("[PLUGINS_AD] getFaxingAdArgs");
        SDKNetworkCallback networkCallback = new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String message, String result) {
                LoggerU.d("[PLUGINS_AD] getFaxingAdArgs result: " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns "" for a missing key, and the value is trimmed. So a
                    // missing or blank ad_id becomes empty and takes the NONE branch.
                    String mediaId = jsonObject.optString("media_id").trim();
                    String appKey = jsonObject.optString("appkey").trim();
                    String adId = jsonObject.optString("ad_id").trim();
                    reqMap.put("mediaId", mediaId);
                    reqMap.put("appKey", appKey);
                    reqMap.put("adId", adId);
                    // Only ad_id decides success. mediaId and appKey are stored and passed on even
                    // when they are empty.
                    if (!adId.isEmpty()) {
                        faxingAdArgs = new FaxingAdArgs(mediaId, appKey, adId);

                        if (callback != null) {
                            callback.onSuccess(mediaId, appKey, adId);
                        }
                        AppQualityManager.report(AppQualityEvent.AD_FAXING_GET_AD_ARGS_SUCCESS, reqMap);
                    } else {
                        // Caching NONE means later calls fail at once with "无发行广告配置。", without
                        // asking the server again.
                        faxingAdArgs = FaxingAdArgs.NONE;
                        if (callback != null) {
                            callback.onFail(-1, "未配置广告位 ID");
                        }
                        AppQualityManager.report(AppQualityEvent.AD_FAXING_GET_AD_ARGS_SUCCESS_NO_CODE, reqMap);
                    }
                } catch (JSONException e) {
                    // faxingAdArgs is not set here, so it stays null and the next getFaxingAdArgs
                    // call retries the request.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFail(-1, "获取发行广告配置解析失败。");
                    }
                    reqMap.put("Exception", e.getMessage());
                    AppQualityManager.report(AppQualityEvent.AD_FAXING_GET_AD_ARGS_FAILED, reqMap);
                }
            }

            @Override
            public void onError(int code, String message, String result) {
                LoggerU.d("[PLUGINS_AD] getFaxingAdArgs error, code: " + code + ", message: " + message);
                // A server error response is cached as NONE, so no later call in this process
                // retries.
                faxingAdArgs = FaxingAdArgs.NONE;
                if (callback != null) {
                    callback.onFail(-1, "无发行广告配置。");
                }
                reqMap.put("errorCode", "errorCode: " + code);
                reqMap.put("errorMessage", "errorMessage: " + message);
                reqMap.put("errorResult", "errorResult: " + result);
                AppQualityManager.report(AppQualityEvent.AD_FAXING_GET_AD_ARGS_FAILED, reqMap);
            }

            @Override
            public void onNetError(String errorMsg) {
                LoggerU.d("[PLUGINS_AD] getFaxingAdArgs net error: " + errorMsg);
                // Unlike onError, a network error leaves the cache null, so the next call requests
                // again.
                if (callback != null) {
                    callback.onFail(-1, "获取发行广告配置失败：" + errorMsg);
                }
                reqMap.put("errorMsg", "onNetError: " + errorMsg);
                AppQualityManager.report(AppQualityEvent.AD_FAXING_GET_AD_ARGS_FAILED, reqMap);
            }
        };
        SDKNetworkApi networkApi = new SDKNetworkApi(null, false);
        networkApi.postRequest("https://api.gamesdk.example/index.php?c=app-ad&a=info", reqMap, networkCallback);
    }

    /**
     * An immutable holder whose public final fields are read directly by the cached-answer path.
     */
    private static class FaxingAdArgs {
        public final String mediaId;
        public final String appKey;
        public final String adId;
        
        /**
         * This sentinel stands for "no config" and is compared by reference. Its empty fields are
         * never handed to callers.
         */
        private static final FaxingAdArgs NONE = new FaxingAdArgs("", "", "");

        FaxingAdArgs(String mediaId, String appKey, String adId) {
            this.mediaId = mediaId;
            this.appKey = appKey;
            this.adId = adId;
        }
    }

    /**
     * Exactly one of these methods is called per request. Every failure path shown passes -1 as
     * the code.
     */
    public interface OnFaxingAdArgsCallback {
        void onSuccess(String mediaId, String appKey, String adId);

        void onFail(int code, String message);
    }
}
