/*
 * Holds the current game web view and routes calls to it through IWebViewImpl, so callers need not
 * know which engine backs it. getWebView must run first: it picks GameX5WebView or
 * GameSystemWebView by the isX5Init flag, records the flag and the activity, and stores the view
 * as the wrapper. Every delegating method except onReceiveValue uses the wrapper without a null
 * check, so calling one before getWebView throws NullPointerException. The class also owns a
 * progress dialog, which is reused across calls for the same activity.
 */
package com.branefen.h5.webview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.game.module.libs.utils.Logger;
import com.game.module.libs.views.ProgressHUD;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

/**
 *
 * 1） 区分x5 跟 系统内核得到webview容器的实现类
 *
 *
 * */
public class GameWebViewManager {
    /**
     * Created lazily on the first call to getInstance.
     */
    private static GameWebViewManager instance;


    private ViewGroup mWebView;
    private IWebViewImpl webViewImpl;
    private Activity mActivity;
    private Dialog mProgressHUD;

    private GameWebViewManager() {

    }

    public boolean isX5Init() {
        return isX5Init;
    }

    public static GameWebViewManager getInstance() {
        if (instance == null) {
            instance = new GameWebViewManager();
        }
        return instance;
    }

    //获取封装类
    public IWebViewImpl getWebViewImpl() {
        // When the wrapper field is empty, falls back to casting the stored view. Returns null if
        // no view has been created yet.
        if (webViewImpl == null) {
            if(mWebView!=null) {
                webViewImpl = (IWebViewImpl) mWebView;
            }

        }
        return webViewImpl;
    }

    /**
     * Set only by getWebView and false until then. ActivityResultManager logs this value.
     */
    private boolean isX5Init = false;

    /**
     * Each call builds a new view and replaces both the previous view and its wrapper. Both view
     * classes must implement IWebViewImpl, or the cast below throws ClassCastException.
     */
    public ViewGroup getWebView(Activity activity, boolean isX5Init) {
        this.isX5Init = isX5Init;
        mActivity = activity;
        Logger.i("start getWebView, isX5Init:" + isX5Init);
        if (isX5Init) {
            mWebView = new GameX5WebView(activity, null);
            Logger.i("getWebView => GameX5WebView");

            //处理三方cookie的支持
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only the X5 view gets third-party cookies enabled, and only on Android 5.0 and
                // later.
                CookieManager.getInstance().setAcceptThirdPartyCookies((WebView) mWebView, true);
            }
        } else {
            mWebView = new GameSystemWebView(activity, null);
            Logger.i("getWebView => GameSystemWebView");
        }
        webViewImpl = (IWebViewImpl) mWebView;
        return mWebView;
    }


    /**
     * The dialog is rebuilt when none exists or when it belongs to a different activity. It is
     * shown only if not already showing, so repeated calls leave a single dialog on screen.
     */
    public void showProgress(final Activity mActivity) {
        if (mActivity == null) return;
        Logger.i("start show progress ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressHUD == null || mProgressHUD.getOwnerActivity() != mActivity) {
                    mProgressHUD = new ProgressHUD(mActivity);
                    mProgressHUD.setOwnerActivity(mActivity);
                }
                if (!mProgressHUD.isShowing()) {
                    mProgressHUD.show();
                }
            }
        });
    }

    public void dismissProgress() {
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
    }

    public void loadUrl(final String gameInURL) {

        Logger.i("gameView will load url: " + gameInURL);
        getWebViewImpl().loadUrl(gameInURL);
    }

    public void callJsBack(final ValueCallback valueCallback) {
        Logger.i("gameView call callJsBack()");
        // Runs onBack on the page's COK_SdkJsBridge object and passes the script's result to
        // valueCallback.
        getWebViewImpl().evaluateJavascriptCallback("window['COK_SdkJsBridge'].onBack()", valueCallback);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
                             String encoding, String historyUrl) {
        getWebViewImpl().loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void clearHistory() {
        getWebViewImpl().clearHistory();
    }

    public void destroy() {
        getWebViewImpl().destroy();
    }

    public void clearCache(boolean includeDiskFiles) {
        getWebViewImpl().clearCache(includeDiskFiles);
    }

    public void stopLoading() {
        getWebViewImpl().stopLoading();
    }

    public void reload() {
        getWebViewImpl().reload();
    }

    public void evaluateJS(String javascript) {
        getWebViewImpl().evaluateJavascript(javascript);
    }


    /**
     * The only delegating method that tolerates a missing wrapper; if no view exists yet, the
     * value is dropped.
     */
    public void onReceiveValue(Object value) {
        if(getWebViewImpl()!=null) {
            getWebViewImpl().onReceiveValue(value);
        }
    }
}
