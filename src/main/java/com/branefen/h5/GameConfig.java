/*
 * Builds the URL that opens the game page. The base comes from the "game_url" key of the usdk
 * config. The query is built from the current login, the SDK ids, two values saved in app prefs,
 * and the caller's extra params. LinkedHashMap keeps the params in insertion order. An extra whose
 * key is already used replaces that value but keeps the position of the earlier entry.
 */
package com.branefen.h5;

import android.content.Context;
import android.text.TextUtils;

import com.game.module.libs.utils.ApplicationPrefUtils;
import com.game.module.libs.utils.Logger;
import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 游戏地址配置
 */
public class GameConfig {

    /**
     * The game URL: game_url of the usdk config with the login, the game ids, the page's own synced
     * token and account, and the extra parameters, URL-encoded.
     */
    public static String getGameInURL(Context context, Map<String, String> extra) {
        GameUSDK sdk = GameUSDK.getInstance();
        GameUser user = sdk.getGameUser();
        Map<String, String> params = new LinkedHashMap<>();
        // With no logged-in user, uid and token are still sent, as empty values.
        params.put("uid", user == null ? "" : user.getUid());
        params.put("token", user == null ? "" : user.getToken());
        params.put("app_id", String.valueOf(sdk.getAppId()));
        params.put("platform_id", String.valueOf(sdk.getPlatformId()));
        params.put("child_game_id", String.valueOf(sdk.getChildGameId()));
        String gameToken = ApplicationPrefUtils.getString(context, ApplicationPrefUtils.APP_DATA, "token", "");
        // game_token and account are added only when the saved pref is non-empty.
        if (!TextUtils.isEmpty(gameToken)) {
            params.put("game_token", gameToken);
        }
        String account = ApplicationPrefUtils.getString(context, ApplicationPrefUtils.APP_DATA, "account", "");
        if (!TextUtils.isEmpty(account)) {
            params.put("account", account);
        }
        if (extra != null) {
            params.putAll(extra);
        }
        String url = sdk.getConfig("game_url");
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            sep = '&';
        }
        Logger.i("getGameInURL: " + sb);
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // A null becomes an empty string. Form encoding turns a space into '+'. UTF-8 is
            // always supported, so the catch branch is not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
