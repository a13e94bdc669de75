package com.lanrato.h5gamessdk.module;

import android.app.Activity;

import com.lanrato.h5gamessdk.manager.AppQualityEvent;

/**
 * Reports the events of a mini-game app to its platform.
 */
public interface MiniGameAppReporter {

    /**
     * Told whether the report of an event succeeded.
     */
    interface OnReportStateListener {
        void onReportState(AppQualityEvent event, boolean isSuccess);
    }

    void init(Activity activity, OnReportStateListener listener);

    void reportEvent(AppQualityEvent event);

    void setUserInfo(String uid, String openId, String unionId);
}
