package com.branefen.h5.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.game.module.libs.utils.Logger;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * The page's door to GameJsApi, added to the game web view under the name GameJsApi.TAG. A page
 * cannot hand a JSONObject over the bridge, so it calls {@code JsApi.call("sdkToast", '{"msg":"hi"}')}
 * with the API method's name and its JSON text.
 */
public class GameJsBridge {

    private final GameJsApi api;

    public GameJsBridge(GameJsApi api) {
        this.api = api;
    }

    /**
     * Calls the GameJsApi method of that name with the JSON text parsed (setTransparent takes JSON
     * "true" / "false").
     *
     * @return the method's answer as text, or null
     */
    @JavascriptInterface
    public String call(String method, String json) {
        for (Method m : GameJsApi.class.getMethods()) {
            if (!m.getName().equals(method) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            try {
                Object arg = m.getParameterTypes()[0] == boolean.class ? Boolean.parseBoolean(json)
                        : new JSONObject(TextUtils.isEmpty(json) ? "{}" : json);
                Object result = m.invoke(api, arg);
                return result == null ? null : result.toString();
            } catch (Exception e) {
                Logger.e("JsApi." + method + " failed: " + e);
                return null;
            }
        }
        Logger.w("JsApi has no method " + method);
        return null;
    }
}
