/*
 * Posts form parameters through DoRequestUtils, optionally under a ProgressHUD, and sends the
 * reply to one of three SDKNetworkCallback methods. A reply whose "code" is 1 goes to onSuccess.
 * Any other code goes to onError, and a reply without a code is read as -1 and also goes there. A
 * transport failure is logged with its url and goes to onNetError. On every path the dialog is
 * dismissed before the callback runs.
 */
package com.game.usdk.xutils.http.net;

import android.app.Dialog;
import android.content.Context;

import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.game.module.libs.views.ProgressHUD;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统一 SDK 的网络请求：参数以表单 POST 发出（经 DoRequestUtils），按平台信封
 * {"code":..,"msg":..,"data":..} 分发结果。
 */
public class SDKNetworkApi {
    /** 信封中表示成功的 code */
    private static final int CODE_SUCCESS = 1;

    private final Context context;
    private final boolean showProgress;

    /**
     * @param context      等待时显示 ProgressHUD 的 context
     * @param showProgress 是否显示 ProgressHUD
     */
    public SDKNetworkApi(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    public void postRequest(String url, Map<String, String> params, final SDKNetworkCallback callback) {
        // No dialog is made when showProgress is false or context is null; both callbacks then
        // hand null to dismiss, which ignores it.
        final Dialog progress = showProgress && context != null ? new ProgressHUD(context) : null;
        if (progress != null) {
            progress.show();
        }
        DoRequestUtils.doRequest(new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                dismiss(progress);
                int code = response.optInt("code", -1);
                String message = response.optString("msg");
                Object data = response.opt("data");
                // data may be an object, an array or a scalar, and toString gives its JSON text.
                // An absent key becomes "", so callbacks never receive a null result.
                String result = data == null ? "" : data.toString();
                if (code == CODE_SUCCESS) {
                    callback.onSuccess(code, message, result);
                } else {
                    callback.onError(code, message, result);
                }
            }

            @Override
            public void callbackError(String message, Throwable throwable) {
                dismiss(progress);
                LoggerU.e("request failed: " + url + ", " + message);
                callback.onNetError(message);
            }
        }, new RequestModel(url, params));
    }

    /**
     * Skips a null dialog and one that is already closed.
     */
    private static void dismiss(Dialog progress) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
