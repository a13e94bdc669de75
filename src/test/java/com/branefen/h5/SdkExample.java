/*
 * Drives each SDK module once in a single Robolectric test, in this order: HttpDNS, the H5 SDK
 * core and its views, face recognition, ads, then the game duration timer, printing what each one
 * gives back. All steps share the application, one bare Activity and the main looper. Background
 * answers are waited for with settle, which alternates short sleeps with draining main-thread
 * posts until a deadline. Views are found by resource name through id and text, and the nested
 * Host answers the face module's requests synchronously.
 */
package com.branefen.h5;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branefen.baselibs.utils.GameDurationTimer;
import com.branefen.h5.testserver.SdkServerStandIn;
import com.cynono.face.recognition.activity.RecognitionMainActivity;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.utils.AsyncUtils;
import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.model.GameUser;
import com.game.usdk.plugin.ad.AdConfig;
import com.game.usdk.plugin.ad.AdManager;
import com.game.usdk.plugin.ad.OnGetAdConfigCallback;
import com.game.usdk.plugin.ad.toutiao.TTAd;
import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.MiniGameAppManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKTrackerManager;
import com.lanrato.h5gamessdk.view.SQPermissionDialog;
import com.lanrato.h5gamessdk.view.WelcomeToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example of the SDK modules that no screen of the app starts (README "Example"; not part of the
 * test run: surefire's default includes skip this name). It plays each module's caller once in
 * Robolectric against the stand-ins (server, one-tap login, face verification, ad network) and
 * prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /** The SDK caller's resource-name constants. */
    public static class Res {
        /**
         * Handed to SDKAppManager.init as Res.class; the values are resource names, not resource
         * ids.
         */
        public static final String SDK_DIALOG_STYLE = "sq_h5_sdk_dialog_style";
        public static final String SDK_DIALOG_PERMISSION = "sq_h5_sdk_dialog_permission";
    }

    /**
     * Robolectric's application, used as the context for module init and by id to resolve view
     * names against its package.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Comes before every module call, since the HttpDNS cache and the report path below point
        // at SdkServerStandIn.HOST and PLATFORM_REPORT_PATH.
        SdkServerStandIn.server();
        // A plain Activity serves as context for the modules that want an activity, and as the
        // owner whose windows, dialogs and started intents are read back later.
        Activity activity = Robolectric.setupActivity(Activity.class);

        // HttpDNS: the SDK's caller inits it; the cache names this machine as the service
        HttpDnsCacheManager cache = HttpDnsCacheManager.getInstance();
        // The cache is given its init, SDK version and server config before SQHttpDns.init runs;
        // the config's serviceIps is a one-element JSON array holding SdkServerStandIn.HOST.
        cache.init(app);
        cache.saveSdkVersion("1.0");
        cache.saveServerConfig("{\"serviceIps\":[\"" + SdkServerStandIn.HOST + "\"]}");
        SQHttpDns.getInstance().init(app, "fx", "1001", "100101", "1", "device", "1.0", "1.0",
                (code, fields) -> System.out.println("HttpDNS quality report: " + code + " " + fields));
        // A countDown task is queued on the same AsyncUtils executor that HttpDNS work goes
        // through, so the wait ends when that executor reaches it, or after 60 seconds at most.
        CountDownLatch settled = new CountDownLatch(1);
        AsyncUtils.getINSTANCE().executeAsync(settled::countDown);
        settled.await(60, TimeUnit.SECONDS);
        System.out.println("HttpDNS: enabled=" + SQHttpDns.getInstance().isHttpDnsGlobalEnable()
                + ", api.gamesdk.example -> " + SQHttpDns.getInstance().getIpByStrategy("api.gamesdk.example"));

        // H5 SDK core: init, one-tap login callbacks, activation report, a mini-game event
        SDKAppManager.getInstance().init(app, SDKAppManager.SDK_TYPE_37,
                () -> "https://api.gamesdk.example" + SdkServerStandIn.PLATFORM_REPORT_PATH, Res.class);
        // The third-login callback is registered with SDKAppManager before ThirdLoginManager is
        // initialised and preLogin is called.
        SDKAppManager.getInstance().initThirdLoginCallback(app);
        ThirdLoginManager.getInstance().init(app);
        ThirdLoginManager.getInstance().preLogin();
        SDKTrackerManager.getInstance(activity).init();
        MiniGameAppManager.getInstance().init(activity);
        MiniGameAppManager.getInstance().setUserInfo("u1", "open1", "union1");
        MiniGameAppManager.getInstance().reportEvent(AppQualityEvent.DOUYIN_MICROGAME_APP_LAUNCH);
        // Gives the login, activation and event requests three seconds to answer; the results are
        // then read from the Robolectric log by their marker substrings.
        settle(3000);
        ShadowLog.getLogs().stream().filter(l -> l.msg.contains("SHANYAN_") || l.msg.contains("ACTIVE_REPORT_SUCCESS")
                || l.msg.contains("DOUYIN_MICROGAME_APP_LAUNCH_REPORT"))
                .forEach(l -> System.out.println("H5 SDK: " + l.msg));

        // H5 SDK views
        WelcomeToast.show(activity, "player_one");
        // The notice is shown first, and settle(0) runs its posts before the message is set on it.
        SQPermissionDialog notice = new SQPermissionDialog(activity);
        notice.show();
        // Even with 0 the do-while makes one pass: it sleeps 50 ms and idles the main looper once
        // before checking the deadline.
        settle(0);
        notice.setNoticeMsg("游戏需要存储权限保存进度");
        String welcome = "";
        // The welcome toast is looked up among the views added to the activity's window manager;
        // the last one holding text_welcome_account wins, and welcome stays empty if none does.
        for (View window : ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews()) {
            if (window.findViewById(id("text_welcome_account")) != null) {
                welcome = text(window, "text_welcome_account");
            }
        }
        System.out.println("Views: welcome toast \"" + welcome
                + "\"; permission notice \"" + text(notice.getRootView(), "text_dialog_msg") + "\"");
        notice.dismiss();

        // Face recognition: the host answers its own requests; the verification stand-in sees no face
        FaceRecognitionManager face = FaceRecognitionManager.getInstance();
        face.setFaceRecognitionCallback(new Host());
        face.showRecognitionDialog(activity, "player_one", "张三", "110101199001011234");
        // Robolectric records the started activity instead of launching it, so the intent is taken
        // from the shadow and RecognitionMainActivity is built from it by hand.
        ShadowDialog.getLatestDialog().findViewById(id("tv_recognition_dialog_confirm")).performClick();
        Intent verify = shadowOf(activity).getNextStartedActivity();
        RecognitionMainActivity main = Robolectric.buildActivity(RecognitionMainActivity.class, verify).setup().get();
        // The camera permission is granted before the start click, so the flow goes straight to
        // verification rather than asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ((CheckBox) main.findViewById(id("cb_recognition_main_agree"))).setChecked(true);
        main.findViewById(id("btn_recognition_main_start")).performClick();
        settle(0);
        Intent result = shadowOf(main).getNextStartedActivityForResult().intent;
        // Reads 0 if the result intent carries no code.
        System.out.println("Face recognition: result screen code " + result.getIntExtra("RECOGNITION_RESULT_KEY_CODE", 0));

        // Ads: placement config from the server, then a reward video through the ad network stand-in
        AdManager.getInstance().getAdConfig(app, "9001", new OnGetAdConfigCallback() {
            public void onAdConfig(AdConfig config) {
                System.out.println("Ads: config reward=" + config.rewardAdPlacementId
                        + " interstitial=" + config.interstitialAdPlacementId);
            }

            public void onNoAdConfig() {
                System.out.println("Ads: no config");
            }
        });
        // Waits three seconds for the server's placement config to reach onAdConfig or
        // onNoAdConfig.
        settle(3000);
        GameUSDK.getInstance().setGameUser(new GameUser("u1", "t1")); // as the app does after login
        TTAd ad = new TTAd();
        ad.init(activity, "5001", new GameUInitListener() {
            public void initSuccess() {
                System.out.println("Ads: network started");
            }

            public void initFail(int code, String msg) {
                System.out.println("Ads: network failed " + code + " " + msg);
            }
        });
        ad.loadAd(activity, new GameUADConfig("9001", GameUADConfig.MODEL_PLAY, "gold", false, false),
                new GameULoadAdListener() {
                    public void onAdError(int code, String msg) {
                        System.out.println("Ads: closed/error " + code + " " + msg);
                    }

                    public void onAdCached() {
                        System.out.println("Ads: cached");
                    }

                    public void onAdShow() {
                        System.out.println("Ads: showing");
                    }

                    public void onAdComplete(String extra) {
                        System.out.println("Ads: reward for " + extra);
                    }
                });

        // Game duration timer: told every minute while the game is in the foreground
        GameDurationTimer.addTimer(new GameDurationTimer(1, (duration, total, foreground) ->
                System.out.println("Game duration: " + duration + " min (total " + total + " min, foreground " + foreground + ")")));
        // Timer is added, enabled, started and resumed in this order; idleFor then advances the
        // looper's clock two minutes without real waiting, so the 1-minute timer has room to fire
        // within it.
        GameDurationTimer.enable(true);
        GameDurationTimer.start();
        GameDurationTimer.onActivityResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        GameDurationTimer.stop();
        // Only the latest toast is printed, whichever step showed it.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("Toast (latest): " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Lets background answers arrive and main-thread posts run. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * The named view must exist under root and be a TextView.
     */
    private String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    /** The face module's host: answers the certify id and takes the uploaded result. */
    static class Host implements FaceRecognitionManager.IFaceRecognitionCallback {
        public void logoutClick() { }
        public void serviceClick(Context c) { }
        public void recognitionBack() { }
        public void dataReport(int type, String recognitionType) { }
        public void agreementClick(int type) { }
        /**
         * Answers at once with a fixed help text.
         */
        public void requestHelp(Context c, ICallback<String> cb) { cb.onSuccess("联系客服"); }
        public void requestCertifyId(Context c, String idCard, String name, String meta, ICallback<String> cb) {
            // The certify id is derived from the ID card's hashCode, so the same card always gets
            // the same id.
            cb.onSuccess("certify-" + idCard.hashCode());
        }
        public void requestRecognitionResult(Context c, String idCard, String name, String type, String meta,
                                             String certifyId, String status, ICallback<RecognitionResult> cb) {
            System.out.println("Face recognition: verification status " + status + " for " + certifyId);
            // Status "1" maps to code 1 and every other status to 101, the codes the result screen
            // shows as success and failure.
            cb.onSuccess(new RecognitionResult("1".equals(status) ? 1 : 101, null));
        }
    }
}
