package com.alipay.face.api;

/**
 * Stand-in for the face-verification device SDK's answer (com.alipay.face.api): 1000 passed,
 * 1003 interrupted, 2006 failed, and the reason and device token that go with it.
 */
public class ZIMResponse {
    public int code;
    public String msg;
    public String reason;
    public String deviceToken;
}
