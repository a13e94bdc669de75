/*
 * A singleton proxy passes the SDK's user-related calls to one IGameUserPluginApi delegate. The
 * delegate comes either from initPlugin, which asks PluginFactory for plugin type 1, or from
 * setUserPlugin. Every interface method first runs checkUserPlugin. If a delegate is present the
 * call is forwarded unchanged; if not, the call is logged and dropped. Because of that, void calls
 * do nothing, and isFeatureSupported returns false. Callers test capabilities through isSupport,
 * not through the proxy's own isSupportMethod.
 */
package com.game.usdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.game.usdk.PluginFactory;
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

import java.util.HashMap;

/**
 * Users - sdkInstance 代理
 */
public class GameUProxyUser implements IGameUserPluginApi {
	/**
	 * Log tag for the error written by checkUserPlugin. It is public and not final, so other code
	 * may reassign it.
	 */
	public static String TAG = GameUProxyUser.class.getSimpleName();
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static GameUProxyUser instance = null;
	/**
	 * Stays null until initPlugin or setUserPlugin runs. Each forwarding method checks this field
	 * before every call.
	 */
	private IGameUserPluginApi userPlugin;

	private GameUProxyUser() {
	}

	/**
	 * The method is synchronized, so two threads making the first call at the same time still get
	 * one shared instance.
	 */
	public static synchronized GameUProxyUser getInstance() {
		if (instance == null) {
			instance = new GameUProxyUser();
		}

		return instance;
	}

	/**
	 * The value is stored without any check. Passing null turns every later forwarded call into a
	 * logged no-op.
	 */
	public void setUserPlugin(IGameUserPluginApi userPlugin) {
		this.userPlugin = userPlugin;
	}

	/**
	 * 判断是否有提供函数
	 *
	 * @return false : sdkInstance不支持这个功能
	 */
	public boolean isSupport(String func) {
		// With no delegate, every function counts as unsupported. Otherwise the answer is entirely
		// the delegate's.
		if (userPlugin == null) {
			return false;
		}

		return userPlugin.isSupportMethod(func);
	}

	/**
	 * 初始化
	 */
	public void initPlugin() {
		// 初始化sdkInstance（1 为用户插件类型）
		userPlugin = (IGameUserPluginApi) PluginFactory.getInstance().initPlugin(1);
		// Only logs when the factory returned null. This overwrites any delegate set earlier
		// through setUserPlugin.
		checkUserPlugin();
	}

	@Override
	public void init(Context context, GameUInitListener listener) {
		// Without a delegate, the listener is never invoked, and no result is reported to the
		// caller.
		if (checkUserPlugin()) {
			userPlugin.init(context, listener);
		}
	}

	/**
	 * 这个接口是 external 分发到 plugins
	 *
	 * @return 始终为 false
	 */
	@Override
	public boolean isSupportMethod(String name) {
		// 这个接口自身无效，判定由 isSupport 完成
		return false;
	}

	/**
	 * 检查 plugin
	 *
	 * @return false ：sdkInstance 无效
	 */
	private boolean checkUserPlugin() {
		// Runs on every forwarded call. A missing delegate therefore writes one error line per
		// call, not only once at initialisation.
		if (this.userPlugin == null) {
			Log.e(TAG, "initPlugin , Plugin is NULL,Don't support [User] Plugin,use DEFAULT");
			return false;
		}
		return true;
	}

	@Override
	public void login(Context context, GameULoginListener listener) {
		if (checkUserPlugin()) {
			userPlugin.login(context, listener);
		}
	}

	@Override
	public void logout(Context context, GameULogoutListener listener) {
		if (checkUserPlugin()) {
			userPlugin.logout(context, listener);
		}
	}

	@Override
	public void pay(Context context, GameUOrder order, GameUPayListener listener) {
		if (checkUserPlugin()) {
			userPlugin.pay(context, order, listener);
		}
	}

	@Override
	public void reportData(GameUGameData data) {
		if (checkUserPlugin()) {
			userPlugin.reportData(data);
		}
	}

	@Override
	public void reportScene(String point) {
		if (checkUserPlugin()) {
			userPlugin.reportScene(point);
		}
	}

	@Override
	public void exit(Context context, GameUExitListener listener) {
		if (checkUserPlugin()) {
			userPlugin.exit(context, listener);
		}
	}

	@Override
	public void postGiftCode(String code) {
		if (checkUserPlugin()) {
			userPlugin.postGiftCode(code);
		}
	}

	@Override
	public void queryAntiAddiction(Context context, GameURealNameListener listener) {
		if (checkUserPlugin()) {
			userPlugin.queryAntiAddiction(context, listener);
		}
	}

	@Override
	public void realNameRegister() {
		if (checkUserPlugin()) {
			userPlugin.realNameRegister();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (checkUserPlugin()) {
			// The one-argument variant maps onto the delegate's two-argument onCreate with a null
			// Activity.
			userPlugin.onCreate(null, savedInstanceState);
		}
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		if (checkUserPlugin()) {
			userPlugin.onCreate(activity, savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		if (checkUserPlugin()) {
			userPlugin.onStart();
		}
	}

	@Override
	public void onPause() {
		if (checkUserPlugin()) {
			userPlugin.onPause();
		}
	}

	@Override
	public void onResume() {
		if (checkUserPlugin()) {
			userPlugin.onResume();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (checkUserPlugin()) {
			userPlugin.onNewIntent(intent);
		}
	}

	@Override
	public void onStop() {
		if (checkUserPlugin()) {
			userPlugin.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if (checkUserPlugin()) {
			userPlugin.onDestroy();
		}
	}

	@Override
	public void onRestart() {
		if (checkUserPlugin()) {
			userPlugin.onRestart();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (checkUserPlugin()) {
			userPlugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (checkUserPlugin()) {
			userPlugin.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if (checkUserPlugin()) {
			userPlugin.onRequestPermissionResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean isFeatureSupported(int type) {
		// Returns the delegate's answer when one is present.
		if (checkUserPlugin()) {
			return userPlugin.isFeatureSupported(type);
		}
		// Reached only when there is no delegate, so every feature is reported as unsupported.
		return false;
	}

	@Override
	public void performFeature(int feature, GameUGoPageListener listener) {
		if (checkUserPlugin()) {
			userPlugin.performFeature(feature, listener);
		}
	}

	@Override
	public void openWebView(String viewName, GameUGoPageListener listener) {
		if (checkUserPlugin()) {
			userPlugin.openWebView(viewName, listener);
		}
	}

	@Override
	public void reportEvent(int parentEventId, int childEventId, String eventName, HashMap<String, String> eventExtra) {
		if (checkUserPlugin()) {
			// eventExtra is handed over as-is, so the delegate sees any later changes the caller
			// makes to that map.
			userPlugin.reportEvent(parentEventId, childEventId, eventName, eventExtra);
		}
	}
}
