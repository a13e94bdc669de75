package com.chuanglan.shanyan_sdk.listener;

/**
 * Stand-in (see OneKeyLoginManager): answer of the one-tap login SDK's init.
 */
public interface InitListener {
    void getInitStatus(int code, String result);
}
