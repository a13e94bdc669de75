/*
 * A singleton facade over the HTTP DNS managers. init stores the report listener and the game and
 * device identifiers, hands a context to the cache, and then runs checkSDKVersion off the calling
 * thread. That method chooses which service IPs NetworkManager uses to obtain the DNS config.
 * initOkHttpClient wires the retry interceptor and the custom Dns into an OkHttp builder. The
 * remaining methods delegate host-to-IP lookups, or read switches from the cached server config.
 * init must come first, because every cache read depends on the context it supplies.
 */
package com.galrotor.component.sqhttpdns;

import android.content.Context;

import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.data.IpType;
import com.galrotor.component.sqhttpdns.listener.IReportListener;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.manager.HttpDnsConfigManager;
import com.galrotor.component.sqhttpdns.manager.HttpDnsHostIpManager;
import com.galrotor.component.sqhttpdns.manager.QualityReportManager;
import com.galrotor.component.sqhttpdns.net.HttpDns;
import com.galrotor.component.sqhttpdns.net.IUrlConstants;
import com.galrotor.component.sqhttpdns.net.NetworkManager;
import com.galrotor.component.sqhttpdns.net.RetryInterceptor;
import com.galrotor.component.sqhttpdns.utils.AsyncUtils;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 *  1、管理失败重试拦截器
 *  2、管理自定义的Dns拦截器
 *  3、上报数据
 *  4、提供获取域名对应的IP接口
 *  5、提供向本地缓存写入发生失败的域名的接口
 */
public class SQHttpDns {

    private static final String TAG = SQHttpDns.class.getSimpleName();
    /**
     * Read outside the lock in getInstance. volatile makes sure a thread that sees a non-null
     * value also sees a fully constructed object.
     */
    private static volatile SQHttpDns INSTANCE = null;  // volatile、DCL双检索单例，规避指令重排和多线程访问
    /**
     * Guarded by the synchronized init. Once true, later init calls return early and change
     * nothing, even if their arguments differ.
     */
    private boolean isHttpDnsInitialized = false;

    private SQHttpDns() {}

    public static SQHttpDns getInstance() {
        if (null == INSTANCE) {
            synchronized (SQHttpDns.class) {
                if (null == INSTANCE) {
                    INSTANCE = new SQHttpDns();
                }
            }
        }
        return INSTANCE;
    }

    public synchronized void init(Context context, String fxGameId, String gameId, String subGameId, String pid,
                                  String deviceCode, String sdkVersion, String packageVersion, IReportListener reportListener) {
        // Debug logging is switched on by every init call, repeated ones included, because it runs
        // before the early return.
        Logger.setDebug(true);
        Logger.i(TAG + "==> init(), HttpDns是否已初始化？" + isHttpDnsInitialized);
        if (isHttpDnsInitialized) {
            return;
        }
        // Set before any setup work, so a second caller waiting on the lock returns early instead
        // of registering again.
        this.isHttpDnsInitialized = true;
        QualityReportManager.getInstance().setReportListener(reportListener);
        HttpDnsConfigManager.getInstance().setConfigInfo(fxGameId, gameId, subGameId, pid, sdkVersion, packageVersion, deviceCode);
        // Must run before the async task below, which reads and writes the cache through this
        // context.
        HttpDnsCacheManager.getInstance().init(context);

        // The version check and config fetch run through AsyncUtils, so init can return before
        // they finish.
        AsyncUtils.getINSTANCE().executeAsync(() -> {
            // 检查SDK版本，如果没变，用缓存的服务IP拉取配置；如果有变，执行默认IP拉取配置
            checkSDKVersion(sdkVersion);
        });

    }

