/*
 * Returns the publish channel read through CommonUtils from the assets config file named by
 * GameUSDK.CONFIG_FILE.
 */
package com.game.usdk.xutils;

import android.content.Context;

import com.game.module.libs.utils.CommonUtils;
import com.game.usdk.GameUSDK;

/**
 * 渠道工具
 */
public class ChannelUtil {
    /**
     * 配置文件中的发行渠道（publishChannel），没有时为 ""。
     */
    public static String getChannel(Context context) {
        return CommonUtils.getPublishPlatformFromAssets(GameUSDK.CONFIG_FILE, context);
    }
}
