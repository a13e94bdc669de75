package com.game.usdk.plugin.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.game.module.libs.utils.CommonUtils;
import com.game.usdk.interfaces.IGameUserPluginApi;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a distribution channel's sign-in SDK (the user plugin, type 1 in
 * gameu_config.properties). Init succeeds, login answers a guest user (uid from the device's
 * union id, a fresh token), logout succeeds and pay always answers payFail: no billing is
 * reachable here, so nothing is ever paid. It has no exit screen of its own, so "exit" is not
 * listed as supported and the SDK confirms leaving with ExitDialog. Everything else is logged.
 */
public class ChannelUserPlugin implements IGameUserPluginApi {
    private static final String TAG = "ChannelUserPlugin";
    /**
     * payFail code: the order was not paid.
     */
    public static final int CODE_UNPAID = -1;
    private static final List<String> SUPPORTED = Arrays.asList("init", "login", "logout", "pay");

    @Override
    public void init(Context context, GameUInitListener listener) {
        listener.initSuccess();
    }

    @Override
    public boolean isSupportMethod(String name) {
        return SUPPORTED.contains(name);
    }

    @Override
    public void login(Context context, GameULoginListener listener) {
        String token = UUID.randomUUID().toString().replace("-", "");
        listener.loginSuccess(new GameUser(CommonUtils.getUnionDeviceId(context), token));
    }

    @Override
    public void logout(Context context, GameULogoutListener listener) {
        listener.logoutSuccess();
    }

    @Override
    public void pay(Context context, GameUOrder order, GameUPayListener listener) {
        Log.i(TAG, "pay " + order.getCpOrderId() + ": unpaid");
        listener.payFail(CODE_UNPAID, "unpaid");
    }

    @Override
    public void exit(Context context, GameUExitListener listener) {
        listener.onExit();
    }

    private static void log(String msg) {
        Log.i(TAG, msg);
    }

    @Override
    public void reportData(GameUGameData data) {
        log("reportData " + data.getDataType() + " role " + data.getRoleId());
    }

    @Override
    public void reportScene(String point) {
        log("reportScene " + point);
    }

    @Override
    public void postGiftCode(String code) {
        log("postGiftCode " + code);
    }

    @Override
    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
        log("queryAntiAddiction");
    }

    @Override
    public void realNameRegister() {
        log("realNameRegister");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate");
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        log("onCreate " + activity);
    }

    @Override
    public void onStart() {
        log("onStart");
    }

    @Override
    public void onPause() {
        log("onPause");
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void onNewIntent(Intent intent) {
        log("onNewIntent " + intent);
    }

    @Override
    public void onStop() {
        log("onStop");
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
    }

    @Override
    public void onRestart() {
        log("onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged " + newConfig);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionResult " + requestCode);
    }

    @Override
    public boolean isFeatureSupported(int type) {
        return false;
    }

    @Override
    public void performFeature(int feature, GameUGoPageListener listener) {
        log("performFeature " + feature);
    }

    @Override
    public void openWebView(String viewName, GameUGoPageListener listener) {
        log("openWebView " + viewName);
    }

    @Override
    public void reportEvent(int parentEventId, int childEventId, String eventName, HashMap<String, String> eventExtra) {
        log("reportEvent " + eventName);
    }
}
