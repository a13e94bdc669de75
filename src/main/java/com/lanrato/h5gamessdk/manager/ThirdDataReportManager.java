/*
 * Singleton that, in init, reads the media type, app id, app name and app key from manifest
 * meta-data through ChannelMetaData and keeps them for the getters. Before init the numbers are 0
 * and the texts are "". setOAID only writes the id to the log.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Application;

import com.branefen.baselibs.utils.Logger;
import com.lanrato.h5gamessdk.model.ChannelMetaData;

/**
 * The media (ad platform) the app reports to, as the manifest names it.
 */
public class ThirdDataReportManager {

    private static volatile ThirdDataReportManager instance;

    private int reporterType;
    private long appId;
    private String appName = "";
    private String appKey = "";

    private ThirdDataReportManager() {
    }

    public static ThirdDataReportManager getInstance() {
        if (instance == null) {
            synchronized (ThirdDataReportManager.class) {
                if (instance == null) {
                    instance = new ThirdDataReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads media type, app id, name and key from the manifest.
     */
    public void init(Application application) {
        // An absent or non-numeric type becomes 0. A value outside int range is truncated by the
        // cast.
        reporterType = (int) toNumber(ChannelMetaData.getValue(application, "SQ_MEDIA_TYPE"));
        appId = toNumber(ChannelMetaData.getValue(application, "SQ_MEDIA_APP_ID"));
        // ChannelMetaData.getValue yields "" rather than null for a missing key.
        appName = ChannelMetaData.getValue(application, "SQ_MEDIA_APP_NAME");
        appKey = ChannelMetaData.getValue(application, "SQ_MEDIA_APP_KEY");
        Logger.i("media type=" + reporterType + ", appId=" + appId + ", appName=" + appName);
    }

    /**
     * Trims, then parses. For example " 1234 " gives 1234, while "" or "abc" gives 0.
     */
    private static long toNumber(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getReporterType() {
        return reporterType;
    }

    /**
     * @return the media app id, 0 when absent
     */
    public long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setOAID(String oaid) {
        Logger.i("media oaid=" + (oaid == null ? "" : oaid));
    }
}
