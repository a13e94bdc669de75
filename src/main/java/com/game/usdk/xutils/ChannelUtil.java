package com.game.usdk.xutils;

import android.content.Context;

import com.game.module.libs.utils.CommonUtils;

/**
 * 渠道工具
 */
public class ChannelUtil {
    /** 统一 SDK 配置文件（assets） */
    private static final String CONFIG_FILE = "gameu_config.properties";

    /**
     * 配置文件中的发行渠道（publishChannel），没有时为 ""。
     */
    public static String getChannel(Context context) {
        return CommonUtils.getpublishPlatformFromAssets(CONFIG_FILE, context);
    }
}
