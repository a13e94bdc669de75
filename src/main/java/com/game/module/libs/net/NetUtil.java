/*
 * Reports whether the device's active network is connected, using the system ConnectivityManager.
 */
package com.game.module.libs.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtil {

    /**
     * @return true when the active network is connected
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service, the device counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
