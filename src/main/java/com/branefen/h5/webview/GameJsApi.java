/*
 * Exposes native operations to the game's web page through @JavascriptInterface methods, each
 * taking a JSONObject of arguments and acting on the Activity given at construction. The WebView
 * calls these methods off the UI thread, so those that touch views, toasts or the SDK's pay,
 * logout and report calls move onto it with runOnUiThread. Login data is kept in the "63DATA"
 * preferences under the keys "token" and "account": the sync methods write it and sdkChangeAccount
 * blanks the token. Most methods catch their exceptions and only print them, so the page gets no
 * error back.
 */
package com.branefen.h5.webview;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.game.module.channel.DeviceInfo;
import com.game.module.channel.HttpEntity;
import com.game.module.libs.utils.ApplicationPrefUtils;
import com.game.module.libs.utils.CommonUtils;
import com.game.module.libs.utils.Logger;
import com.game.module.libs.utils.SDKUtil;
import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.branefen.h5.GameActivity;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏内部，js调用的sdk方法的实现类.与mainActivity 强关联
 */
public class GameJsApi {

    public static final String TAG = "JsApi";

    /**
     * Activity that every call acts on. Methods that need GameActivity check the type first, and
     * several return early when this is null.
     */
    private Activity gameActivity;
    public GameJsApi(Activity activity) {
        gameActivity = activity;

    }

    /**
     * Has an effect only when the host is a GameActivity; any other Activity ignores the call.
     */
    @JavascriptInterface
    public void setTransparent(final boolean bTransparent) {
        if (gameActivity instanceof GameActivity) {
            ((GameActivity) gameActivity).updateAlpha(bTransparent);
        }

    }

