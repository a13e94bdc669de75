/*
 * Shows the page from the "url" extra in the WebView of layout "activity_game_sq_webview", under
 * an SQToolbar titled from the "title" extra. The layout and both view ids are looked up by name
 * at runtime, so they must exist in the app package under these exact names. Back moves through
 * the page history before closing; close always finishes.
 */
package com.branefen.h5.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.module.libs.utils.Logger;
import com.lanrato.h5gamessdk.view.SQToolbar;

/**
 * 网页页面：SQToolbar 标题栏（返回：网页后退或关闭；关闭：关闭页面）下的 WebView。
 * Extras: url, title.
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_game_sq_webview", "layout", getPackageName()));
        SQToolbar toolbar = findViewById(getResources().getIdentifier("game_sq_webview_toolbar", "id", getPackageName()));
        webView = findViewById(getResources().getIdentifier("game_sq_webview", "id", getPackageName()));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());

        String title = getIntent().getStringExtra("title");
        // A missing title extra shows as an empty title.
        toolbar.setTitle(title == null ? "" : title);
        toolbar.setNavigationListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the page history first and finishes only when there is no
                // earlier page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        toolbar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        Logger.i("WebViewActivity load url: " + url);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy() so the WebView is released while the activity still
        // exists.
        webView.destroy();
        super.onDestroy();
    }
}
