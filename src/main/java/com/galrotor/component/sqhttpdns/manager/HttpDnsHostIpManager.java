package com.galrotor.component.sqhttpdns.manager;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.data.HostIpInfo;
import com.galrotor.component.sqhttpdns.data.IpType;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 按缓存的 HttpDns 解析结果提供域名对应的 IP
 */
public class HttpDnsHostIpManager {

    private static final String TAG = HttpDnsHostIpManager.class.getSimpleName();
    private static volatile HttpDnsHostIpManager INSTANCE = null;  // volatile、DCL双检索单例，规避指令重排和多线程访问

    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern IPV6_CHARS = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

    private HttpDnsHostIpManager() {}

    public static HttpDnsHostIpManager getInstance() {
        if (null == INSTANCE) {
            synchronized (HttpDnsHostIpManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new HttpDnsHostIpManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * @return the first cached address of that type while its ttl lasts, else ""
     */
    public String getIpByHost(String host, IpType ipType) {
        HostIpInfo hostIpInfo = HttpDnsCacheManager.getInstance().getHostIpInfoObject(host);
        if (null == hostIpInfo) {
            return "";
        }
        if (hostIpInfo.getTime() + hostIpInfo.getTtl() * 1000 <= System.currentTimeMillis()) {
            Logger.i(TAG + "==> getIpByHost(), 域名: " + host + ", IP信息已过期");
            return "";
        }
        List<String> ips = (IpType.IPV6 == ipType) ? hostIpInfo.getIpv6() : hostIpInfo.getIpv4();
        if ((null == ips) || ips.isEmpty() || (null == ips.get(0))) {
            return "";
        }
        return ips.get(0);
    }

    /**
     * @return for a host on the escape list, its IPv6 address first when IPv6 is on, else its IPv4
     * address; "" for other hosts and for values that are not literal IPs
     */
    public String getIpByStrategy(String host) {
        List<String> escapeHostList = HttpDnsCacheManager.getInstance().getEscapeHostList();
        if (TextUtils.isEmpty(host) || (null == escapeHostList) || !escapeHostList.contains(host)) {
            return "";
        }
        String ip = "";
        if (SQHttpDns.getInstance().isIpV6Enable()) {
            ip = getIpByHost(host, IpType.IPV6);
            if (!isIpV6(ip)) {
                ip = "";
            }
        }
        if (TextUtils.isEmpty(ip)) {
            ip = getIpByHost(host, IpType.IPV4);
            if (!IPV4.matcher(ip).matches()) {
                ip = "";
            }
        }
        Logger.i(TAG + "==> getIpByStrategy(), 域名: " + host + ", IP: " + ip);
        return ip;
    }

    private static boolean isIpV6(String ip) {
        // Only text made of hex digits, dots and a colon is parsed, so no name lookup happens.
        if (!IPV6_CHARS.matcher(ip).matches()) {
            return false;
        }
        try {
            return InetAddress.getByName(ip) instanceof Inet6Address;
        } catch (Exception e) {
            return false;
        }
    }
}
