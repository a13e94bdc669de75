/*
 * Reads the app's own version code through CommonUtils and its version name through
 * PackageManager.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.game.module.libs.utils.CommonUtils;

/**
 * 本地应用信息
 */
public class LocalUtil {

    /**
     * 应用版本号（versionCode），取不到时为 "0"。
     */
    public static String getPackageVersion(Context context) {
        return CommonUtils.getVersionCode(context);
    }

    /**
     * 应用版本名（versionName），取不到时为 ""。
     */
    public static String getPackageVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // PackageInfo.versionName can be null. Both that case and a failed package lookup end as
        // "".
        return versionName == null ? "" : versionName;
    }
}
