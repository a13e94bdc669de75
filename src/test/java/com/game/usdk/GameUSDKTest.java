/*
 * Checks that GameUSDK builds its user plugin from configuration and passes calls on through the
 * GameUProxyUser singleton. Each test clears the SDK's config and the proxy's plugin by
 * reflection, so a plugin is made afresh. recordPlugin then wraps a real ChannelUserPlugin in a
 * dynamic proxy that logs each call's name and arguments before passing the call on. Listener
 * callbacks land in heard and users, so the assertions compare what the plugin received with what
 * the game heard, in order.
 */
package com.game.usdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.interfaces.IGameUserPluginApi;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.game.usdk.plugin.GameUProxyUser;
import com.game.usdk.plugin.channel.ChannelUserPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class GameUSDKTest {
    /**
     * The SDK is a process-wide singleton, so state left by one test survives into the next unless
     * setUp clears it.
     */
    private final GameUSDK sdk = GameUSDK.getInstance();
    /**
     * Listener events in arrival order, compared as a whole list.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Names of plugin methods in call order; it fills only after recordPlugin installs the proxy,
     * so calls made before that are absent.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Arguments per method name; a later call with the same name replaces the earlier entry, and
     * methods without parameters store null.
     */
    private final Map<String, Object[]> args = new HashMap<>();
    private final List<GameUser> users = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // With config cleared, the next onCreate or init loads it again and chooses a plugin anew.
        field(GameUSDK.class, "config").set(sdk, null);
        GameUProxyUser.getInstance().setUserPlugin(null);
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private final GameUInitListener initListener = new GameUInitListener() {
        public void initSuccess() { heard.add("initSuccess"); }
        public void initFail(int code, String msg) { heard.add("initFail"); }
    };
    private final GameULoginListener loginListener = new GameULoginListener() {
        public void loginSuccess(GameUser user) { users.add(user); }
        public void loginFail(int code, String msg) { heard.add("loginFail"); }
    };

    /** Records each call reaching the plugin, then lets the channel plugin answer it (or, with
     * ownExit, claims every method, exit among them, as its own). */
    private void recordPlugin(boolean ownExit) {
        IGameUserPluginApi plugin = new ChannelUserPlugin();
        GameUProxyUser.getInstance().setUserPlugin((IGameUserPluginApi) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IGameUserPluginApi.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    args.put(m.getName(), a);
                    // With ownExit, isSupportMethod answers true without reaching the channel
                    // plugin; every other call, and every call when ownExit is false, is passed on
                    // and its result returned.
                    return ownExit && m.getName().equals("isSupportMethod") ? true : m.invoke(plugin, a);
                }));
    }

    @Test
    public void firstActivityMakesConfiguredPluginOnce() throws Exception {
        // onCreate alone makes the plugin and hands it the activity, as the log line checked below
        // shows.
        sdk.onCreate(activity, null);
        Object plugin = field(GameUProxyUser.class, "userPlugin").get(GameUProxyUser.getInstance());
        assertTrue(plugin instanceof ChannelUserPlugin);
        assertTrue(ShadowLog.getLogsForTag("ChannelUserPlugin").stream().anyMatch(l -> l.msg.equals("onCreate " + activity)));
        sdk.init(activity, initListener);
        // init after onCreate must keep the same plugin instance rather than make a second one.
        assertSame(plugin, field(GameUProxyUser.class, "userPlugin").get(GameUProxyUser.getInstance()));
        assertEquals(Arrays.asList("initSuccess"), heard);
        assertTrue(GameUProxyUser.getInstance().isSupport("login"));
    }

    @Test
    public void initWithoutMakeablePluginDropsCalls() throws Exception {
        // Runs once with no plugin.1 entry and once with a class name that does not exist; both
        // leave the proxy without a plugin.
        for (String cls : new String[]{null, "com.game.usdk.NoSuchPlugin"}) {
            // setUp is called by hand because each case in the loop needs a clean SDK.
            setUp();
            Properties config = new Properties();
            if (cls != null) {
                config.setProperty("plugin.1", cls);
            }
            field(GameUSDK.class, "config").set(sdk, config);
            GameUProxyUser.getInstance().initPlugin();
            sdk.init(activity, initListener);
            sdk.login(activity, loginListener);
            assertFalse(GameUProxyUser.getInstance().isSupport("login"));
            // The class name is the failure message, so a failing run shows which case broke; no
            // listener hears anything, not even initFail.
            assertTrue(cls, heard.isEmpty());
        }
        assertTrue(users.isEmpty());
    }

    @Test
    public void callsReachPluginAndListenersHearItsAnswers() {
        sdk.init(activity, initListener);
        // The proxy goes in after init, so init is not among the recorded calls; init reached the
        // plugin the SDK made from its own configuration.
        recordPlugin(true);
        sdk.login(activity, loginListener);
        sdk.logout(activity, new GameULogoutListener() {
            public void logoutSuccess() { heard.add("logoutSuccess"); }
            public void logoutFail(int code, String msg) { heard.add("logoutFail"); }
        });
        // The SDK asks isSupportMethod before exit; the proxy's true hands exit to the plugin,
        // whose callback adds "exit".
        sdk.exit(activity, () -> heard.add("exit"));
        GameUOrder order = new GameUOrder();
        order.setCpOrderId("o1");
        sdk.pay(activity, order, new GameUPayListener() {
            public void paySuccess() { heard.add("paySuccess"); }
            public void payFail(int code, String msg) { heard.add("payFail"); }
        });
        GameUGameData data = new GameUGameData();
        sdk.reportData(data);

        // The channel plugin answers pay with a failure, hence payFail, while the other calls
        // succeed.
        assertEquals(Arrays.asList("initSuccess", "logoutSuccess", "exit", "payFail"), heard);
        assertEquals(Arrays.asList("login", "logout", "isSupportMethod", "exit", "pay", "reportData"), calls);
        // pay gets the order as its second argument and reportData the data as its first, both as
        // the very same objects.
        assertSame(order, args.get("pay")[1]);
        assertSame(data, args.get("reportData")[0]);
        assertEquals(1, users.size());
        // With exit claimed by the plugin, the SDK shows no dialog of its own.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lifecycleReachesPlugin() {
        sdk.init(activity, initListener);
        // ownExit is false because exit is not called here; every lifecycle call passes straight
        // through.
        recordPlugin(false);
        Bundle state = new Bundle();
        Intent intent = new Intent("x");
        Configuration conf = new Configuration();
        String[] perms = {"android.permission.CAMERA"};
        int[] grants = {0};
        sdk.onCreate(activity, state);
        sdk.onStart();
        sdk.onResume();
        sdk.onPause();
        sdk.onStop();
        sdk.onRestart();
        sdk.onNewIntent(intent);
        sdk.onActivityResult(1, 2, intent);
        sdk.onRequestPermissionsResult(3, perms, grants);
        sdk.onConfigurationChanged(conf);
        sdk.onDestroy();

        // The SDK's onRequestPermissionsResult reaches the plugin as onRequestPermissionResult,
        // without the s.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onNewIntent",
                "onActivityResult", "onRequestPermissionResult", "onConfigurationChanged", "onDestroy"), calls);
        // Arguments arrive unchanged: the same activity, bundle, intent and arrays, with the ints
        // boxed.
        assertArrayEquals(new Object[]{activity, state}, args.get("onCreate"));
        assertArrayEquals(new Object[]{intent}, args.get("onNewIntent"));
        assertArrayEquals(new Object[]{1, 2, intent}, args.get("onActivityResult"));
        assertArrayEquals(new Object[]{3, perms, grants}, args.get("onRequestPermissionResult"));
        assertArrayEquals(new Object[]{conf}, args.get("onConfigurationChanged"));
    }
}
