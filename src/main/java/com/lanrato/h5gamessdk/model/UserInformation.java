/*
 * Process-wide singleton holding the values sent with SDK requests. It keeps manifest channel and
 * attribution values, the device id, the version code, and launch values that other code sets.
 * initBaseInfo, initAdConfig and initCellPhoneInfo fill separate groups of fields. Both
 * initBaseInfo and initCellPhoneInfo write data_package_version, so whichever runs later sets it.
 * Fields start as "" so that a getter called before the matching init returns "" rather than null.
 */
package com.lanrato.h5gamessdk.model;

import android.app.Application;
import android.content.Context;

import com.game.module.libs.utils.CommonUtils;

/**
 * Facts about the app, its channel and attribution and the device, sent with the SDK's requests.
 */
public class UserInformation {

    /**
     * volatile together with the second null check inside the lock means at most one instance is
     * created.
     */
    private static volatile UserInformation instance;

    private String data_activation_code = "";
    private String data_referer = "";
    private String data_referer_type = "";
    private String data_referer_param = "";
    private String data_adparam = "";
    private String data_adtype = "";
    private String data_adbid = "";
    private String data_imei = "";
    private String data_package_version = "";
    /**
     * is_first, activation_time and oaid are not read from the manifest. Other code sets them, and
     * HttpRequestEntity copies them into every request built with common parameters.
     */
    private String data_is_first = "";
    private String data_activation_time = "";
    private String data_oaid = "";
    /**
     * start time of the SDK, seconds
     */
    private long tcStartupTime;

    private UserInformation() {
    }

    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (UserInformation.class) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Package version, start time and the channel values of the manifest.
     */
    public void initBaseInfo(Application application) {
        data_package_version = CommonUtils.getVersionCode(application);
        // Integer division turns milliseconds into whole seconds, for example 12,345 ms becomes
        // 12.
        tcStartupTime = System.currentTimeMillis() / 1000;
        // Missing meta-data keys give "" through ChannelMetaData.getValue.
        data_activation_code = ChannelMetaData.getValue(application, "SQ_ACTIVATION_CODE");
        data_referer = ChannelMetaData.getValue(application, "SQ_REFERER");
        data_referer_param = ChannelMetaData.getValue(application, "SQ_REFERER_PARAM");
    }

    /**
     * The ad attribution values of the manifest.
     */
    public void initAdConfig(Application application) {
        data_referer_type = ChannelMetaData.getValue(application, "SQ_REFERER_TYPE");
        data_adparam = ChannelMetaData.getValue(application, "SQ_AD_PARAM");
        data_adtype = ChannelMetaData.getValue(application, "SQ_AD_TYPE");
        data_adbid = ChannelMetaData.getValue(application, "SQ_AD_BID");
    }

    /**
     * Device values.
     */
    public void initCellPhoneInfo(Context context) {
        data_imei = CommonUtils.getDeviceId(context);
        // The same value initBaseInfo stores. Setting it here means calling only this init still
        // fills it.
        data_package_version = CommonUtils.getVersionCode(context);
    }

    public long getTcStartupTime() {
        return tcStartupTime;
    }

    public String getData_activation_code() {
        return data_activation_code;
    }

    public String getData_referer() {
        return data_referer;
    }

    public String getData_referer_type() {
        return data_referer_type;
    }

    public String getData_referer_param() {
        return data_referer_param;
    }

    public String getData_adparam() {
        return data_adparam;
    }

    public String getData_adtype() {
        return data_adtype;
    }

    public String getData_adbid() {
        return data_adbid;
    }

    public String getData_imei() {
        return data_imei;
    }

    public String getData_package_version() {
        return data_package_version;
    }

    public String getData_is_first() {
        return data_is_first;
    }

    public void setData_is_first(String data_is_first) {
        this.data_is_first = data_is_first;
    }

    public String getData_activation_time() {
        return data_activation_time;
    }

    public void setData_activation_time(String data_activation_time) {
        this.data_activation_time = data_activation_time;
    }

    public String getData_oaid() {
        return data_oaid;
    }

    /**
     * Stored as given, null included. HttpRequestEntity puts the value under "oaid" unchanged.
     */
    public void setData_oaid(String data_oaid) {
        this.data_oaid = data_oaid;
    }
}
