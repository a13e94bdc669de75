/*
 * Holds the host app's game and device identifiers in a process-wide singleton. setConfigInfo
 * stores all seven at once, and NetworkManager reads them back through the getters as query
 * parameters of the config request, so they should be set before that request runs.
 */
package com.galrotor.component.sqhttpdns.manager;

/**
 * 接入方的游戏与设备信息，拉取 HttpDns 配置时作为请求参数
 */
public class HttpDnsConfigManager {

    private static volatile HttpDnsConfigManager INSTANCE = null;  // volatile、DCL双检索单例，规避指令重排和多线程访问

    private String fxGameId;
    private String gameId;
    private String subGameId;
    private String pid;
    private String sdkVersion;
    private String packageVersion;
    private String deviceCode;

    private HttpDnsConfigManager() {}

    public static HttpDnsConfigManager getInstance() {
        if (null == INSTANCE) {
            synchronized (HttpDnsConfigManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new HttpDnsConfigManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Each call replaces every field, so a null argument clears that value; there is no way to
     * update one field alone.
     */
    public void setConfigInfo(String fxGameId, String gameId, String subGameId, String pid,
                              String sdkVersion, String packageVersion, String deviceCode) {
        this.fxGameId = fxGameId;
        this.gameId = gameId;
        this.subGameId = subGameId;
        this.pid = pid;
        this.sdkVersion = sdkVersion;
        this.packageVersion = packageVersion;
        this.deviceCode = deviceCode;
    }

    public String getFxGameId() {
        return fxGameId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSubGameId() {
        return subGameId;
    }

    public String getPid() {
        return pid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public String getDeviceCode() {
        return deviceCode;
    }
}
