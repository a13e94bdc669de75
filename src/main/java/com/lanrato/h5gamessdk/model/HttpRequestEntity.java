package com.lanrato.h5gamessdk.model;

import android.os.Bundle;

import com.galrotor.base.sdk.info.SdkInfo;

import java.util.HashMap;

/**
 * Form fields of an SDK request.
 */
public class HttpRequestEntity extends HashMap<String, String> {

    /**
     * @param bundle        the request's own fields
     * @param commonParams  whether to add the common parameters: the SdkInfo values and the
     *                      launch values the tracker set on UserInformation
     */
    public HttpRequestEntity(Bundle bundle, boolean commonParams) {
        if (commonParams) {
            putAll(SdkInfo.INSTANCE.getAll());
            UserInformation info = UserInformation.getInstance();
            put("is_first", info.getData_is_first());
            put("activation_time", info.getData_activation_time());
            put("oaid", info.getData_oaid());
        }
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                put(key, value == null ? "" : String.valueOf(value));
            }
        }
    }
}
