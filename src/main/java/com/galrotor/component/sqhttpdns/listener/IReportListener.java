package com.galrotor.component.sqhttpdns.listener;

import java.util.Map;

/**
 * 质量上报回调，由接入方实现并传入 SQHttpDns.init
 */
public interface IReportListener {

    /**
     * @param eventCode 事件编码
     * @param params    上报字段
     */
    void onReport(String eventCode, Map<String, String> params);
}