    /**
     * Example: cached "1.0" and current "1.0" with cached service IPs [a, b] means [a, b] is used.
     * Cached "1.0" and current "1.1" wipes the whole cache and uses the default IPs. A first run
     * reads "" from the cache, which never equals a non-empty version, so it also clears and uses
     * the defaults.
     */
    private void checkSDKVersion(String csSdkVersion) {
        String cacheSdkVersion = HttpDnsCacheManager.getInstance().getSdkVersion();
        Logger.i(TAG + "==> checkSDKVersion(), 缓存的SDK版本：" + cacheSdkVersion + ", 当前SDK版本：" +csSdkVersion);
        String[] serviceIps = IUrlConstants.HTTP_DNS_SERVER_DEFAULT_IPS;
        // getSdkVersion falls back to "", so the receiver is never null here. A null csSdkVersion
        // simply takes the clearing branch.
        if (cacheSdkVersion.equals(csSdkVersion)) {
            DnsConfigInfo dnsConfigInfo = HttpDnsCacheManager.getInstance().getServerConfigObject();
            // An absent config, a null IP array or an empty IP array all keep the default IPs.
            if ((null != dnsConfigInfo) && (null != dnsConfigInfo.getServiceIps()) && dnsConfigInfo.getServiceIps().length > 0) {
                serviceIps = dnsConfigInfo.getServiceIps();
            }
        } else {
            HttpDnsCacheManager.getInstance().clearAll();
        }
        // Saved after any clearAll call, because clearAll erases the stored version too.
        HttpDnsCacheManager.getInstance().saveSdkVersion(csSdkVersion);
        NetworkManager.getInstance().obtainDnsConfig(serviceIps);
    }


    /**
     * Returns a new, unbuilt builder on every call, so callers can add their own settings before
     * build().
     */
    public synchronized OkHttpClient.Builder initOkHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor())
                .dns(new HttpDns());
    }


    public void saveEscapeHostList(String escapeHostString) {
        HttpDnsCacheManager.getInstance().saveEscapeHostList(escapeHostString);
    }

    public void saveEscapeHostList(List<String> escapeHostList) {
        HttpDnsCacheManager.getInstance().saveEscapeHostList(escapeHostList);
    }


    /**
     * Both IP getters pass the same host on, differing only in the IpType requested.
     */
    public String getIpV4ByHost(String host) {
        return HttpDnsHostIpManager.getInstance().getIpByHost(host, IpType.IPV4);
    }

    public String getIpV6ByHost(String host) {
        return HttpDnsHostIpManager.getInstance().getIpByHost(host, IpType.IPV6);
    }

    public String getIpByStrategy(String host) {
        return HttpDnsHostIpManager.getInstance().getIpByStrategy(host);
    }


    /**
     * Reads the cached server config. Until a config has been saved, this returns false.
     */
    public boolean isHttpDnsGlobalEnable() {
        DnsConfigInfo dnsConfigInfo = HttpDnsCacheManager.getInstance().getServerConfigObject();
        Logger.i(TAG + "==> isHttpDnsGlobalEnable(), 缓存的配置信息: " + dnsConfigInfo);
        if (null == dnsConfigInfo) {
            Logger.i(TAG + "==> isHttpDnsGlobalEnable(), 全局HttpDns开关默认关闭");
            return false;
        }
        return dnsConfigInfo.isHttpDns();
    }

    public boolean isIpV6Enable() {
        DnsConfigInfo dnsConfigInfo = HttpDnsCacheManager.getInstance().getServerConfigObject();
        if (null == dnsConfigInfo) {
            Logger.i(TAG + "==> isIpV6Enable(), IPV6开关默认关闭");
            return false;
        }
        boolean isIpv6Enable = dnsConfigInfo.isIpV6Enable();
        Logger.i(TAG + "==> isIpV6Enable(), 是否打开IPV6开关？" + isIpv6Enable);
        return isIpv6Enable;
    }

    /**
     * Like the other switches, this defaults to false when no server config is cached.
     */
    public boolean isHttpDnsWebViewEnable() {
        DnsConfigInfo dnsConfigInfo = HttpDnsCacheManager.getInstance().getServerConfigObject();
        if (null == dnsConfigInfo) {
            return false;
        }
        return dnsConfigInfo.isWebView();
    }
}
