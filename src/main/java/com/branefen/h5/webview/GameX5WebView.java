/*
 * Same game view as GameSystemWebView, built on the X5 engine classes: the same settings, the same
 * bridge, progress dismissal on page finish, and the file chooser through
 * GameSystemWebView.chooseFile. The X5 ValueCallback is its own type, so
 * evaluateJavascriptCallback wraps the platform callback it receives.
 */
package com.branefen.h5.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 内核的游戏 webview（X5 未就绪时 SDK 自行用系统内核）
 */
public class GameX5WebView extends WebView implements IWebViewImpl {

    /**
     * Holds the X5 ValueCallback type, not the platform one.
     */
    private ValueCallback<Uri[]> fileCallback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public GameX5WebView(final Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(new GameJsBridge(new GameJsApi(activity)), GameJsApi.TAG);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                GameWebViewManager.getInstance().dismissProgress();
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                fileCallback = callback;
                // Reuses the platform chooser intents; the picked uri must come back through this
                // view's onReceiveValue.
                GameSystemWebView.chooseFile(activity, params.isCaptureEnabled());
                return true;
            }
        });
    }

    @Override
    public void evaluateJavascript(String javascript) {
        evaluateJavascript(javascript, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void evaluateJavascriptCallback(String javascript, final android.webkit.ValueCallback valueCallback) {
        // A null callback stays null. Otherwise the X5 string result is forwarded to the platform
        // callback.
        evaluateJavascript(javascript, valueCallback == null ? null : new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(value);
            }
        });
    }

    /**
     * Hands the picked file's uri (null when none) to the page's file chooser callback.
     */
    @Override
    public void onReceiveValue(Object uri) {
        if (fileCallback != null) {
            // A null answer cancels the chooser. Clearing the field keeps a later result from
            // reaching the answered callback.
            fileCallback.onReceiveValue(uri == null ? null : new Uri[]{(Uri) uri});
            fileCallback = null;
        }
    }
}
