package com.galrotor.component.sqhttpdns.net;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * okhttp3.Dns：逃生域名解析为 HttpDns 下发的 IP，其余走系统解析
 */
public class HttpDns implements Dns {

    private static final String TAG = HttpDns.class.getSimpleName();

    /** 正在使用的逃生 IP：域名 → IP */
    private static final Map<String, String> HOST_IP_MAP = new ConcurrentHashMap<>();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (SQHttpDns.getInstance().isHttpDnsGlobalEnable()) {
            String ip = SQHttpDns.getInstance().getIpByStrategy(hostname);
            if (!TextUtils.isEmpty(ip)) {
                Logger.i(TAG + "==> lookup(), 域名: " + hostname + " 使用逃生IP: " + ip);
                HOST_IP_MAP.put(hostname, ip);
                return Collections.singletonList(
                        InetAddress.getByAddress(hostname, InetAddress.getByName(ip).getAddress()));
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }

    /**
     * @return the escape IP last used for the domain; with no record (a pooled connection needs
     * no lookup), the IP the strategy gives, "" when none
     */
    public static String getHostIp(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        String ip = HOST_IP_MAP.get(domain);
        return null == ip ? SQHttpDns.getInstance().getIpByStrategy(domain) : ip;
    }

    /**
     * Drops the record only; the cached host IP stays until its ttl ends.
     */
    public static void removeHostIp(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            HOST_IP_MAP.remove(domain);
        }
    }
}
