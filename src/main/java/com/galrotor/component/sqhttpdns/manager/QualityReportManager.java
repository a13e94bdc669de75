/*
 * Turns an escape request's outcome into a string map and hands it, with its event code, to the
 * listener the host app registered. The listener field is volatile so one set on any thread is
 * seen by reporting threads; with none set, a report is only logged.
 */
package com.galrotor.component.sqhttpdns.manager;

import com.galrotor.component.sqhttpdns.listener.IReportListener;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 把逃生请求的质量数据交给接入方上报
 */
public class QualityReportManager {

    private static final String TAG = QualityReportManager.class.getSimpleName();
    private static volatile QualityReportManager INSTANCE = null;  // volatile、DCL双检索单例，规避指令重排和多线程访问

    private volatile IReportListener reportListener;

    private QualityReportManager() {}

    public static QualityReportManager getInstance() {
        if (null == INSTANCE) {
            synchronized (QualityReportManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new QualityReportManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setReportListener(IReportListener reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * @param startTime 请求开始时间（毫秒）
     * @param count     第几次请求
     */
    public void reportEscapeRequest(String code, long startTime, int count, String url, String ip, String msg) {
        // Reading the field once makes the null check and the call use the same listener even if
        // it is replaced in between.
        IReportListener listener = reportListener;
        if (null == listener) {
            Logger.w(TAG + "==> reportEscapeRequest(), 未设置上报回调, code: " + code);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("start_time", String.valueOf(startTime));
        // cost_time is measured when reporting: a start at 1,000 ms reported at 1,250 ms gives
        // 250.
        params.put("cost_time", String.valueOf(System.currentTimeMillis() - startTime));
        params.put("count", String.valueOf(count));
        params.put("url", url);
        params.put("ip", ip);
        params.put("msg", msg);
        listener.onReport(code, params);
    }
}
