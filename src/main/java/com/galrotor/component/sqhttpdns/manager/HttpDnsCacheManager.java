/*
 * A singleton cache, stored through SPUtils, holding the server DNS config, per-host IP info, the
 * SDK version and the escape host list. The config string, its parsed object, and the escape list
 * and its string are also kept in memory and filled lazily on first read. Writes and clears empty
 * those memory copies first, so the next read reloads from storage. init must be called before any
 * read or write, because every SPUtils call uses the stored context.
 */
package com.galrotor.component.sqhttpdns.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.data.HostIpInfo;
import com.galrotor.component.sqhttpdns.net.IUrlConstants;
import com.galrotor.component.sqhttpdns.utils.Logger;
import com.galrotor.component.sqhttpdns.utils.SPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 *  1、缓存服务配置信息
 *  2、缓存SDK版本信息
 *  3、缓存业务域名IP信息
 *  4、缓存逃生域名列表
 */
public class HttpDnsCacheManager {

    private static final String TAG = HttpDnsCacheManager.class.getSimpleName();
    private static volatile HttpDnsCacheManager INSTANCE = null;  // volatile、DCL双检索单例，规避指令重排和多线程访问

    private static final String SP_KEY_HTTP_DNS_SERVER_CONFIG = "server_config";
    /**
     * Each host gets its own key, e.g. "host_ip_prefix_" followed by the host name. clearAllHostIp
     * relies on this prefix to remove every host entry at once.
     */
    private static final String SP_KEY_HTTP_DNS_HOST_IP_PREFIX = "host_ip_prefix_";
    private static final String SP_KEY_SQU_SDK_VERSION = "squ_sdk_version";
    private static final String SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST = "escape_host_list";


    /**
     * Stored as the application context so the singleton does not hold on to an Activity.
     */
    private Context context;
    /**
     * The parsed form of dnsConfigString. Set back to null whenever the config is saved or
     * cleared.
     */
    private DnsConfigInfo dnsConfigInfo;
    private String dnsConfigString;
    /**
     * Becomes null after a clear. getEscapeHostList recreates it when that happens.
     */
    private List<String> escapeHostList = new ArrayList<>();
    private String escapeHostListString;


    private HttpDnsCacheManager() {}

