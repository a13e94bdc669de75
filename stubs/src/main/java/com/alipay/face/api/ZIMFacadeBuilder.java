package com.alipay.face.api;

import android.content.Context;

/**
 * Stand-in for the face-verification device SDK's builder (com.alipay.face.api): makes the
 * {@link ZIMFacade} stand-in.
 */
public class ZIMFacadeBuilder {

    public static ZIMFacade create(Context context) {
        return new ZIMFacade();
    }
}
