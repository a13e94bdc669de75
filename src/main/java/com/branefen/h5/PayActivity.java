/*
 * Opens the payment URL from the "data" extra in a WebView built in code and finishes at once when
 * that extra is missing or empty. With isHidden the view stays INVISIBLE but still loads and runs
 * the page. The WebView is destroyed in onDestroy.
 */
package com.branefen.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.module.libs.utils.Logger;

/**
 * 支付页面：在 WebView 中打开支付地址。
 * Extras: data (the pay page's URL), isHidden (the page works unseen).
 */
public class PayActivity extends Activity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("data");
        boolean isHidden = getIntent().getBooleanExtra("isHidden", false);
        Logger.i("PayActivity url:" + url + " isHidden:" + isHidden);
        // Finishing here happens before any WebView exists, which is why onDestroy checks webView
        // for null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of passing links to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        if (isHidden) {
            // INVISIBLE keeps the view in the layout, so the page loads and its scripts run while
            // nothing is shown.
            webView.setVisibility(View.INVISIBLE);
        }
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
