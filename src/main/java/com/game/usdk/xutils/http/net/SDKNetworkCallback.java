package com.game.usdk.xutils.http.net;

/**
 * SDKNetworkApi 请求的结果。
 */
public interface SDKNetworkCallback {

    /** 信封 code 为 1：result 是 data 的 JSON 文本 */
    void onSuccess(int code, String message, String result);

    /** 服务器答复了另一个 code */
    void onError(int code, String message, String result);

    /** 没有可用的答复 */
    void onNetError(String msg);
}
