package com.galrotor.libs.httpdns;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;
import okhttp3.HttpUrl;

/*
 * okhttp3.Dns 扩展, 将指定域名解析为固定的 IP 地址
 */
public class IpDns implements Dns {

    /**
     * This is the only hostname this instance pins; any other hostname passed to lookup falls back
     * to system DNS.
     */
    final String domain;
    final String ip;

    // 缓存池实例，用于缓存 IpDns 对象
    private static final IpDnsPool POOL = new IpDnsPool();

    /**
     * 创建一个如果已解析的 Dns 对象
     * @param sqHttpDns SQHttpDns 实例，用于检查域名是否已解析
     * @param domain 要解析的域名
     * @return 如果域名已解析返回对应的 Dns 对象，否则返回 null
     */
    public static Dns createIfResolved(SQHttpDns sqHttpDns, String domain) {
        if(sqHttpDns == null || TextUtils.isEmpty(domain)) {
            return null;
        }

        // 尝试从缓存中获取
        // The strategy is asked every time; the pool hands back the cached entry for the domain and
        // the IP it gives, so a new IP from the strategy replaces the old pin.
        try {
            String ip = sqHttpDns.getIpByStrategy(domain);
            if (!TextUtils.isEmpty(ip)) {
                Logger.i("webview IpDns: " + domain + " -> " + ip);
                return POOL.get(domain, ip);
            }
        } catch (Exception e) {
            // Any exception from the strategy lookup is treated as unresolved and yields null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用域名和 IP URL 创建 Dns 对象
     * @param original 原始请求的 HttpUrl
     * @param lookAside 用于 DNS 解析的 HttpUrl
     * @return 解析后的 Dns 对象
     * @throws MalformedURLException URL 格式错误
     */
    public static Dns get(HttpUrl original, HttpUrl lookAside) throws MalformedURLException {
        // Only the hosts are used; the host of lookAside is taken as the IP to pin.
        return get(original.host(), lookAside.host());
    }

    /**
     * 使用域名和 IP 地址创建 Dns 对象
     * @param domain 域名
     * @param ip IP 地址
     * @return 解析后的 Dns 对象
     * @throws MalformedURLException URL 格式错误
     */
    public static Dns get(String domain, String ip) throws MalformedURLException {
        return POOL.get(domain, ip);
    }

    /**
     * 私有构造函数，防止直接实例化
     * @param domain 域名
     * @param ip IP 地址
     * @throws MalformedURLException URL 格式错误
     */
    private IpDns(String domain, String ip) throws MalformedURLException {
        this.domain = domain;
        this.ip = ip;
    }

    /**
     * DNS 解析方法实现
     * @param hostname 要解析的主机名
     * @return 解析后的 InetAddress 列表
     * @throws UnknownHostException 主机名无法解析
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Logger.i("IpDns lookup, hostname: " + hostname + ", domain: " + domain + " -> " + ip);

        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }

        if (domain.equals(hostname)) {
            return Collections.singletonList(
                    InetAddress.getByAddress(hostname, InetAddress.getByName(ip).getAddress())
            );
        } else {
            return Dns.SYSTEM.lookup(hostname);
        }
    }

    /**
     * IpDns 对象缓存池
     * 特点：
     * 1. 线程安全（使用 ConcurrentHashMap）
     * 2. 缓存达到上限时清理部分缓存
     */
    private static class IpDnsPool {
        // 最大缓存容量
        private static final int MAX_CACHE_SIZE = 100;
        // 使用并发安全的 Map 存储缓存
        private final Map<String, Dns> cache = new ConcurrentHashMap<>();

        /**
         * 从缓存中获取或创建 Dns 对象
         * @param domain 域名
         * @param ip IP 地址
         * @return Dns 对象
         * @throws MalformedURLException URL 格式错误
         */
        Dns get(String domain, String ip) throws MalformedURLException {
            String key = domain + "/" + ip;

            // 第一次检查（快速路径）
            Dns result = cache.get(key);
            if (result != null) {
                return result;
            }

            // 同步块（双重检查锁定）
            synchronized (IpDnsPool.class) {
                // 第二次检查
                result = cache.get(key);
                // Rechecked under the lock so two threads that both miss the fast path do not both
                // create and store an IpDns for the same key.
                if (result != null) {
                    return result;
                }

                // 缓存满时清理部分条目
                if (cache.size() >= MAX_CACHE_SIZE) {
                    // At 100 entries this drops 50 before the new one is added. Which ones go
                    // follows ConcurrentHashMap iteration order, not insertion age.
                    clearHalfOfCache();
                }

                // 创建新的 Dns 对象并缓存
                result = new IpDns(domain, ip);
                cache.put(key, result);
                return result;
            }
        }

        /**
         * 清理部分缓存条目
         * 缓存数量不少于阈值一半时，按迭代顺序移除一半的缓存
         */
        private void clearHalfOfCache() {
            // 移除一半的缓存
            if (cache.size() < MAX_CACHE_SIZE / 2) {
                return;
            }

            int itemsToRemove = cache.size() / 2;
            int removed = 0;

            for (String key : cache.keySet()) {
                cache.remove(key);
                removed++;
                if (removed >= itemsToRemove) {
                    break;
                }
            }
        }

        /**
         * 获取当前缓存大小
         * @return 缓存中对象的数量
         */
        public int getCacheSize() {
            return cache.size();
        }

        /**
         * 清空整个缓存
         */
        public void clearCache() {
            cache.clear();
        }

        /**
         * 根据域名获取缓存的 Dns 对象
         * 注意：由于缓存键包含域名+IP，这里只匹配域名部分，返回第一个匹配的 Dns 对象
         * @param domain 域名
         * @return 缓存的 Dns 对象，没有则返回 null
         */
        public Dns getCachedDns(String domain) {
            if (TextUtils.isEmpty(domain)) {
                return null;
            }

            for (Map.Entry<String, Dns> entry : cache.entrySet()) {
                String key = entry.getKey();
                // Matching on domain + "/" keeps "a.com" from hitting "a.com.cn/...". With several
                // IPs cached for one domain, the one returned depends on iteration order.
                if (key.startsWith(domain + "/")) {
                    return entry.getValue();
                }
            }

            return null;
        }
    }
}
