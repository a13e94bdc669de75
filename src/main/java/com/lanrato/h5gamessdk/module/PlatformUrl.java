package com.lanrato.h5gamessdk.module;

/**
 * Addresses of the platform, given by the caller of the SDK.
 */
public interface PlatformUrl {

    /**
     * @return the address of the activation and event reports
     */
    String firstReportUrlV2();
}
