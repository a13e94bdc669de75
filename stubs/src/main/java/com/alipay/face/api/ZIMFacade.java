package com.alipay.face.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the face-verification device SDK (com.alipay.face.api), which cannot be had here.
 * The real SDK films the user's face and checks it against the certify id; this machine has no
 * camera check, so {@link #verify} never sees a face and answers code 2006 (failed).
 */
public class ZIMFacade {

    /** The SDK's answer for a verification that did not pass. */
    static final int CODE_FAILED = 2006;

    ZIMFacade() {
    }

    /**
     * Loads the SDK. The stand-in has nothing to load.
     */
    public static void install(Context context) {
    }

    /**
     * The device facts the verification service asks for, as JSON.
     */
    public static String getMetaInfos(Context context) {
        JSONObject meta = new JSONObject();
        try {
            meta.put("deviceType", "android");
            meta.put("deviceModel", Build.MODEL);
            meta.put("osVersion", Build.VERSION.RELEASE);
            meta.put("appName", context.getPackageName());
            meta.put("appVersion", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            // the facts gathered so far are still given
        }
        return meta.toString();
    }

    /**
     * Verifies the face for a certify id; the answer comes later on the main thread.
     */
    public void verify(String certifyId, boolean useMsgBox, ZIMCallback callback) {
        ZIMResponse response = new ZIMResponse();
        response.code = CODE_FAILED;
        response.msg = "verify failed";
        response.reason = "no face seen for certifyId " + certifyId;
        response.deviceToken = "";
        new Handler(Looper.getMainLooper()).post(() -> callback.response(response));
    }
}
