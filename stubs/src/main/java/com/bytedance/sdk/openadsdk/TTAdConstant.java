package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad network SDK's constants.
 */
public interface TTAdConstant {
    /** Where in the game an ad is shown. */
    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
