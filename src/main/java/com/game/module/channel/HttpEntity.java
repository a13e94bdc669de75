/*
 * Builds one JSON object at construction from the app, channel, SDK ids and current user, then
 * adds the caller's Bundle entries; toString renders it.
 */
package com.game.module.channel;

import android.content.Context;
import android.os.Bundle;

import com.game.module.libs.utils.CommonUtils;
import com.game.module.libs.utils.Logger;
import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.ChannelUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用信息：包名、版本、渠道、游戏参数与当前用户，加上调用方的参数
 */
public class HttpEntity {

    private final JSONObject json = new JSONObject();

    public HttpEntity(Context context, Bundle params) {
        try {
            GameUSDK sdk = GameUSDK.getInstance();
            GameUser user = sdk.getGameUser();
            json.put("package_name", CommonUtils.getPackageName(context));
            json.put("version_code", CommonUtils.getVersionCode(context));
            json.put("channel", ChannelUtil.getChannel(context));
            json.put("app_id", sdk.getAppId());
            json.put("platform_id", sdk.getPlatformId());
            json.put("child_game_id", sdk.getChildGameId());
            // No signed-in user gives an empty uid, so the uid key is always present.
            json.put("uid", user == null ? "" : user.getUid());
            if (params != null) {
                for (String key : params.keySet()) {
                    // Values become text, and a null value becomes "null"; since these go in last,
                    // a Bundle key such as uid overrides the fixed value above.
                    json.put(key, String.valueOf(params.get(key)));
                }
            }
        } catch (JSONException e) {
            // A JSONException ends filling early: keys already put stay, and later ones are
            // missing.
            Logger.e("HttpEntity: " + e.getMessage());
        }
    }

    /**
     * @return the facts as JSON text
     */
    @Override
    public String toString() {
        return json.toString();
    }
}
