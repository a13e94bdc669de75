package com.galrotor.component.sqhttpdns.net;

/**
 * HttpDns 服务地址与接口路径
 */
public interface IUrlConstants {

    /**
     * 内置的 HttpDns 服务地址，缓存中没有服务 IP 时使用（文档保留地址段 192.0.2.0/24）
     */
    String[] HTTP_DNS_SERVER_DEFAULT_IPS = {"192.0.2.10", "192.0.2.11"};

    /**
     * 内置的逃生域名：SDK 自己的接口域名
     */
    String[] ESCAPE_HOST_ARRAY = {"api.gamesdk.example"};

    /** 拉取配置 */
    String HTTP_DNS_CONFIG_PATH = "/httpdns/config";

    /** 批量解析域名，参数 host 为逗号分隔的域名 */
    String HTTP_DNS_RESOLVE_PATH = "/httpdns/resolve";
}
