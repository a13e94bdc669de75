/*
 * Fetches the HttpDns config and then the escape hosts' addresses, trying service hosts in order
 * until one returns a parsable config. The config is saved through HttpDnsCacheManager before the
 * resolve step because that step reads the escape host list from the cache. Requests go over one
 * plain OkHttpClient, which resolves names with its default system lookup rather than HttpDns.
 */
package com.galrotor.component.sqhttpdns.net;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.manager.HttpDnsConfigManager;
import com.galrotor.component.sqhttpdns.utils.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 向 HttpDns 服务拉取配置与逃生域名的 IP。使用普通的 OkHttp 客户端：HttpDns 依赖它的结果
 */
public class NetworkManager {

    private static final String TAG = NetworkManager.class.getSimpleName();
    private static volatile NetworkManager INSTANCE = null;  // volatile、DCL双检索单例，规避指令重排和多线程访问

    private final OkHttpClient client = new OkHttpClient();

    private NetworkManager() {}

    public static NetworkManager getInstance() {
        if (null == INSTANCE) {
            synchronized (NetworkManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new NetworkManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Asks each service host in turn (an entry may carry a port) for the config; the first answer
     * is saved, then the same host resolves the escape hosts. Runs on the calling thread.
     */
    public void obtainDnsConfig(String[] hosts) {
        if (null == hosts) {
            return;
        }
        HttpDnsConfigManager config = HttpDnsConfigManager.getInstance();
        for (String host : hosts) {
            try {
                // A malformed host entry makes HttpUrl.get throw; the catch logs it and the loop
                // tries the next host.
                HttpUrl url = HttpUrl.get("https://" + host + IUrlConstants.HTTP_DNS_CONFIG_PATH).newBuilder()
                        .addQueryParameter("fx_game_id", config.getFxGameId())
                        .addQueryParameter("game_id", config.getGameId())
                        .addQueryParameter("sub_game_id", config.getSubGameId())
                        .addQueryParameter("pid", config.getPid())
                        .addQueryParameter("sdk_version", config.getSdkVersion())
                        .addQueryParameter("package_version", config.getPackageVersion())
                        .addQueryParameter("device_code", config.getDeviceCode())
                        .build();
                DnsConfigInfo dnsConfigInfo = DnsConfigInfo.stringToObject(get(url));
                // An empty body or JSON that Gson cannot parse gives null, and the next host is
                // asked.
                if (null == dnsConfigInfo) {
                    Logger.e(TAG + "==> obtainDnsConfig(), 配置无效, host: " + host);
                    continue;
                }
                HttpDnsCacheManager.getInstance().saveServerConfig(dnsConfigInfo);
                // Resolving goes to the host that served the config, and return ends the loop, so
                // no later host is asked even if resolving fails.
                obtainHostIp(host);
                return;
            } catch (Exception e) {
                Logger.e(TAG + "==> obtainDnsConfig(), 拉取配置失败, host: " + host + ", " + e);
            }
        }
    }

    private void obtainHostIp(String host) {
        List<String> escapeHostList = HttpDnsCacheManager.getInstance().getEscapeHostList();
        // With no escape hosts there is nothing to resolve and no request is made.
        if ((null == escapeHostList) || escapeHostList.isEmpty()) {
            return;
        }
        try {
            // All escape hosts go as one comma-joined host value, so one request resolves them
            // together; the whole JSON reply is passed to saveBatchHostIp.
            HttpUrl url = HttpUrl.get("https://" + host + IUrlConstants.HTTP_DNS_RESOLVE_PATH).newBuilder()
                    .addQueryParameter("host", TextUtils.join(",", escapeHostList))
                    .build();
            HttpDnsCacheManager.getInstance().saveBatchHostIp(new JSONObject(get(url)));
        } catch (Exception e) {
            Logger.e(TAG + "==> obtainHostIp(), 解析逃生域名失败, host: " + host + ", " + e);
        }
    }

    private String get(HttpUrl url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status becomes an IOException, handled like a network failure by both
            // callers.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The body is read before try-with-resources closes the response and frees its
            // connection.
            return response.body().string();
        }
    }
}
