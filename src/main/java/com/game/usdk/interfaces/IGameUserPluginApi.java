/*
 * Contract a user plugin class meets: account calls such as init, login, logout, pay, the reports
 * and exit; optional extras such as gift codes, anti-addiction and web pages; and hooks that
 * mirror the activity callbacks GameUSDK passes on through GameUProxyUser.
 */
package com.game.usdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;

import java.util.HashMap;

/**
 * User plugin (a channel's sign-in and payment SDK), made by PluginFactory for type 1 and
 * reached through GameUProxyUser.
 */
public interface IGameUserPluginApi {

    void init(Context context, GameUInitListener listener);

    /**
     * @return whether the plugin provides the named function
     */
    boolean isSupportMethod(String name);

    /**
     * The result goes back through GameULoginListener, whose loginSuccess carries the signed-in
     * GameUser.
     */
    void login(Context context, GameULoginListener listener);

    void logout(Context context, GameULogoutListener listener);

    void pay(Context context, GameUOrder order, GameUPayListener listener);

    /**
     * Receives the role data that GameUSDK.reportData passes on, with dataType naming the event.
     */
    void reportData(GameUGameData data);

    void reportScene(String point);

    void exit(Context context, GameUExitListener listener);

    void postGiftCode(String code);

    void queryAntiAddiction(Context context, GameURealNameListener listener);

    void realNameRegister();

    void onCreate(Bundle savedInstanceState);

    /**
     * This form also receives the Activity, matching the arguments of GameUSDK.onCreate.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * The name is singular Permission, unlike the platform callback, and implementations must use
     * this exact name.
     */
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    boolean isFeatureSupported(int type);

    void performFeature(int feature, GameUGoPageListener listener);

    void openWebView(String viewName, GameUGoPageListener listener);

    /**
     * An event is named by a parent and child id pair plus a name, with optional extra key-value
     * text.
     */
    void reportEvent(int parentEventId, int childEventId, String eventName, HashMap<String, String> eventExtra);
}
