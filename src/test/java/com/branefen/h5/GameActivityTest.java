/*
 * Robolectric tests that launch GameActivity as the launcher would and check its behaviour through
 * the WebView, dialog, toast, clipboard, alarm and log shadows. They cover the game url, missing
 * network, failing init and login, the back key, logout and account change, the JavaScript bridge
 * calls, file choosing, the pay and web pages, and restart. TestPlugin is installed into
 * GameUProxyUser by some tests. It records the order and game data it receives and can be told to
 * fail. freshManager clears the kept singleton state before each test. launch idles the main
 * looper 1000 ms so the delayed init and login have run before any assertion.
 */
package com.branefen.h5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.branefen.h5.webview.GameJsApi;
import com.branefen.h5.webview.GameJsBridge;
import com.branefen.h5.webview.GameWebViewManager;
import com.branefen.h5.webview.WebViewActivity;
import com.game.module.libs.utils.ApplicationPrefUtils;
import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.plugin.GameUProxyUser;
import com.game.usdk.plugin.channel.ChannelUserPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** GameActivity as it is launched, with the user-plugin stand-in (or TestPlugin) behind GameUSDK. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Every asserted game url starts with this, so it has to agree with the address GameActivity
     * loads.
     */
    static final String GAME = "https://127.0.0.1/game/index.html";

    /** The stand-in, recording what it is handed; fail makes init and login fail. */
    public static class TestPlugin extends ChannelUserPlugin {
        /**
         * Static so a test can switch it after installing the plugin. Tests reset it in finally so
         * a failure does not carry it into later tests.
         */
        static boolean fail;
        /**
         * Last order and game data the plugin received, read by jsApiSdkCalls.
         */
        static GameUOrder order;
        static GameUGameData data;

        /**
         * With fail set, init answers -2 "no app", which the activity is expected to toast as
         * "init fail:no app".
         */
        @Override public void init(Context c, GameUInitListener l) {
            if (fail) l.initFail(-2, "no app"); else super.init(c, l);
        }
        /**
         * With fail set, login answers -3, and the activity is expected to toast only the message.
         */
        @Override public void login(Context c, GameULoginListener l) {
            if (fail) l.loginFail(-3, "login refused"); else super.login(c, l);
        }
        @Override public void pay(Context c, GameUOrder o, com.game.usdk.listener.GameUPayListener l) {
            order = o;
            super.pay(c, o, l);
        }
        /**
         * Records the data without calling super.
         */
        @Override public void reportData(GameUGameData d) {
            data = d;
        }
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Advances the main looper's clock and runs the tasks posted within that time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Makes the active network a connected or disconnected Wi-Fi one. The launch tests use this to
     * drive the activity's offline and online paths.
     */
    static void network(boolean on) {
        ConnectivityManager cm = ctx().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    /** Starts the launcher activity of the package and lets init and the delayed login run. */
    static GameActivity launch() {
        Intent main = ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName());
        // setup runs create, start, post-create, resume and visible, as a real launch does.
        GameActivity a = Robolectric.buildActivity(GameActivity.class, main).setup().get();
        idle(1000);
        return a;
    }

    static ViewGroup root(Activity a) {
        // First child of the content frame, which is the activity's own root layout that hosts the
        // web view.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String loaded(GameActivity a) {
        return shadowOf((WebView) a.mWebView).getLastLoadedUrl();
    }

    static GameJsBridge js(GameActivity a) {
        // The bridge object the activity registered under GameJsApi.TAG.
        return (GameJsBridge) shadowOf((WebView) a.mWebView).getJavascriptInterface(GameJsApi.TAG);
    }

    static String pref(String key) {
        // Reads the preference file the activity keeps its token and account in, with "" when the
        // key is absent.
        return ApplicationPrefUtils.getString(ctx(), "63DATA", key, "");
    }

    /** Each test is a new process for the game's singletons: the web view manager keeps its progress,
     * GameUSDK its settings and plugin. */
    @Before
    public void freshManager() throws Exception {
        // Clears the static instance through reflection so no web view manager from an earlier
        // test survives.
        Field f = GameWebViewManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Drops the settings GameUSDK kept from an earlier test.
        f = GameUSDK.class.getDeclaredField("config");
        f.setAccessible(true);
        f.set(GameUSDK.getInstance(), null);
    }

    @Test
    public void launchWithNetworkLoadsGameUrlWithLoginAndPageToken() {
        // A saved page token is expected to appear as game_token at the end of the url.
        ApplicationPrefUtils.setString(ctx(), "63DATA", "token", "pt1");
        GameActivity a = launch();
        String url = loaded(a);
        String uid = GameUSDK.getInstance().getGameUser().getUid();
        // The order of query parameters is part of the assertion: uid, token, app_id, platform_id,
        // child_game_id, game_token.
        assertEquals(GAME + "?uid=" + uid + "&token=" + GameUSDK.getInstance().getGameUser().getToken()
                + "&app_id=1001&platform_id=1&child_game_id=100101&game_token=pt1", url);
        // The web view is added directly to the root layout and fills it in both directions.
        assertSame(root(a), a.mWebView.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.mWebView.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.mWebView.getLayoutParams().width);
        // the page finishing closes the progress
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf((WebView) a.mWebView).performSuccessfulPageLoadClientCallbacks();
        a.reLoadUrl();
        idle(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewGameScreenShowsItsOwnProgress() {
        GameActivity a = launch();
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        a.finish();
        launch();
        // Finishing and launching again must show a new progress dialog rather than the first one.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutNetworkRetryDialogStaysUntilNetworkIsBack() {
        // Offline before launch, the activity is expected to show a retry AlertDialog and create
        // no web view.
        network(false);
        GameActivity a = launch();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNull(a.mWebView);
        // Retrying while still offline keeps the dialog open.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(d.isShowing());
        network(true);
        // With the network back, retry closes the dialog, and the game url is loaded once the
        // delayed login has run.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(d.isShowing());
        idle(1000);
        assertTrue(loaded(a).startsWith(GAME + "?uid="));
    }

    @Test
    public void initAndLoginFailuresToastAndRootTapRetriesLogin() throws Exception {
        // Launching offline lets the plugin be swapped before init runs, because init now happens
        // on the retry click.
        network(false);
        GameActivity a = launch();
        GameUProxyUser.getInstance().setUserPlugin(new TestPlugin());
        TestPlugin.fail = true;
        try {
            network(true);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("init fail:no app", ShadowToast.getTextOfLatestToast());
            // A tap on the root layout retries login, and 500 ms lets the delayed attempt run.
            root(a).performClick();
            idle(500);
            assertEquals("login refused", ShadowToast.getTextOfLatestToast());
            // A failed login leaves no web view.
            assertNull(a.mWebView);
            TestPlugin.fail = false;
            // Once login can succeed, the same tap loads the game.
            root(a).performClick();
            idle(500);
            assertTrue(loaded(a).startsWith(GAME));
        } finally {
            TestPlugin.fail = false;
        }
    }

    @Test
    public void backKeyAsksThePageAndConfirmsExitUnlessItSaysTrue() {
        GameActivity a = launch();
        // The page's answer to onBack. "true" means the page handled back, while "false" and null
        // both lead to the exit confirmation.
        String[] answers = {"true", "false", null};
        for (String answer : answers) {
            int shown = ShadowDialog.getShownDialogs().size();
            // onKeyDown returns false for back in each case and asks the page through onBack.
            assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals("window['COK_SdkJsBridge'].onBack()", shadowOf((WebView) a.mWebView).getLastEvaluatedJavascript());
            shadowOf((WebView) a.mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
            if ("true".equals(answer)) {
                // No new dialog appears when the page handled back.
                assertEquals(shown, ShadowDialog.getShownDialogs().size());
                continue;
            }
            // the stand-in has no exit of its own: ExitDialog confirms, its negative button only dismisses
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // The null case presses the positive button, which finishes the activity. The "false"
            // case presses the negative one.
            d.getButton(answer == null ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(0);
            assertFalse(d.isShowing());
            assertEquals(answer == null, a.isFinishing());
        }
    }

    @Test
    public void logoutAndChangeAccountClearCookiesAndTokenThenLoginAgain() throws Exception {
        GameActivity a = launch();
        CookieManager cookies = CookieManager.getInstance();
        // Two rounds: first a logout through the SDK's switch-account listener, then an account
        // change the page asks for through the bridge. Both must clear cookies and the saved token
        // and then log in again.
        for (int i = 0; i < 2; i++) {
            cookies.setCookie(GAME, "s=1");
            ApplicationPrefUtils.setString(ctx(), "63DATA", "token", "pt");
            if (i == 0) {
                GameUSDK.getInstance().getSwitchAccountListener().logoutSuccess();
            } else {
                // a WebView calls the bridge on its own thread, which has no Looper
                Thread bridge = new Thread(() -> js(a).call("sdkChangeAccount", "{}"));
                bridge.start();
                bridge.join();
                idle(500);
            }
            assertNull(cookies.getCookie(GAME));
            assertEquals("", pref("token"));
            // Right after logout the root layout is empty, and the new web view appears after the
            // 500 ms relogin delay.
            assertEquals(0, root(a).getChildCount());
            idle(500);
            assertSame(a.mWebView, root(a).getChildAt(0));
            // The token was cleared, so the new url carries no game_token.
            assertFalse(loaded(a).contains("game_token"));
        }
    }

    @Test
    public void jsApiPageCalls() {
        GameActivity a = launch();
        WebView w = (WebView) a.mWebView;
        GameJsBridge js = js(a);
        // "true" is expected to set the web view's alpha to 0.7.
        js.call("setTransparent", "true");
        assertEquals(0.7f, w.getAlpha(), 0);
        js.call("sdkReload", "{}");
        assertEquals(1, shadowOf(w).getReloadInvocations());
        js.call("sdkClearWeb", "{}");
        assertTrue(shadowOf(w).didClearCacheIncludeDiskFiles());
        CookieManager.getInstance().setCookie(GAME, "s=1");
        js.call("sdkClearCookie", "{}");
        assertNull(CookieManager.getInstance().getCookie(GAME));
        js.call("sdkToast", "{\"msg\":\"hi\"}");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // The copied text is trimmed before it reaches the clipboard.
        js.call("sdkCopy", "{\"msg\":\" code1 \"}");
        assertEquals("code1", a.getSystemService(ClipboardManager.class).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        js.call("sdkSyncToken", "{\"token\":\"t1\"}");
        assertEquals("t1", pref("token"));
        // sdkSyncAccount stores both the token and the account name.
        js.call("sdkSyncAccount", "{\"token\":\"t2\",\"account\":\"acc\"}");
        assertEquals("t2", pref("token"));
        assertEquals("acc", pref("account"));
        js.call("sdkLogSetting", "{\"open\":1,\"level\":5}");
        ShadowLog.clear();
        js.call("sdkToast", "{}");
        // After the level 5 setting, neither the empty toast call nor this level 2 setting writes
        // anything under tag GameModule.
        js.call("sdkLogSetting", "{\"open\":1,\"level\":2}");
        assertTrue(ShadowLog.getLogsForTag("GameModule").isEmpty());
        js.call("sdkCloseBox", "{}");
        // sdkCloseBox finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void jsApiSdkCalls() throws Exception {
        GameActivity a = launch();
        GameUProxyUser.getInstance().setUserPlugin(new TestPlugin());
        GameJsBridge js = js(a);
        // sdkGetAppInfo returns JSON text with the package name, the current uid and the app id.
        JSONObject app = new JSONObject(js.call("sdkGetAppInfo", "{}"));
        assertEquals("com.branefen.h5", app.get("package_name"));
        assertEquals(GameUSDK.getInstance().getGameUser().getUid(), app.get("uid"));
        assertEquals("1001", app.get("app_id"));
        assertEquals(Build.MODEL, new JSONObject(js.call("sdkGetDeviceInfo", "{}")).get("device_type"));

        js.call("sdkPayOrder", "{}");
        // Without paydata the call toasts an error instead of reaching the plugin.
        assertEquals("下单参数异常！请重试", ShadowToast.getTextOfLatestToast());
        ShadowLog.clear();
        // A full paydata reaches TestPlugin.pay. The order gets radio 10, the numeric sid as both
        // server id and server name, and the child game id 100101.
        js.call("sdkPayOrder", "{\"paydata\":{\"order_no\":\"o1\",\"subject\":\"gem\",\"money\":\"6\","
                + "\"game_coin\":\"3\",\"sid\":\"7\",\"actor_id\":\"r1\"}}");
        GameUOrder o = TestPlugin.order;
        assertEquals("o1", o.getCpOrderId());
        assertEquals(10, o.getRadio());
        assertEquals(7, o.getServerId());
        assertEquals("7", o.getServerName());
        assertEquals("r1", o.getRoleName());
        assertEquals("100101", o.getChildGameId());
        // This pay is expected to end in the logged "[game] pay fail!" line.
        assertTrue(ShadowLog.getLogsForTag("GameModule").stream().anyMatch(l -> l.msg.equals("[game] pay fail!")));
        // a decimal price, a free item and a named server still fill the whole order
        js.call("sdkPayOrder", "{\"paydata\":{\"order_no\":\"o2\",\"money\":\"6.00\",\"game_coin\":\"60\",\"sid\":\"s1\"}}");
        // Money "6.00" parses to 6.0. The non-numeric sid gives server id 0 but keeps "s1" as the
        // name.
        assertEquals("o2 10 6.0 0 s1", TestPlugin.order.getCpOrderId() + " " + TestPlugin.order.getRadio() + " "
                + TestPlugin.order.getRealPayMoney() + " " + TestPlugin.order.getServerId() + " " + TestPlugin.order.getServerName());
        js.call("sdkPayOrder", "{\"paydata\":{\"order_no\":\"o3\",\"money\":\"0\",\"game_coin\":\"0\"}}");
        // Zero money and zero coin still produce an order with radio 10.
        assertEquals("o3 10", TestPlugin.order.getCpOrderId() + " " + TestPlugin.order.getRadio());

        js.call("sdkReportGameData", "{\"eid\":\"3\",\"dsid\":\"7\",\"drid\":\"r1\",\"drlevel\":\"\"}");
        // eid becomes the data type, an empty drlevel becomes role level 0, and the ext data
        // defaults to "{}".
        assertEquals(3, TestPlugin.data.getDataType());
        assertEquals(0, TestPlugin.data.getRoleLevel());
        assertEquals("{}", TestPlugin.data.getExtData());

        js.call("sdkOpenView", "{\"url\":\"weixin://pay?x=1\"}");
        // A non-http scheme is opened with ACTION_VIEW and the url as data.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://pay?x=1", view.getDataString());
        js.call("sdkOpenView", "{\"url\":\"https://127.0.0.1/news\"}");
        // An https url opens inside WebViewActivity, with the address in the "url" extra.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://127.0.0.1/news", page.getStringExtra("url"));

        js.call("sdkOpenApp", "{\"app\":\"com.absent.app\"}");
        // An uninstalled package only toasts. The app's own package starts its launch activity,
        // GameActivity.
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());
        js.call("sdkOpenApp", "{\"app\":\"com.branefen.h5\"}");
        assertEquals(GameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The gallery's content provider: one image row. */
    public static class Gallery extends ContentProvider {
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            // Path returned as the only value of each query, whatever columns were requested.
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void fileChooserResultsReachThePageCallback() throws Exception {
        // FileProvider keeps the roots of the first data dir it saw; Robolectric gives each test a new one
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        GameActivity a = launch();
        WebView w = (WebView) a.mWebView;
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        Uri[][] got = new Uri[1][];
        // Holds the last array the page callback received, and null means the choice was
        // cancelled.
        ValueCallback<Uri[]> cb = v -> got[0] = v;
        // a picture on a removable card, outside the app's and the primary storage's folders
        Gallery.path = "/storage/1A2B-3C4D/DCIM/a.jpg";
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        // Three rounds: a gallery pick, a camera capture, then a cancelled pick.
        for (int i = 0; i < 3; i++) {
            boolean capture = i == 1;
            chrome.onShowFileChooser(w, cb, new WebChromeClient.FileChooserParams() {
                public int getMode() { return MODE_OPEN; }
                public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                public boolean isCaptureEnabled() { return capture; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { return null; }
            });
            ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
            // Request code 100 is for choosing a file and 101 for capture.
            assertEquals(capture ? 101 : 100, req.requestCode);
            a.onActivityResult(req.requestCode, i == 2 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    capture ? null : new Intent().setData(Uri.parse("content://media/external/images/media/5")));
            if (i == 2) {
                assertNull(got[0]);
            } else {
                // Both results go through the app's file provider. The gallery result ends with
                // the card path, and the capture result ends with .jpg.
                assertTrue(got[0][0].toString().startsWith("content://com.branefen.h5.sqfileprovider/"));
                assertTrue(got[0][0].toString().endsWith(capture ? ".jpg" : Gallery.path));
            }
        }
    }

    @Test
    public void payAndWebPagesOpenWithTheirExtras() {
        GameActivity a = launch();
        a.startPayActivity("https://127.0.0.1/pay?o=1", true);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        WebView pw = (WebView) ((ViewGroup) Robolectric.buildActivity(PayActivity.class, pay).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://127.0.0.1/pay?o=1", shadowOf(pw).getLastLoadedUrl());
        // The pay page loads the given url in a web view that starts invisible.
        assertEquals(View.INVISIBLE, pw.getVisibility());

        Bundle extra = new Bundle();
        extra.putString("title", "Notice");
        // The "title" extra, not the "T" argument, is expected in WebViewActivity's bar, in colour
        // 0xFFFAFAFA.
        a.sqLoadUrl(a, "https://127.0.0.1/n", "T", extra);
        Intent web = shadowOf(a).getNextStartedActivity();
        WebViewActivity wa = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        ViewGroup bar = (ViewGroup) root(wa).getChildAt(0);
        TextView title = (TextView) bar.getChildAt(1);
        assertEquals("Notice", title.getText().toString());
        assertEquals(0xFFFAFAFA, title.getCurrentTextColor());
        assertEquals("https://127.0.0.1/n", shadowOf((WebView) root(wa).getChildAt(1)).getLastLoadedUrl());
        // An empty url starts no activity.
        a.sqLoadUrl(a, "", "T", null);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void restartAppSchedulesTheRelaunch() {
        GameActivity a = launch();
        // restartApp is expected to schedule an RTC alarm that relaunches GameActivity and to kill
        // the current process.
        a.restartApp();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(a.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(GameActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