    /**
     * Reads the package name from "app", which is empty if the key is absent, and passes it to
     * SDKUtil.openApp. Any exception is caught and printed.
     */
    @JavascriptInterface
    public void sdkOpenApp(JSONObject json) throws JSONException {
        Logger.i("----js call native function:sdkOpenApp:" + json);

        try {
            Logger.i("----js call native function:sdkOpenApp:" + json.toString());
            String packageName = json.optString("app");
            Logger.i("sdkOpenApp :" + packageName);
            SDKUtil.openApp(gameActivity, packageName);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Clears the web view cache, including disk files, through the shared GameWebViewManager. This
     * throws inside the try if no web view has been created yet.
     */
    @JavascriptInterface
    public void sdkClearWeb(JSONObject json) throws JSONException {

        try {
            Logger.i("----js call native function:sdkClearWeb:" + json.toString());
            GameWebViewManager.getInstance().clearCache(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Creates the CookieSyncManager instance for this activity, then removes every cookie held by
     * the X5 CookieManager.
     */
    @JavascriptInterface
    public void sdkClearCookie(JSONObject json) throws JSONException {
        try {
            Logger.i("----js call native function:sdkClearWeb:" + json.toString());
            CookieSyncManager.createInstance(gameActivity);
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stop and reload run on the UI thread, because WebView methods must be called there. A null
     * activity makes the call a no-op.
     */
    @JavascriptInterface
    public void sdkReload(JSONObject json) throws JSONException {
        try {
            Logger.i("----js call native function:sdkReload:" + json.toString());
            if (gameActivity == null) return;
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameWebViewManager.getInstance().stopLoading();
                    GameWebViewManager.getInstance().reload();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * An "open" of 1 turns debug logging on. Any other value turns it off, including a missing
     * key, which optInt reads as 0. "level" is passed through as is and is also 0 when absent.
     */
    @JavascriptInterface
    public void sdkLogSetting(JSONObject json) throws JSONException {
        Logger.i("----js call native function:sdkLogSetting:" + json);
        try {
            int open = json.optInt("open");
            int level = json.optInt("level");
            Logger.setDebug(open == 1);
            Logger.setDebugLevel(level);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Finishes the host activity. Nothing happens if there is no activity.
     */
    @JavascriptInterface
    public void sdkCloseBox(JSONObject jsonObject) throws JSONException {
        Logger.i("[JSAPI] ----js call native function:sdkCloseBox");

        if (gameActivity != null) {
            gameActivity.finish();
        }


    }

    /**
     * An empty or missing "msg" shows nothing. Otherwise the toast is posted to the UI thread.
     */
    @JavascriptInterface
    public void sdkToast(JSONObject json) throws JSONException {
        Logger.i("[JSAPI] ----js call native function:sdkToast");
        try {
            final String toastInfo = json.optString("msg");
            if (!TextUtils.isEmpty(toastInfo)) {
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        CommonUtils.showToast(gameActivity, "" + toastInfo);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sdkSetReferer(JSONObject json) throws JSONException {
        Logger.i("[JSAPI] ----js call native function:sdkSetReferer");
        try {
            json.optString("referer");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Copies "msg" with surrounding whitespace trimmed, so "  ABC123 " becomes "ABC123", then
     * confirms with a toast on the UI thread. An empty message, a null activity or a null
     * clipboard service returns without copying.
     */
    @JavascriptInterface
    public void sdkCopy(JSONObject json) throws JSONException {
        Logger.i("[JSAPI] ----js call native function:sdkCopy");
        try {
            final String msg = json.optString("msg");
            if (gameActivity == null || TextUtils.isEmpty(msg))
                return;

            ClipboardManager cmb = (ClipboardManager) gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb == null) return;

            cmb.setText(msg.trim());
            gameActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CommonUtils.showToast(gameActivity, "已复制到剪贴板");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all cookies and blanks the stored token at once. Then, 500 ms later on the main
     * looper, it logs out through GameUSDK. Only a successful logout is forwarded to the SDK's
     * switch-account listener, and logoutFail does nothing. The logout step runs only when the
     * host is a GameActivity; otherwise only the cookies and token are cleared.
     */
    @JavascriptInterface
    public void sdkChangeAccount(JSONObject jsonObject) throws JSONException {
        Logger.i("[JSAPI] ----js call native function:sdkChangeAccount");
        if (gameActivity == null) return;
        try {
            CookieSyncManager.createInstance(gameActivity);
            CookieManager.getInstance().removeAllCookie();
            ApplicationPrefUtils.setString(gameActivity, "63DATA", "token", "");

            if (gameActivity instanceof GameActivity) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ((GameActivity) gameActivity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GameUSDK.getInstance().logout(gameActivity, new GameULogoutListener() {
                                    @Override
                                    public void logoutSuccess() {
                                        GameUSDK.getInstance().getSwitchAccountListener().logoutSuccess();
                                    }

                                    @Override
                                    public void logoutFail(int code, String msg) {
                                    }
                                });
                            }
                        });
                    }
                }, 500);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the text form of an HttpEntity built from the activity and an empty Bundle. If
     * building it throws, the page gets an empty string.
     */
    @JavascriptInterface
    public String sdkGetAppInfo(JSONObject json) throws JSONException {
        Logger.i("[JSAPI] ----js call native function:sdkGetAppInfo");
        String appInfo = "";
        try {
            Bundle params = new Bundle();
            HttpEntity he = new HttpEntity(gameActivity, params);

            appInfo = he.toString();
            Logger.i("sdkGetAppInfo => " + appInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + appInfo;
    }

    /**
     * Returns the string that DeviceInfo produces, or an empty string if collecting it throws.
     */
    @JavascriptInterface
    public String sdkGetDeviceInfo(JSONObject json) throws JSONException {
        String deviceInfo = "";
        try {
            Logger.i("[JSAPI] ----js call native function:sdkGetDeviceInfo:" + json.toString());
            DeviceInfo info = new DeviceInfo();
            deviceInfo = info.getDeviceInfo();
            Logger.i("[JSAPI] ----js call native function:sdkGetDeviceInfo:\n" + deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Stores a non-empty "token" in the "63DATA" preferences. An empty or missing token leaves the
     * stored value unchanged.
     */
    @JavascriptInterface
    public void sdkSyncToken(JSONObject json) throws JSONException {
        if (json == null) return;
        try {
            Logger.i("[JSAPI] ----js call native function:sdkSyncToken:" + json.toString());
            String token = json.optString("token");
            if (!TextUtils.isEmpty(token)) {
                ApplicationPrefUtils.setString(gameActivity, "63DATA", "token", token);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The "paydata" object is read on the UI thread. If it is absent, a toast asks the player to
     * retry and no order is placed. Payment success and failure are only logged here.
     */
    @JavascriptInterface
    public void sdkPayOrder(final JSONObject json) throws JSONException {
        if (json == null) return;
        try {
            Logger.i("[JSAPI] ----js call native function:sdkPayOrder:" + json.toString());
            if (gameActivity != null) {
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject paydata = json.optJSONObject("paydata");
                        if (paydata == null) {
                            CommonUtils.showToast(gameActivity, "下单参数异常！请重试");
                            return;
                        }

                        GameUSDK.getInstance().pay(gameActivity,
                                parseJson2OrderInfo(paydata), new GameUPayListener() {

                                    @Override
                                    public void paySuccess() {
                                        LoggerU.i("[game] pay success!");
                                    }

                                    @Override
                                    public void payFail(int code, String msg) {
                                        LoggerU.i("[game] pay fail!");
                                    }
                                });
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtils.showToast(gameActivity, "下单异常！请重试");
        }
    }

    /**
     * Maps the page's order fields to a GameUOrder. The ratio is game coins per unit of money,
     * truncated: money "6" with game_coin "60" gives 10, and money "30" with game_coin "100" gives
     * 3. Money of zero or less, or a ratio that truncates to 0 (such as 100 coins for 300), falls
     * back to 10. A non-numeric money or game_coin throws inside the try. The order is still
     * returned, with only the setters reached before the throw applied, often none.
     */
    private GameUOrder parseJson2OrderInfo(JSONObject json) {
        GameUOrder orderInfo = new GameUOrder();
        if (json == null)
            return orderInfo;
        try {
            Logger.i("call parseJson2OrderInfo():" + json.toString());
            String order_no = json.optString("order_no");
            String product_id = json.optString("product_id");
            String product_name = json.optString("subject");
            String product_price = json.optString("money");
            String product_game_unit = json.optString("game_coin");
            double price = Double.parseDouble(product_price);
            int radio = price > 0 ? (int) (Integer.parseInt(product_game_unit) / price) : 0;

            String server_id = json.optString("sid", "0");
            // "sname" falls back to the text of "sid", and "actor_name" falls back to "actor_id".
            String server_name = json.optString("sname", server_id);
            String role_id = json.optString("actor_id");
            String role_name = json.optString("actor_name", role_id);
            String order_time = json.optString("time", "");
            String sign = json.optString("sign", "");
            String ext = json.optString("ext", "");
            String app_ext = json.optString("app_ext", "");

            radio = (radio == 0) ? 10 : radio;

            orderInfo.setCpOrderId(order_no);
            orderInfo.setProductId(product_id);
            orderInfo.setProductName(product_name);
            orderInfo.setRealPayMoney(Float.parseFloat(product_price));
            orderInfo.setGameCoin(Integer.parseInt(product_game_unit));
            orderInfo.setRadio(radio);
            // The server id is read again as an int, which is 0 when "sid" is missing or not
            // numeric, while the name fallback above uses the raw "sid" string.
            orderInfo.setServerId(json.optInt("sid"));
            orderInfo.setServerName(server_name);
            orderInfo.setRoleId(role_id);
            orderInfo.setRoleName(role_name);
            orderInfo.setOrderTime(order_time);
            orderInfo.setSign(sign);
            orderInfo.setExt(ext);
            orderInfo.setAppExt(app_ext);
            // The child game id comes from the SDK, not from the page.
            orderInfo.setChildGameId(GameUSDK.getInstance().getChildGameId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return orderInfo;
    }

    /**
     * Builds GameUGameData from short keys such as "eid", "dsid" and "drid" and reports it on the
     * UI thread. "eid" must be numeric: a missing value is read as "" and Integer.parseInt throws,
     * so nothing is reported. An empty "drbalance" or "drlevel" becomes "0", and a missing "dext"
     * object is sent as "{}".
     */
    @JavascriptInterface
    public void sdkReportGameData(JSONObject json) throws JSONException {
        if (json == null) return;
        try {
            Logger.i("[JSAPI] ----js call native function:sdkReportGameData:" + json.toString());
            // Declared final so that the Runnable below can capture it.
            final GameUGameData gameRoleInfo = new GameUGameData();

            String data_type = json.optString("eid");
            String server_id = json.optString("dsid");
            String server_name = json.optString("dsname");
            String role_id = json.optString("drid");
            String role_name = json.optString("drname");
            String role_level = json.optString("drlevel", "0");
            String balance = json.optString("drbalance", "0"); //元宝数
            String vipLevel = json.optString("drvip", "0"); //vip等级
            json.optString("dcountry");
            String party_name = json.optString("dparty"); //帮派名称
            String timestamp = json.optString("rolectime", "0");
            String role_levelup_timestamp = json.optString("rolelevelmtime", "0");

            JSONObject ext = json.optJSONObject("dext");//扩展数据
            if (ext == null) ext = new JSONObject();
            if (TextUtils.isEmpty(balance)) balance = "0";
            if (TextUtils.isEmpty(role_level)) role_level = "0";

            gameRoleInfo.setDataType(Integer.parseInt(data_type));
            gameRoleInfo.setZoneId(server_id);
            gameRoleInfo.setZoneName(server_name);
            gameRoleInfo.setRoleId(role_id);
            gameRoleInfo.setRoleName(role_name);
            gameRoleInfo.setRoleLevel(Integer.parseInt(role_level));
            gameRoleInfo.setBalance(Float.parseFloat(balance));
            gameRoleInfo.setVipLevel(vipLevel);
            gameRoleInfo.setPartyName(party_name);
            gameRoleInfo.setRoleCTime(timestamp);
            gameRoleInfo.setRoleLevelMTime(role_levelup_timestamp);
            gameRoleInfo.setExtData("" + ext.toString());

            if (gameActivity != null) {
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        GameUSDK.getInstance().reportData(gameRoleInfo);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores "token" and "account" separately, each only when non-empty, in the same "63DATA"
     * preferences that sdkSyncToken writes.
     */
    @JavascriptInterface
    public void sdkSyncAccount(JSONObject json) throws JSONException {
        if (json == null) return;
        try {
            Logger.i("[JSAPI] ----js call native function:sdkSyncAccount:" + json.toString());
            String token = json.optString("token");
            String account = json.optString("account");
            json.optString("pwd");
            if (!TextUtils.isEmpty(token)) {
                ApplicationPrefUtils.setString(gameActivity, "63DATA", "token", token);
            }
            if(!TextUtils.isEmpty(account)) {
                ApplicationPrefUtils.setString(gameActivity, "63DATA", "account", account);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * URLs starting with weixin:, alipay:, alipays:, tel: or mqqopensdkapi: go to the system
     * through an ACTION_VIEW intent; all others open in the SDK's web view. If no app handles the
     * scheme, startActivity throws ActivityNotFoundException, which is only printed. An empty or
     * missing "url" does nothing.
     */
    @JavascriptInterface
    public void sdkOpenView(JSONObject json) throws JSONException {
        if (json == null) return;
        try {
            Logger.i("[JSAPI] ----js call native function:sdkOpenView:" + json.toString());
            final String url = json.optString("url");
            json.optBoolean("ishidden");
            json.optString("color", "0");
            json.optString("ProtocolHead", "http");
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("weixin:") || url.startsWith("alipay:") || url.startsWith("alipays:") || url.startsWith("tel:") || url.startsWith("mqqopensdkapi:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    gameActivity.startActivity(intent);
                } else {
                    //open WebView
                    GameUSDK.getInstance().openWebView(url);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