    public static HttpDnsCacheManager getInstance() {
        if (null == INSTANCE) {
            synchronized (HttpDnsCacheManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new HttpDnsCacheManager();
                }
            }
        }
        return INSTANCE;
    }


    public void init(Context applicationContext) {
        this.context = applicationContext.getApplicationContext();
    }

    public void saveServerConfig(DnsConfigInfo dnsConfigInfo) {
        saveServerConfig(DnsConfigInfo.objectToString(dnsConfigInfo));
    }

    /**
     * The memory copies are dropped first, so the next getServerConfigObject re-reads and
     * re-parses the value just written.
     */
    public synchronized void saveServerConfig(String dnsConfigInfo) {
        clearServerConfigMemory();
        SPUtils.put(context, SP_KEY_HTTP_DNS_SERVER_CONFIG, dnsConfigInfo);
    }

    public String getServerConfigString() {
        // An empty memory copy counts as not loaded, so a stored empty value is read from storage
        // again on every call.
        if (TextUtils.isEmpty(dnsConfigString)) {
            dnsConfigString = (String) SPUtils.get(context, SP_KEY_HTTP_DNS_SERVER_CONFIG, "");
        }
        return dnsConfigString;
    }

    public DnsConfigInfo getServerConfigObject() {
        // If parsing returns null, for example when nothing is stored, the parse is attempted
        // again on the next call.
        if (null == dnsConfigInfo) {
            dnsConfigInfo = DnsConfigInfo.stringToObject(getServerConfigString());
        }
        return dnsConfigInfo;
    }

    public void clearServerConfig() {
        clearServerConfigMemory();
        SPUtils.remove(context, SP_KEY_HTTP_DNS_SERVER_CONFIG);
    }

    private void clearServerConfigMemory() {
        dnsConfigInfo = null;
        dnsConfigString = "";
    }



    /**
     * Returns "" when the host has no entry. Per-host data has no memory copy and is read from
     * storage on every call.
     */
    public String getHostIpInfoString(String hostName) {
        return (String) SPUtils.get(context, SP_KEY_HTTP_DNS_HOST_IP_PREFIX + hostName, "");
    }

    public HostIpInfo getHostIpInfoObject(String hostName) {
        return HostIpInfo.stringToObject(getHostIpInfoString(hostName));
    }

    public void saveHostIpInfo(String hostName, HostIpInfo hostIpInfo) {
        saveHostIpInfo(hostName, HostIpInfo.objectToString(hostIpInfo));
    }

    public synchronized void saveHostIpInfo(String hostName, String hostIpInfo) {
        Logger.i(TAG + "==> saveHostIpInfo(), 保存业务域名IP信息, host: " + hostName + ", info: " + hostIpInfo);
        SPUtils.put(context, SP_KEY_HTTP_DNS_HOST_IP_PREFIX + hostName, hostIpInfo);
    }




    public void saveEscapeHostList(List<String> escapeHostList) {
        Logger.i(TAG + "==> saveEscapeHostList(), 逃生域名列表: " + escapeHostList);
        // A null or empty list removes the stored list, after which reads fall back to
        // IUrlConstants.ESCAPE_HOST_ARRAY.
        if ((null == escapeHostList) || (escapeHostList.isEmpty())) {
            clearEscapeHostList();
            return;
        }
        // Example: ["a.com", "b.com"] is stored as "a.com,b.com". getEscapeHostList splits it back
        // on commas.
        saveEscapeHostList(String.join(",", escapeHostList));
    }

    public synchronized void saveEscapeHostList(String escapeHostListString) {
        Logger.i(TAG + "==> saveEscapeHostList(), 逃生域名列表字符串: " + escapeHostListString);
        if (TextUtils.isEmpty(escapeHostListString)) {
            clearEscapeHostList();
            return;
        }
        // Emptying memory here forces the next read to load the string just stored.
        clearEscapeHostMemory();

        SPUtils.put(context, SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST, escapeHostListString);
    }

    public List<String> getEscapeHostList() {
        // A non-empty memory list is returned as is. It is the same instance this cache holds, not
        // a copy.
        if ((null != escapeHostList) && (!escapeHostList.isEmpty())) {
            Logger.i(TAG + "==> getEscapeHostList(), 使用内存中缓存的逃生域名列表");
            return escapeHostList;
        }
        String escapeHosts = getEscapeHostListString();
        Logger.i(TAG + "==> getEscapeHostList(), 逃生域名列表字符串: " + escapeHosts);
        // getEscapeHostListString substitutes the built-in defaults for an empty stored value, so
        // null comes back only if those defaults also join to an empty string.
        if (TextUtils.isEmpty(escapeHosts)) {
            return null;
        }
        List<String> currentEscapeHosts = new ArrayList<>();
        // Example: " a.com , ,b.com" splits into three parts, and trimming plus dropping empty
        // parts gives [a.com, b.com].
        String[] hosts = escapeHosts.split(",");
        for (String host : hosts) {
            String trimHost = host.trim();
            if (!trimHost.isEmpty()) {
                currentEscapeHosts.add(trimHost);
            }
        }
        Logger.i(TAG + "==> getEscapeHostList(), 逃生域名列表集合: " + currentEscapeHosts);
        // clearEscapeHostMemory leaves the field null, so it is recreated here rather than
        // cleared.
        if (null == this.escapeHostList) {
            this.escapeHostList = new ArrayList<>();
        } else {
            this.escapeHostList.clear();
        }
        this.escapeHostList.addAll(currentEscapeHosts);
        return this.escapeHostList;
    }

    public String getEscapeHostListString() {
        // Lookup order is memory, then storage, then IUrlConstants.ESCAPE_HOST_ARRAY joined with
        // commas. The default is kept in memory only and is never written to storage.
        if (TextUtils.isEmpty(escapeHostListString)) {
            escapeHostListString = (String) SPUtils.get(context, SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST, "");
        }
        if (TextUtils.isEmpty(escapeHostListString)) {
            escapeHostListString = String.join(",", IUrlConstants.ESCAPE_HOST_ARRAY);
        }
        return escapeHostListString;
    }

    public void clearEscapeHostList() {
        clearEscapeHostMemory();
        SPUtils.remove(context, SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST);
    }

    private void clearEscapeHostMemory() {
        escapeHostListString = "";
        if (null != escapeHostList) {
            escapeHostList.clear();
            escapeHostList = null;
        }
    }



    public void saveSdkVersion(String sdkVersion) {
        SPUtils.put(context, SP_KEY_SQU_SDK_VERSION, sdkVersion);
    }

    public String getSdkVersion() {
        return (String) SPUtils.get(context, SP_KEY_SQU_SDK_VERSION, "");
    }


    /**
     * Stores every host in a JSON object whose values are serialized HostIpInfo strings. Each
     * entry gets the current time before it is saved.
     */
    public void saveBatchHostIp(JSONObject dataHostIpInfos) {
        Logger.i(TAG + "==> saveBatchHostIp(), 缓存批量获取的域名IP信息");
        if (null == dataHostIpInfos) {
            return;
        }
        // Every stored host entry is removed first, including hosts missing from this batch. A
        // null batch returns earlier and leaves the existing entries alone.
        clearAllHostIp();
        Iterator<String> hostIpInfoKeys = dataHostIpInfos.keys();
        while (hostIpInfoKeys.hasNext()) {
            try {
                // A failure on one key is logged and skipped, and the loop goes on with the
                // remaining keys.
                String host = hostIpInfoKeys.next();
                String hostIpInfoString = dataHostIpInfos.getString(host);
                HostIpInfo hostIpInfo = HostIpInfo.stringToObject(hostIpInfoString);
                if (null != hostIpInfo) {
                    long currentTime = System.currentTimeMillis();
                    // Stamps each entry with the time it was received, overwriting any time field
                    // parsed from the JSON.
                    hostIpInfo.setTime(currentTime);
                    saveHostIpInfo(host, hostIpInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG + "==> saveBatchHostIp(), 域名IP信息缓存异常：" + e.getMessage());
            }
        }
    }


    public void clearSdkVersion() {
        SPUtils.remove(context, SP_KEY_SQU_SDK_VERSION);
    }

    public void clearAll() {
        dnsConfigInfo = null;
        dnsConfigString = "";
        escapeHostListString = "";
        if (null != escapeHostList) {
            escapeHostList.clear();
            escapeHostList = null;
        }
        // Erases every stored key, the SDK version included. checkSDKVersion therefore saves the
        // version only after calling this.
        SPUtils.clearAll(context);   // 清理SP库中的所有数据
    }

    public void clearAllHostIp() {
        SPUtils.removeKeyByPrefix(context, SP_KEY_HTTP_DNS_HOST_IP_PREFIX);
    }

    public void clearEscapeListAndHostIp() {
        clearEscapeHostList();
        clearAllHostIp();
    }

}
