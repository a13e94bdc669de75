/*
 * Game WebView on the platform engine. It turns on JavaScript and DOM storage and exposes
 * GameJsApi to the page through GameJsBridge under GameJsApi.TAG. It closes GameWebViewManager's
 * progress when a page finishes loading. It answers HTML file inputs by opening the gallery or the
 * camera. The file flow has two steps: onShowFileChooser keeps the page's callback and starts an
 * activity for result, and onReceiveValue, called with the picked uri once the result is known,
 * answers and clears that callback. GameX5WebView reuses chooseFile.
 */
package com.branefen.h5.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branefen.h5.manager.ActivityResultManager;
import com.galrotor.component.sqfileprovider.SQFileProvider;
import com.game.module.libs.utils.Logger;

import java.io.File;

/**
 * 系统内核的游戏 webview
 */
public class GameSystemWebView extends WebView implements IWebViewImpl {

    /**
     * Pending file-chooser callback of the page, set when a chooser opens and cleared once it is
     * answered.
     */
    private ValueCallback<Uri[]> fileCallback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public GameSystemWebView(final Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Each view gets its own bridge and API bound to the hosting activity.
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
                // Replaces any earlier pending callback.
                fileCallback = callback;
                chooseFile(activity, params.isCaptureEnabled());
                // Returning true tells WebView the app will answer the callback, so the page waits
                // until onReceiveValue runs.
                return true;
            }
        });
    }

    /**
     * Opens the gallery (request 100) or, with capture, the camera (request 101) writing to a file
     * whose path ActivityResultManager keeps.
     */
    static void chooseFile(Activity activity, boolean capture) {
        Logger.i("openFileChooser, capture:" + capture);
        if (capture) {
            // The timestamp in the name gives each capture its own file in the cache dir. Its path
            // is stored so that the code handling the camera result can find the photo.
            File file = new File(activity.getCacheDir(), "game_pic_" + System.currentTimeMillis() + ".jpg");
            ActivityResultManager.getInstance().setTakePicUri(file.getAbsolutePath());
            // Builds a content uri for the authority "<package>.sqfileprovider", so the camera app
            // gets a uri instead of a raw file path.
            Uri uri = SQFileProvider.getUriForFile(activity, activity.getPackageName() + ".sqfileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // These flags let the camera app write the photo to the uri and read it.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, 101);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 100);
        }
    }

    @Override
    public void evaluateJavascript(String javascript) {
        evaluateJavascript(javascript, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void evaluateJavascriptCallback(String javascript, ValueCallback valueCallback) {
        // Unchecked cast: the raw callback is taken to accept the String that evaluateJavascript
        // delivers.
        evaluateJavascript(javascript, (ValueCallback<String>) valueCallback);
    }

    /**
     * Hands the picked file's uri (null when none) to the page's file chooser callback.
     */
    @Override
    public void onReceiveValue(Object uri) {
        if (fileCallback != null) {
            // Wraps the single uri in the array WebView expects. A null answer cancels the
            // chooser, so the page's input can be used again. Clearing the field keeps a later
            // result from reaching a callback that was already answered.
            fileCallback.onReceiveValue(uri == null ? null : new Uri[]{(Uri) uri});
            fileCallback = null;
        }
    }
}
