/*
 * Drives SDKAppManager and the trackers of the H5 SDK against a local mock server, and checks what
 * they send, log and keep on disk. setUp clears three singletons' static instance fields and runs
 * SDKAppManager.init. It then drains and forgets the requests and log lines that init produced, so
 * each test sees only its own. sent() gathers requests to the platform report path and /missing as
 * form maps. await and idle advance the main looper by simulated seconds so delayed sends and
 * retries run. log() and cached() expose the SDK log and the report cache directory.
 */
package com.lanrato.h5gamessdk.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.branefen.baselibs.network.NetworkUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.Logger;
import com.branefen.h5.testserver.SdkServerStandIn;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.game.module.libs.utils.ApplicationPrefUtils;
import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.manager.report.ReportCacheManager;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.module.PlatformUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.CookieJar;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class H5SdkCoreTest {
    /** The caller's resource-name constants. */
    public static class Res {
        /**
         * getResName looks constants up on this class by field name, e.g. "SDK_DIALOG_STYLE"
         * yields "sq_dialog_style".
         */
        public static final String SDK_DIALOG_STYLE = "sq_dialog_style";
    }

    static String url(String path) {
        return "https://" + SdkServerStandIn.HOST + path;
    }

    Application app;
    /**
     * Cumulative: sent() appends to it and never clears it.
     */
    final List<Map<String, String>> sent = new ArrayList<>();
    /**
     * The only URL the tests give the platform, the report path on the mock server.
     */
    final PlatformUrl platform = () -> url(SdkServerStandIn.PLATFORM_REPORT_PATH);

    @Before
    public void setUp() throws Exception {
        SdkServerStandIn.server();
        // Each class keeps its singleton in a static instance field; nulling it makes getInstance
        // build a fresh one for the init below.
        for (Class<?> c : new Class<?>[]{SDKAppManager.class, SDKTrackerManager.class, ReportCacheManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        HttpDnsCacheManager.getInstance().init(app);
        SDKAppManager.getInstance().init(app, SDKAppManager.SDK_TYPE_37, platform, Res.class);
        // Drains the requests made during init and drops them, together with the log lines, so
        // counts start at zero.
        sent();
        sent.clear();
        ShadowLog.clear();
    }

    @Test
    public void initInstallsNetworkUrlAndInfoAndSendsSdkInfoAsCommonParameters() throws Exception {
        // Init installs a cookie jar and an HttpDns resolver on the shared OkHttp client.
        assertNotSame(CookieJar.NO_COOKIES, NetworkUtils.getInstance().getOkHttpClient().cookieJar());
        assertEquals("HttpDns", NetworkUtils.getInstance().getOkHttpClient().dns().getClass().getSimpleName());
        assertSame(platform, UrlManager.getPlatformUrl());
        assertSame(app, SDKAppManager.getInstance().getContext());
        assertEquals("h5_default", UserInformation.getInstance().getData_referer());
        assertEquals("h5_ad_bid", UserInformation.getInstance().getData_adbid());
        MiniGameAppManager.getInstance().init(Robolectric.setupActivity(Activity.class));
        MiniGameAppManager.getInstance().reportEvent(AppQualityEvent.DOUYIN_MICROGAME_APP_LAUNCH);
        // One launch event yields exactly one report, which carries the common parameters checked
        // below.
        await(() -> sent().size() == 1);
        Map<String, String> p = sent.get(0);
        assertEquals("4.9.0", p.get("sq_sdk_version"));
        assertEquals(DataReportManager.getInstance().getGUID(), p.get("sq_guid"));
        assertEquals("h5_default", p.get("sq_activation_code"));
        assertEquals("h5_ad_param", p.get("ad_param"));
        assertEquals("1", p.get("media_id"));
        assertEquals("100001", p.get("media_app_id"));
        assertEquals("h5game_media_key", p.get("media_app_key"));
        assertEquals("h5_media_channel", p.get("media_channel_id"));
    }

    @Test
    public void getResNameReadsTheCallersConstant() {
        assertEquals("sq_dialog_style", SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE"));
        // A name with no matching constant gives an empty string, not an error.
        assertEquals("", SDKAppManager.getInstance().getResName("SDK_MISSING"));
    }

    @Test
    public void thirdLoginCallbacksWriteQualityEventsAndMonitorItems() throws Exception {
        SDKAppManager.getInstance().initThirdLoginCallback(app);
        ThirdLoginManager.getInstance().init(app);
        String log = log();
        // Init with the callbacks installed logs both the quality event, with its code, and a
        // monitor item with result=success.
        assertTrue(log, log.contains("SHANYAN_INIT(2001)") && log.contains("SHANYAN_INIT_SUCCESS"));
        assertTrue(log, log.contains("step=SHANYAN_INIT_RESULT, result=success"));
        ThirdLoginManager.getInstance().preLogin();
        log = log();
        assertTrue(log, log.contains("SHANYAN_PRELOAD_PHONE_NUMBER(") && log.contains("SHANYAN_PREPARE_PHONE_NUMBER_FAILED"));
        // preLogin fails here, and the monitor item's logInfo begins with 2.
        assertTrue(log, log.contains("step=SHANYAN_PRELOGIN_RESULT, result=fail, logInfo=2|"));
        // Removing the one-tap app id from the manifest metadata makes the next init fail, with
        // logInfo starting with 1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("SQ_ONETAP_APP_ID");
        ShadowLog.clear();
        ThirdLoginManager.getInstance().init(app);
        log = log();
        assertTrue(log, log.contains("SHANYAN_INIT_FAILED") && log.contains("result=fail, logInfo=1|"));
    }

    @Test
    public void trackerSendsActivationOnceAndDeletesItOnCode1() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SDKTrackerManager tracker = SDKTrackerManager.getInstance(activity);
        tracker.init();
        // Also waits for the cache directory to empty, since the stored report is deleted once the
        // server answers with code 1.
        await(() -> sent().size() == 1 && cached().length == 0);
        Map<String, String> p = sent.get(0);
        assertEquals("startup", p.get("ACTION"));
        assertEquals("1", p.get("is_first"));
        // activation_time must match the first launch time stored in preferences.
        String time = ApplicationPrefUtils.getString(activity, "first_launch_time", "");
        assertEquals(time, p.get("activation_time"));
        assertEquals("ERROR", new JSONObject(p.get("DEBUG_EXT")).getString("result_type"));
        // Recomputes the token with the private signer over the sent fields, minus the path key
        // that sent() added; it must equal the apitoken that was sent.
        Method sign = SDKTrackerManager.class.getDeclaredMethod("getApiSign", HttpRequestEntity.class);
        sign.setAccessible(true);
        HttpRequestEntity entity = new HttpRequestEntity(null, false);
        entity.putAll(p);
        entity.remove("path");
        assertEquals(sign.invoke(tracker, entity), p.get("apitoken"));
        assertTrue(log().contains("ACTIVE_REPORT_SUCCESS"));
        // A second init on the same tracker sends nothing, even after a minute of simulated time.
        tracker.init();
        idle();
        assertEquals(1, sent().size());
        // the next launch is not the first
        setUp();
        SDKTrackerManager.getInstance(activity).init();
        await(() -> sent().size() == 1);
        assertEquals("0", sent.get(0).get("is_first"));
        assertEquals(time, sent.get(0).get("activation_time"));
    }

    @Test
    public void trackerKeepsFailedReportsAndResendsThemInAtMostThreeRounds() throws Exception {
        // an earlier run left a request that the server answers with another code
        ReportCacheManager.getInstance().saveRequestModel(new RequestModel(platform.firstReportUrlV2(), new HashMap<>()));
        // Every new request now goes to /missing, which gets a different answer.
        UrlManager.install(() -> url("/missing"));
        SDKTrackerManager.getInstance(Robolectric.setupActivity(Activity.class)).init();
        // Eight requests arrive: four to /missing and four for the saved request, one first
        // attempt and three more rounds each.
        await(() -> sent().size() == 8);
        // Another simulated minute brings no further attempt.
        idle();
        assertEquals(8, sent().size());
        int missing = 0;
        for (Map<String, String> p : sent) if (p.get("path").equals("/missing")) missing++;
        assertEquals(4, missing);
        // Both failed requests remain as files in the cache.
        assertEquals(2, cached().length);
        assertTrue(log().contains("ACTIVE_REPORT_FAILURE"));
    }

    @Test
    public void miniGameReportsBecomeQualityEvents() throws Exception {
        MiniGameAppManager mini = MiniGameAppManager.getInstance();
        mini.init(Robolectric.setupActivity(Activity.class));
        mini.setUserInfo("u1", "o1", "n1");
        mini.reportEvent(AppQualityEvent.DOUYIN_MICROGAME_APP_PAY);
        await(() -> log().contains("DOUYIN_MICROGAME_PAY_REPORT_SUCCESS"));
        Map<String, String> p = sent().get(0);
        assertEquals("DOUYIN_MICROGAME_APP_PAY", p.get("ACTION"));
        // The user info set earlier is sent with the report.
        assertEquals("u1o1n1", p.get("uid") + p.get("open_id") + p.get("union_id"));
        // Reports now go to /missing, whose reply the manager logs as a failure.
        UrlManager.install(() -> url("/missing"));
        mini.reportEvent(AppQualityEvent.DOUYIN_MICROGAME_APP_REWARD);
        await(() -> log().contains("DOUYIN_MICROGAME_REWARD_REPORT_FAILED"));
        Field reporter = MiniGameAppManager.class.getDeclaredField("reporter");
        reporter.setAccessible(true);
        // Without a reporter, the launch event sends nothing and logs nothing.
        reporter.set(mini, null);
        ShadowLog.clear();
        mini.reportEvent(AppQualityEvent.DOUYIN_MICROGAME_APP_LAUNCH);
        idle();
        // The two are the pay and reward reports.
        assertEquals(2, sent().size());
        assertEquals("", log());
    }

    /** Requests the server got so far, as form fields. */
    List<Map<String, String>> sent() {
        RecordedRequest r;
        try {
            while ((r = SdkServerStandIn.server().takeRequest(0, TimeUnit.MILLISECONDS)) != null) {
                // Only reports to /missing and the platform path count; other requests are taken
                // off the queue and dropped.
                if (!r.getPath().equals("/missing") && !r.getPath().equals(SdkServerStandIn.PLATFORM_REPORT_PATH)) continue;
                Map<String, String> m = new HashMap<>(SdkServerStandIn.form(r));
                // The path is stored with the fields so tests can tell the two destinations apart.
                m.put("path", r.getPath());
                sent.add(m);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return sent;
    }

    static void await(BooleanSupplier done) throws Exception {
        // Up to 400 rounds, each advancing the main looper by one simulated second and sleeping 10
        // ms for background threads; unlike idle, it fails if done never holds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle() throws Exception {
        // Always 60 rounds, a simulated minute, used to show that nothing more is sent.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
    }

    static String log() {
        StringBuilder sb = new StringBuilder();
        // One message per line, under the SDK's own log tag only.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    File[] cached() {
        File[] files = new File(app.getFilesDir(), "sq_report_cache").listFiles();
        // listFiles returns null when the directory does not exist, which counts as an empty
        // cache.
        return files == null ? new File[0] : files;
    }
}
