/*
 * Common contract over the system and X5 web views, so that GameWebViewManager can drive either
 * one. onReceiveValue takes the picked image Uri, or null, that ActivityResultManager delivers.
 */
package com.branefen.h5.webview;

import android.webkit.ValueCallback;

/**
 *
 * 系统webview和x5 webview 的封装类，内部桥接webview 的各种调用
 *
 * */
public interface IWebViewImpl {

    void clearCache(boolean includeDiskFiles);

    void loadUrl(String url);

    void evaluateJavascript(String javascript);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
                                    String encoding, String historyUrl);

    void clearHistory();

    void destroy();

    void stopLoading();

    void reload();

    void evaluateJavascriptCallback(String javascript, ValueCallback valueCallback);

    void onReceiveValue(Object uri);

}
