package com.galrotor.component.sqhttpdns.data;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.utils.Logger;
import com.google.gson.Gson;

/**
 * HttpDns 服务下发的配置：服务 IP 列表与各功能开关
 */
public class DnsConfigInfo {

    private static final String TAG = DnsConfigInfo.class.getSimpleName();
    private static final Gson GSON = new Gson();

    /** HttpDns 服务地址（IP，可带端口） */
    private String[] serviceIps;
    /** 全局 HttpDns 开关 */
    private boolean httpDns;
    /** IPv6 开关 */
    private boolean ipV6Enable;
    /** WebView 的 HttpDns 开关 */
    private boolean webView;

    public String[] getServiceIps() {
        return serviceIps;
    }

    public boolean isHttpDns() {
        return httpDns;
    }

    public boolean isIpV6Enable() {
        return ipV6Enable;
    }

    public boolean isWebView() {
        return webView;
    }

    /**
     * @return the JSON form, "" for null
     */
    public static String objectToString(DnsConfigInfo dnsConfigInfo) {
        return null == dnsConfigInfo ? "" : GSON.toJson(dnsConfigInfo);
    }

    /**
     * @return the config, or null for empty or unparsable text
     */
    public static DnsConfigInfo stringToObject(String dnsConfigString) {
        if (TextUtils.isEmpty(dnsConfigString)) {
            return null;
        }
        try {
            return GSON.fromJson(dnsConfigString, DnsConfigInfo.class);
        } catch (Exception e) {
            Logger.e(TAG + "==> stringToObject(), 配置解析失败: " + e.getMessage());
            return null;
        }
    }

    @Override
    public String toString() {
        return objectToString(this);
    }
}
