/*
 * Singleton that reads the one-tap login app id from manifest meta-data, starts OneTapLogin with
 * it, and runs the SDK's pre-login. For both stages it reports start, success or failure to one
 * ThirdLoginCallBack. setThirdLoginCallBack replaces that callback, and null installs the no-op
 * adapter, so callBack is never null. init and preLogin each take the callback that is current at
 * call time. Installing another one later does not redirect an answer that is still pending.
 */
package com.lanrato.gamessdk.modules.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.branefen.baselibs.utils.Logger;
import com.onetap.login.OneTapLogin;

/**
 * Drives the one-tap (carrier) login SDK and tells the callback how its init and pre-login went.
 */
public class ThirdLoginManager {

    /**
     * Manifest meta-data key of the app id. A numeric manifest value arrives as a number, so the
     * raw object is turned into text with String.valueOf.
     */
    private static final String KEY_APP_ID = "SQ_ONETAP_APP_ID";

    /**
     * volatile together with the second null check inside the lock means at most one instance is
     * built when threads race.
     */
    private static volatile ThirdLoginManager instance;

    private ThirdLoginCallBack callBack = new ThirdLoginCallBackAdapter();

    private ThirdLoginManager() {
    }

    public static ThirdLoginManager getInstance() {
        if (instance == null) {
            synchronized (ThirdLoginManager.class) {
                if (instance == null) {
                    instance = new ThirdLoginManager();
                }
            }
        }
        return instance;
    }

    public void setThirdLoginCallBack(ThirdLoginCallBack callBack) {
        this.callBack = callBack == null ? new ThirdLoginCallBackAdapter() : callBack;
    }

    /**
     * Starts the SDK with the app id of the manifest.
     */
    public void init(Context context) {
        // Captured once so the asynchronous answer reaches the callback set when init was called.
        final ThirdLoginCallBack cb = callBack;
        cb.onInitStart();
        // Stays "" when the key is absent or the package lookup fails. The SDK is still started
        // with that value and reports its own result through the lambda.
        String appId = "";
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(KEY_APP_ID) != null) {
                appId = String.valueOf(metaData.get(KEY_APP_ID));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("one-tap login app id not found");
        }
        // The application context is handed over, so the SDK, which may hold it, does not keep the
        // caller's activity alive.
        OneTapLogin.getInstance().init(context.getApplicationContext(), appId, (code, result) -> {
            if (code == OneTapLogin.CODE_SUCCESS) {
                cb.onInitSuccess();
            } else {
                cb.onInitFailure(code, result);
            }
        });
    }

    /**
     * Asks the SDK to prepare the phone number of the SIM.
     */
    public void preLogin() {
        // Captured for the same reason as in init.
        final ThirdLoginCallBack cb = callBack;
        cb.onPreloginStart();
        OneTapLogin.getInstance().preLogin((code, result) -> {
            if (code == OneTapLogin.CODE_SUCCESS) {
                cb.onPreloginSuccess();
            } else {
                cb.onPreloginFailure(code, result);
            }
        });
    }

    public interface ThirdLoginCallBack {
        void onInitStart();

        void onInitSuccess();

        void onInitFailure(int code, String msg);

        void onPreloginStart();

        void onPreloginSuccess();

        void onPreloginFailure(int code, String errMsg);
    }

    /**
     * A callback that does nothing; override what is needed.
     */
    public static class ThirdLoginCallBackAdapter implements ThirdLoginCallBack {
        @Override
        public void onInitStart() {
        }

        @Override
        public void onInitSuccess() {
        }

        @Override
        public void onInitFailure(int code, String msg) {
        }

        @Override
        public void onPreloginStart() {
        }

        @Override
        public void onPreloginSuccess() {
        }

        @Override
        public void onPreloginFailure(int code, String errMsg) {
        }
    }
}
