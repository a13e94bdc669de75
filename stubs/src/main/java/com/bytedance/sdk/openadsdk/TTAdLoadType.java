package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad network SDK's load purpose: a cache fill or a load to show at once.
 */
public enum TTAdLoadType {
    PRELOAD, LOAD
}
