package com.alipay.face.api;

/**
 * Stand-in for the face-verification device SDK's answer callback (com.alipay.face.api).
 */
public interface ZIMCallback {

    /**
     * @return true when the answer was handled
     */
    boolean response(ZIMResponse response);
}
