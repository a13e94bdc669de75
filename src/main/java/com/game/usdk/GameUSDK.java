/*
 * Keeps one process-wide instance whose settings come from a properties file in assets, loaded on
 * the first onCreate or init and never reloaded; only then does GameUProxyUser get its plugin.
 * login, pay, the reports and the lifecycle calls do not load settings themselves. The id getters
 * and getGameChannel read those settings and return empty text before loading. The current user
 * and the switch-account listener are plain fields that callers set and read; HttpEntity reads the
 * user and ids when it builds its JSON.
 */
package com.game.usdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.branefen.h5.ExitDialog;
import com.branefen.h5.GameActivity;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameChannel;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.game.usdk.plugin.GameUProxyUser;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Unified SDK entry point. It reads the usdk settings file and makes the user plugin it names once,
 * when an activity first reaches it, and forwards sign-in, payment, data reports and the activity
 * lifecycle to the user plugin through GameUProxyUser.
 */
public class GameUSDK {
    /**
     * Settings file in assets.
     */
    public static final String CONFIG_FILE = "gameu_config.properties";
    private static GameUSDK instance;
    /**
     * Null until loadConfig runs; after that it is never null, even when the file could not be
     * read.
     */
    private Properties config;
    private GameUser gameUser;
    private GameUSwitchAccountListener switchAccountListener;

    private GameUSDK() {
    }

    public static synchronized GameUSDK getInstance() {
        if (instance == null) {
            instance = new GameUSDK();
        }
        return instance;
    }

    /**
     * The synchronized null check makes later calls return at once, so the file is read and
     * initPlugin runs once per process, whichever of onCreate and init comes first.
     */
    private synchronized void loadConfig(Context context) {
        if (config != null) {
            return;
        }
        Properties props = new Properties();
        // Read as UTF-8 so settings with non-ASCII text load correctly; Properties.load on a raw
        // stream would use ISO-8859-1.
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (Exception e) {
            LoggerU.e("cannot read " + CONFIG_FILE + ": " + e);
        }
        // Assigned before initPlugin runs, so any getConfig call made during plugin setup already
        // sees the loaded settings.
        config = props;
        GameUProxyUser.getInstance().initPlugin();
    }

    /**
     * @return the setting's value, "" when it is absent or no activity has reached the SDK yet
     */
    public String getConfig(String key) {
        // Read into a local once so the null check and the lookup use the same object; trim turns
        // " abc " into "abc".
        Properties props = config;
        return props == null ? "" : props.getProperty(key, "").trim();
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        loadConfig(activity);
        GameUProxyUser.getInstance().onCreate(activity, savedInstanceState);
    }

    /**
     * Initialises the user plugin named in the settings file.
     */
    public void init(Activity activity, GameUInitListener listener) {
        loadConfig(activity);
        GameUProxyUser.getInstance().init(activity, listener);
    }

    public void login(Context context, GameULoginListener listener) {
        GameUProxyUser.getInstance().login(context, listener);
    }

    public void logout(Context context, GameULogoutListener listener) {
        GameUProxyUser.getInstance().logout(context, listener);
    }

    /**
     * The plugin's own exit when it has one, else ExitDialog confirms leaving the game.
     */
    public void exit(Context context, GameUExitListener listener) {
        // isSupport("exit") picks the path: with it, the listener goes to the plugin; without it,
        // ExitDialog is shown and the listener is not called. On that path the context must be an
        // Activity, or the cast throws ClassCastException.
        if (GameUProxyUser.getInstance().isSupport("exit")) {
            GameUProxyUser.getInstance().exit(context, listener);
        } else {
            new ExitDialog((Activity) context).show();
        }
    }

    public void reportData(GameUGameData data) {
        GameUProxyUser.getInstance().reportData(data);
    }

    public void pay(Context context, GameUOrder order, GameUPayListener listener) {
        GameUProxyUser.getInstance().pay(context, order, listener);
    }

    /**
     * Only writes the flag to the log; no field keeps it.
     */
    public void setFromH5(boolean fromH5) {
        LoggerU.i("fromH5: " + fromH5);
    }

    public void setSwitchAccountListener(GameUSwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    public GameUSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    /**
     * Stored as given, null included; HttpEntity turns a null user into an empty uid.
     */
    public void setGameUser(GameUser user) {
        gameUser = user;
    }

    public GameUser getGameUser() {
        return gameUser;
    }

    /**
     * These three id getters return empty text, never null, when the key is absent or the settings
     * are not yet loaded.
     */
    public String getAppId() {
        return getConfig("app_id");
    }

    public String getPlatformId() {
        return getConfig("platform_id");
    }

    public String getChildGameId() {
        return getConfig("child_game_id");
    }

    /**
     * @return the channel ids and referral parameters of the settings file
     */
    public GameChannel getGameChannel() {
        // A new object on each call, so changing its fields affects neither the settings nor later
        // calls.
        GameChannel channel = new GameChannel();
        channel.c_game_id = getConfig("c_game_id");
        channel.fx_c_game_id = getConfig("fx_c_game_id");
        channel.referer = getConfig("referer");
        channel.referer_param = getConfig("referer_param");
        channel.ad_param = getConfig("ad_param");
        return channel;
    }

    /**
     * Opens a page the game asks for in WebViewActivity, through GameActivity.sqLoadUrl.
     */
    public void openWebView(String url) {
        LoggerU.i("openWebView: " + url);
        // GameActivity's current instance is both the receiver and the first argument, with an
        // empty string and null as the last two.
        GameActivity.getInstance().sqLoadUrl(GameActivity.getInstance(), url, "", null);
    }

    /**
     * The lifecycle methods below only forward to GameUProxyUser; of the activity callbacks, only
     * onCreate loads the settings.
     */
    public void onStart() {
        GameUProxyUser.getInstance().onStart();
    }

    public void onRestart() {
        GameUProxyUser.getInstance().onRestart();
    }

    public void onResume() {
        GameUProxyUser.getInstance().onResume();
    }

    public void onPause() {
        GameUProxyUser.getInstance().onPause();
    }

    public void onStop() {
        GameUProxyUser.getInstance().onStop();
    }

    public void onDestroy() {
        GameUProxyUser.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        GameUProxyUser.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameUProxyUser.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The plural platform name maps to the singular onRequestPermissionResult on the proxy.
        GameUProxyUser.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        GameUProxyUser.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * No plugin brings its own classes or resources: the activity's own are handed back.
     */
    public ClassLoader getClassLoader(ClassLoader classLoader) {
        return classLoader;
    }

    public Resources getResources(Resources resources) {
        return resources;
    }

    public AssetManager getAssets(AssetManager assets) {
        return assets;
    }

    /**
     * Only logs the launching activity's class and the intent; the intent is not changed.
     */
    public void beforeStartActivity(Activity activity, Intent intent) {
        LoggerU.d("startActivity from " + activity.getClass().getSimpleName() + ": " + intent);
    }
}
