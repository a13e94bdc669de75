package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;

/**
 * Stand-in for the one-tap (carrier) login SDK, which cannot be had here. Init succeeds when given
 * an app id; pre-login (reading the SIM's phone number) always fails: this machine has no SIM.
 * Answers come at once, on the calling thread.
 */
public class OneKeyLoginManager {

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private static final int CODE_SUCCESS = 1022;
    private static final int CODE_FAILURE = 1023;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.getInitStatus(CODE_FAILURE, "{\"innerDesc\":\"appId is empty\"}");
        } else {
            listener.getInitStatus(CODE_SUCCESS, "{\"innerDesc\":\"init success\"}");
        }
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        listener.getPhoneInfoStatus(CODE_FAILURE, "{\"innerDesc\":\"no SIM card\"}");
    }
}
