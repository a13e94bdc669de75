/*
 * Exercises the ad layer against a local MockWebServer reached through HttpDNS: AdManager's ad
 * config lookup, FaxingDataRepository's ad arguments, and TTAd's init and load paths. setUp drains
 * old requests, points the API host at loopback through route, and clears the static faxing cache,
 * so each test starts with no cached answer. The test class is itself every listener. Each
 * callback appends a short token to ev, so one list string shows the whole order of answers.
 * Network answers come back on other threads and through the main looper, so tests wait with await
 * before reading ev or the server's requests.
 */
package com.game.usdk.plugin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.branefen.baselibs.network.NetworkUtils;
import com.branefen.h5.testserver.SdkServerStandIn;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.model.GameUser;
import com.game.usdk.plugin.ad.data.FaxingDataRepository;
import com.game.usdk.plugin.ad.toutiao.TTAd;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UsdkAdsTest implements GameUInitListener, GameULoadAdListener, OnGetAdConfigCallback,
        FaxingDataRepository.OnFaxingAdArgsCallback {
    /**
     * One token per callback, e.g. "config 9001 screen9001" or "fail"; tests compare its toString
     * with the expected sequence.
     */
    private final List<String> ev = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AdManager ads = AdManager.getInstance();
    private MockWebServer server;
    private Field faxing;

    @Before
    public void setUp() throws Exception {
        server = SdkServerStandIn.server();
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) ;
        HttpDnsCacheManager.getInstance().init(app);
        HttpDnsCacheManager.getInstance().clearAll();
        route(false);
        GameUSDK.getInstance().onCreate(Robolectric.buildActivity(Activity.class).get(), null);
        faxing = FaxingDataRepository.class.getDeclaredField("faxingAdArgs");
        faxing.setAccessible(true);
        // faxingAdArgs is static, so a value cached by an earlier test would answer without a
        // request; null makes the next call go to the server.
        faxing.set(null, null);
    }

    /** What HttpDNS resolved for the API host: this machine's server, or a loopback nobody answers on. */
    private void route(boolean down) {
        // down only flips ipV6Enable; both loopback addresses are saved on every call.
        HttpDnsCacheManager.getInstance().saveServerConfig("{\"httpDns\":true,\"ipV6Enable\":" + down + "}");
        // Stamping the entry with the current time keeps it inside its 600 ttl for the whole test.
        HttpDnsCacheManager.getInstance().saveHostIpInfo("api.gamesdk.example", "{\"ipv4\":[\"127.0.0.1\"],"
                + "\"ipv6\":[\"::1\"],\"ttl\":600,\"time\":" + System.currentTimeMillis() + "}");
        // The network client is set up again after the HttpDNS settings change.
        NetworkUtils.getInstance().initBuilder(null);
        NetworkUtils.getInstance().init();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s, idling the main looper each round so posted
        // callbacks run; it returns quietly on timeout and leaves the failure to the assertions
        // after it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private void await(int events) throws InterruptedException {
        // Waits until ev holds at least that many entries, e.g. await(3) returns once the third
        // answer is in.
        await(() -> ev.size() >= events);
    }

    private Map<String, String> form() throws InterruptedException {
        // Takes the next recorded request without waiting and parses its form body.
        return SdkServerStandIn.form(server.takeRequest(0, TimeUnit.SECONDS));
    }

    @Test
    public void adConfigRequestedParsedAndCached() throws Exception {
        ads.getAdConfig(app, "9001", this);
        await(1);
        Map<String, String> f = form();
        // The request carries the placement id plus the app and game identity fields, joined here
        // into one string in a fixed order.
        assertEquals("9001 com.branefen.h5 1 1.0 1001 1 default 100101 200101", String.join(" ", f.get("exciteId"),
                f.get("packageName"), f.get("versionCode"), f.get("versionName"), f.get("gameId"), f.get("pid"),
                f.get("channel"), f.get("c_game_id"), f.get("fx_c_game_id")));
        // There is no await: the second answer comes from the cache at once, and the server gets
        // no further request.
        ads.getAdConfig(app, "9001", this);
        assertEquals("[config 9001 screen9001, config 9001 screen9001]", ev.toString());
        assertEquals(null, server.takeRequest(0, TimeUnit.SECONDS));
    }

    @Test
    public void adConfigUnparsableCachedAsNoneErrorsAskAgain() throws Exception {
        // "x9" gets a reply that yields no config; it is cached as none, so the repeat adds no
        // request.
        ads.getAdConfig(app, "x9", this);
        await(1);
        int count = server.getRequestCount();
        ads.getAdConfig(app, "x9", this);
        assertEquals(count, server.getRequestCount());
        // An empty id is never served from the cache: both calls reach the server, hence count +
        // 2.
        ads.getAdConfig(app, "", this);
        await(3);
        ads.getAdConfig(app, "", this);
        await(4);
        assertEquals(count + 2, server.getRequestCount());
        // With the host routed to a dead address, the request never reaches the server, so the
        // count stays at count + 2 and the failure is not cached.
        route(true);
        ads.getAdConfig(app, "9002", this);
        await(5);
        assertEquals(count + 2, server.getRequestCount());
        route(false);
        // Back on the working route, the same id is asked again and now yields its config.
        ads.getAdConfig(app, "9002", this);
        await(6);
        assertEquals("[none, none, none, none, none, config 9002 screen9002]", ev.toString());
    }

    @Test
    public void faxingArgsPreparedAndCachedWhateverArguments() throws Exception {
        FaxingDataRepository.prepareFaxingAdArgs(app, "5001");
        // prepare fills the cache in the background; the loop waits until the static field is set.
        await(() -> {
            try {
                return faxing.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Map<String, String> f = form();
        // ad_id is sent empty, which gives two spaces in the joined string; gid and package name
        // come from the app.
        assertEquals("5001  1001 com.branefen.h5", String.join(" ", f.get("dev_appid"), f.get("ad_id"),
                f.get("gid"), f.get("package_name")));
        // Different ids "7" and "8" still get the cached 5001 values, and no new request is made.
        FaxingDataRepository.getFaxingAdArgs(app, "7", "8", this);
        assertEquals("[ids media5001 key5001 ad5001]", ev.toString());
        assertEquals(null, server.takeRequest(0, TimeUnit.SECONDS));
    }

    @Test
    public void faxingNoneCachedForEmptyAdIdAndServerErrorNotForNetError() throws Exception {
        // An empty ad id fails and caches none.
        FaxingDataRepository.getFaxingAdArgs(app, "", "", this);
        await(1);
        // Of the next three calls only one reaches the server, as the count + 1 check shows.
        int count = server.getRequestCount();
        FaxingDataRepository.getFaxingAdArgs(app, "5001", "", this);
        // Clearing the cache makes the call with a null context be decided anew.
        faxing.set(null, null);
        FaxingDataRepository.getFaxingAdArgs(null, "5001", "", this);
        await(3);
        FaxingDataRepository.getFaxingAdArgs(app, "5001", "", this);
        assertEquals(count + 1, server.getRequestCount());
        // Clears the none left so far, so the network failure below is tried fresh.
        faxing.set(null, null);
        route(true);
        // A failed connection fails without a server request; the next call on the working route
        // is sent and succeeds, so network errors are not cached.
        FaxingDataRepository.getFaxingAdArgs(app, "5001", "", this);
        await(5);
        route(false);
        FaxingDataRepository.getFaxingAdArgs(app, "5001", "", this);
        await(6);
        assertEquals("[fail, fail, fail, fail, fail, ids media5001 key5001 ad5001]", ev.toString());
        assertEquals(count + 2, server.getRequestCount());
    }

    @Test
    public void ttAdInitsThenPreloadsPlaysAndGatesCalls() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // A game user is set before any ad call.
        GameUSDK.getInstance().setGameUser(new GameUser("u1", "t1"));
        TTAd ad = new TTAd();
        // Loading before init fails with -1, the first token in ev.
        ad.loadAd(activity, new GameUADConfig("901", GameUADConfig.MODEL_PRELOAD, "gold", false, false), this);
        ad.setPersonalizedAd(false);
        // Before init the choice is only kept; no updateAdConfig call is logged yet.
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").stream().noneMatch(l -> l.msg.startsWith("updateAdConfig")));
        ad.init(activity, "5001", this);
        // the choice made before init holds once the SDK is up
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(
                l -> l.msg.equals("updateAdConfig data=[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]")));
        // After init each change is passed straight on, now with value 1.
        ad.setPersonalizedAd(true);
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(
                l -> l.msg.equals("updateAdConfig data=[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]")));
        ad.loadAd(activity, new GameUADConfig("901", GameUADConfig.MODEL_PRELOAD, "gold", false, false), this);
        // The third argument "gold" comes back as the mediaExtra of the completion callback, hence
        // "complete gold".
        ad.loadAd(activity, new GameUADConfig("901", GameUADConfig.MODEL_PLAY, "gold", false, true), this);
        ad.loadAd(activity, new GameUADConfig("", GameUADConfig.MODEL_PLAY, "gold", false, false), this);
        assertEquals("[error -1, initSuccess, cached, show, complete gold, error -303, error -302]", ev.toString());
    }

    @Test
    public void ttAdInitFailsWithoutSdkOrWhenRealClassFails() throws Exception {
        // A null context fails with -1, and an empty app id fails with 4000 and its own message.
        new TTAd().init(null, "5001", this);
        new TTAd().init(app, "", this);
        // A child loader that makes every com.bytedance class unloadable and defines TTAd itself,
        // so TTAd's own references resolve through this loader and fail.
        ClassLoader hiding = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.bytedance.")) {
                    throw new ClassNotFoundException(name);
                }
                // Any other class comes from the parent, so AdPlatform stays the same type and the
                // cast below works.
                if (!name.equals(TTAd.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // Reads TTAd's bytecode from the parent's resources and defines it here;
                // delegating instead would return the parent's TTAd, which sees the real SDK
                // classes.
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        ((AdPlatform) hiding.loadClass(TTAd.class.getName()).getDeclaredConstructor().newInstance())
                .init(app, "5001", this);
        // The third failure is init reporting the missing ad classes with code -1.
        assertEquals("[initFail -1 初始化广告插件失败。, initFail 4000 app id is empty, "
                + "initFail -1 找不到广告实体class，请检查是否导入了广告必须的jar包。]", ev.toString());
    }

    @Override
    public void initSuccess() {
        ev.add("initSuccess");
    }

    @Override
    public void initFail(int code, String msg) {
        ev.add("initFail " + code + " " + msg);
    }

    @Override
    public void onAdError(int code, String message) {
        // Only the code is kept, e.g. "error -1".
        ev.add("error " + code);
    }

    @Override
    public void onAdCached() {
        ev.add("cached");
    }

    @Override
    public void onAdShow() {
        ev.add("show");
    }

    @Override
    public void onAdComplete(String mediaExtra) {
        ev.add("complete " + mediaExtra);
    }

    @Override
    public void onAdConfig(AdConfig adConfig) {
        // Records the reward and interstitial placement ids, e.g. "config 9001 screen9001".
        ev.add("config " + adConfig.rewardAdPlacementId + " " + adConfig.interstitialAdPlacementId);
    }

    @Override
    public void onNoAdConfig() {
        ev.add("none");
    }

    @Override
    public void onSuccess(String mediaId, String appKey, String adId) {
        // Records the three ids, e.g. "ids media5001 key5001 ad5001".
        ev.add("ids " + mediaId + " " + appKey + " " + adId);
    }

    @Override
    public void onFail(int code, String message) {
        // Code and message are dropped; the tests only count failures.
        ev.add("fail");
    }
}
