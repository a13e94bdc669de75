package com.chuanglan.shanyan_sdk.listener;

/**
 * Stand-in (see OneKeyLoginManager): answer of the one-tap login SDK's pre-login.
 */
public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
