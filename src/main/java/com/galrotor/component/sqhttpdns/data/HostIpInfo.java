/*
 * Holds one host's IPv4 and IPv6 lists and ttl, parsed from JSON with Gson, plus a save time the
 * caller sets; the static helpers convert to and from JSON. HttpDnsHostIpManager treats an entry
 * as expired once time + ttl × 1000 reaches the current milliseconds, e.g. time 1,000,000 with ttl
 * 60 expires at 1,060,000.
 */
package com.galrotor.component.sqhttpdns.data;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.utils.Logger;
import com.google.gson.Gson;

import java.util.List;

/**
 * 一个域名经 HttpDns 解析得到的 IP 信息
 */
public class HostIpInfo {

    private static final String TAG = HostIpInfo.class.getSimpleName();
    private static final Gson GSON = new Gson();

    private List<String> ipv4;
    private List<String> ipv6;
    /** 有效期，单位秒 */
    private long ttl;
    /** 缓存时间，单位毫秒 */
    private long time;

    public List<String> getIpv4() {
        return ipv4;
    }

    public List<String> getIpv6() {
        return ipv6;
    }

    public long getTtl() {
        return ttl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return the JSON form, "" for null
     */
    public static String objectToString(HostIpInfo hostIpInfo) {
        return null == hostIpInfo ? "" : GSON.toJson(hostIpInfo);
    }

    /**
     * @return the info, or null for empty or unparsable text
     */
    public static HostIpInfo stringToObject(String hostIpInfoString) {
        if (TextUtils.isEmpty(hostIpInfoString)) {
            return null;
        }
        try {
            // Fields absent from the JSON stay at their defaults: null lists and a ttl of 0, which
            // counts as expired once the clock reaches the save time.
            return GSON.fromJson(hostIpInfoString, HostIpInfo.class);
        } catch (Exception e) {
            Logger.e(TAG + "==> stringToObject(), IP信息解析失败: " + e.getMessage());
            return null;
        }
    }
}
