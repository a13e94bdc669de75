package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad network SDK's privacy controller: what the host lets the SDK use.
 */
public abstract class TTCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return true;
    }

    public boolean alist() {
        return true;
    }
}
