package com.onetap.login;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the one-tap (carrier) login SDK, which cannot be had here. Init succeeds when given
 * an app id; pre-login (reading the SIM's phone number) always fails: this machine has no SIM.
 * Answers come at once, on the calling thread.
 */
public class OneTapLogin {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NO_APP_ID = 1;
    public static final int CODE_NO_SIM = 2;

    private static final OneTapLogin INSTANCE = new OneTapLogin();

    /** Answer of init and pre-login. */
    public interface Callback {
        void onResult(int code, String result);
    }

    private OneTapLogin() {
    }

    public static OneTapLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, Callback callback) {
        if (TextUtils.isEmpty(appId)) {
            callback.onResult(CODE_NO_APP_ID, "app id is empty");
        } else {
            callback.onResult(CODE_SUCCESS, "init success");
        }
    }

    public void preLogin(Callback callback) {
        callback.onResult(CODE_NO_SIM, "no SIM card");
    }
}
