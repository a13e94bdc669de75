/*
 * For each event, builds a form request from the event name under "ACTION", the stored uid,
 * open_id and union_id, and the common parameters. It posts the request to the report address held
 * by UrlManager and tells the listener given to init whether the reply carried code 1. setUserInfo
 * changes only the ids used by later reports, and the ids start as "".
 */
package com.lanrato.h5gamessdk.module.douyin;

import android.app.Activity;
import android.os.Bundle;

import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.Logger;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.module.MiniGameAppReporter;

import org.json.JSONObject;

/**
 * Sends the mini-game app's events, with the user's ids, to the platform's report address.
 */
public class DouyinMiniGameAppReporter implements MiniGameAppReporter {

    private OnReportStateListener listener;
    private String uid = "";
    private String openId = "";
    private String unionId = "";

    @Override
    public void init(Activity activity, OnReportStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void reportEvent(final AppQualityEvent event) {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", event.name());
        bundle.putString("uid", uid);
        bundle.putString("open_id", openId);
        bundle.putString("union_id", unionId);
        // true adds the SdkInfo values and the launch values from UserInformation. The bundle's
        // fields are put afterwards, so a common parameter with the same name is overwritten.
        HttpRequestEntity entity = new HttpRequestEntity(bundle, true);
        // UrlManager.install must have run first, or getPlatformUrl returns null and this line
        // throws.
        RequestModel requestModel = new RequestModel(UrlManager.getPlatformUrl().firstReportUrlV2(), entity);
        DoRequestUtils.doRequest(new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                // Any code other than 1 counts as failure. A missing code is read by optInt as 0.
                notifyState(event, data.optInt("code") == 1);
            }

            @Override
            public void callbackError(String message, Throwable t) {
                Logger.w("mini-game report failed: " + message);
                notifyState(event, false);
            }
        }, requestModel);
    }

    private void notifyState(AppQualityEvent event, boolean isSuccess) {
        // Reports sent before init, or with a null listener, still go out but notify nobody.
        if (listener != null) {
            listener.onReportState(event, isSuccess);
        }
    }

    @Override
    public void setUserInfo(String uid, String openId, String unionId) {
        // Nulls are stored as given. The bundle then holds null, which HttpRequestEntity turns
        // into "".
        this.uid = uid;
        this.openId = openId;
        this.unionId = unionId;
    }
}
