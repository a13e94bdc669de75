package com.galrotor.component.sqhttpdns.data;

/**
 * IP 地址类型
 */
public enum IpType {
    IPV4,
    IPV6
}
