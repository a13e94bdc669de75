/*
 * Forwards mini-game app events and user info to a single Douyin reporter, and feeds the outcome
 * of each forwarded event back into AppQualityManager. `init` must run first. It builds the
 * reporter and registers a callback that maps each reported event and its success flag to a
 * matching quality event. If `init` was never called or failed, the reporter stays null and
 * `reportEvent` and `setUserInfo` silently do nothing.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;

import com.lanrato.h5gamessdk.module.MiniGameAppReporter;
import com.lanrato.h5gamessdk.module.douyin.DouyinMiniGameAppReporter;
import com.branefen.baselibs.utils.Logger;

/**
 * 小游戏应用数据上报管理器
 */
public final class MiniGameAppManager {

    private static final String TAG = MiniGameAppManager.class.getSimpleName();

    private MiniGameAppReporter reporter;

    /**
     * The holder class is loaded only on the first `getInstance` call, so the single instance is
     * created lazily without explicit locking.
     */
    private static class SingletonHolder {
        private static final MiniGameAppManager INSTANCE = new MiniGameAppManager();
    }

    public static MiniGameAppManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     * @param activity 当前 Activity
     */
    public void init(Activity activity) {
        try {
            // Each `init` call replaces any earlier reporter with a new one and registers the
            // state callback on it.
            reporter = new DouyinMiniGameAppReporter();
            reporter.init(activity, (appQualityEvent, isSuccess) -> reportEventReportStateToAppQuality(appQualityEvent, isSuccess));
        } catch (Throwable e) {
            // Clearing the reporter on any failure turns the public report methods into no-ops
            // instead of calling a half-built reporter.
            reporter = null;
            e.printStackTrace();
        }
    }

    /**
     * 上报事件
     *
     * @param event 上报事件
     */
    public void reportEvent(AppQualityEvent event) {
        if (this.reporter == null) return;

        // `event` must be non-null here, because its field is read for the log line.
        Logger.d(String.format("[%s] reportEvent: %s", TAG, event.childEventId));
        this.reporter.reportEvent(event);
    }

    public void setUserInfo(String uid, String openId, String unionId) {
        if (this.reporter == null) return;

        Logger.d(String.format("[%s] setUserInfo: uid=%s, openId=%s, unionId=%s", TAG, uid, openId, unionId));
        this.reporter.setUserInfo(uid, openId, unionId);
    }

    /**
     * The reporter's callback lands here; `event` must be non-null, since a switch on a null enum
     * throws.
     */
    private void reportEventReportStateToAppQuality(AppQualityEvent event, boolean isSuccess) {
        AppQualityEvent targetEvent = null;
        // Only these five events have quality counterparts; for example,
        // `DOUYIN_MICROGAME_APP_LOGIN_SUCCESS` with `isSuccess` false becomes
        // `DOUYIN_MICROGAME_APP_LOGIN_SUCCESS_REPORT_FAILED`.
        switch (event) {
            case DOUYIN_MICROGAME_APP_LAUNCH:
                targetEvent = isSuccess ?
                        AppQualityEvent.DOUYIN_MICROGAME_APP_LAUNCH_REPORT_SUCCESS :
                        AppQualityEvent.DOUYIN_MICROGAME_APP_LAUNCH_REPORT_FAILED;
                break;
            case DOUYIN_MICROGAME_APP_LOGIN_SUCCESS:
                targetEvent = isSuccess ?
                        AppQualityEvent.DOUYIN_MICROGAME_APP_LOGIN_SUCCESS_REPORT_SUCCESS :
                        AppQualityEvent.DOUYIN_MICROGAME_APP_LOGIN_SUCCESS_REPORT_FAILED;
                break;
            case DOUYIN_MICROGAME_APP_REAL_NAME_SUCCESS:
                targetEvent = isSuccess ?
                        AppQualityEvent.DOUYIN_MICROGAME_REAL_NAME_SUCCESS_REPORT_SUCCESS :
                        AppQualityEvent.DOUYIN_MICROGAME_REAL_NAME_SUCCESS_REPORT_FAILED;
                break;
            case DOUYIN_MICROGAME_APP_REWARD:
                targetEvent = isSuccess ?
                        AppQualityEvent.DOUYIN_MICROGAME_REWARD_REPORT_SUCCESS :
                        AppQualityEvent.DOUYIN_MICROGAME_REWARD_REPORT_FAILED;
                break;
            case DOUYIN_MICROGAME_APP_PAY:
                targetEvent = isSuccess ?
                        AppQualityEvent.DOUYIN_MICROGAME_PAY_REPORT_SUCCESS :
                        AppQualityEvent.DOUYIN_MICROGAME_PAY_REPORT_FAILED;
                break;
        }
        // Any other event leaves `targetEvent` null, so nothing is reported for it.
        if (targetEvent != null) {
            AppQualityManager.report(targetEvent);
        }
    }
}
