/*
 * Tests the face-recognition prompts, the main verification screen and the result screen in
 * Robolectric, with Host acting as the game's callback: it records each call in its log and
 * answers every request synchronously. setUp clears the manager singleton and sets an ARM-only CPU
 * list before each test, so no manager state carries over between tests. Dialogs are compared as
 * one pipe-joined string built by dialog, and result screens as icon, message and a per-view
 * visibility code built by screen. Activities the code starts are read from the shadows, or built
 * directly with main() and result() carrying the extras the prompts would pass.
 */
package com.cynono.face.recognition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Face recognition prompts and screens, with the test playing the host's callback. */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {

    /** The host: logs each call and answers the requests. */
    static class Host implements FaceRecognitionManager.IFaceRecognitionCallback {
        /**
         * Tests compare the whole list's toString, so both the order and the exact wording of each
         * entry matter.
         */
        final List<String> log = new ArrayList<>();
        /**
         * Null makes requestCertifyId succeed with "cid"; any other value makes it fail with that
         * message.
         */
        String certifyError;
        /**
         * The fourth argument of requestCertifyId is kept so a test can check the device JSON sent
         * with it.
         */
        String meta;

        public void logoutClick() { log.add("logout"); }
        public void serviceClick(Context c) { log.add("service"); }
        public void recognitionBack() { log.add("back"); }
        public void dataReport(int type, String recognitionType) { log.add("report " + type + " " + recognitionType); }
        public void agreementClick(int type) { }
        /**
         * Help always fails, so the help dialog shows this message in place of help content.
         */
        public void requestHelp(Context c, ICallback<String> cb) { log.add("help"); cb.onFail("帮助加载失败"); }
        public void requestCertifyId(Context c, String a, String b, String d, ICallback<String> cb) {
            log.add("certify " + a + " " + b);
            meta = d;
            if (certifyError != null) cb.onFail(certifyError); else cb.onSuccess("cid");
        }
        public void requestRecognitionResult(Context c, String a, String b, String d, String e, String certifyId,
                                             String status, ICallback<RecognitionResult> cb) {
            log.add("result " + a + " " + b + " " + d + " " + certifyId + " " + status);
            // Every upload is answered with code 101, so the result screen opened afterwards is
            // always the failed state.
            cb.onSuccess(new RecognitionResult(101, null));
        }
    }

    private final Host host = new Host();
    private FaceRecognitionManager manager;
    private Activity game;

    @Before
    public void setUp() {
        // With the static instance cleared, getInstance below creates a new manager, so dialogs
        // and callbacks from earlier tests are gone.
        ReflectionHelpers.setStaticField(FaceRecognitionManager.class, "instance", null);
        // Only arm64-v8a is listed by default; x86ShowsUnsupportedCpuDialogInstead overrides this
        // to reach the unsupported-CPU dialog.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        manager = FaceRecognitionManager.getInstance();
        manager.setFaceRecognitionCallback(host);
        game = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Returns 0 for an unknown name, as getIdentifier does.
     */
    private static int res(String name, String type) {
        Context c = RuntimeEnvironment.getApplication();
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    private static String str(String name) {
        return RuntimeEnvironment.getApplication().getString(res("sq_h5_sdk_face_recognition_" + name, "string"));
    }

    /**
     * The owner must be a Dialog or an Activity, and the result is cast to whatever view type the
     * caller expects.
     */
    private static <T extends View> T v(Object owner, String id) {
        return owner instanceof Dialog ? ((Dialog) owner).findViewById(res(id, "id"))
                : ((Activity) owner).findViewById(res(id, "id"));
    }

    private static String text(Object owner, String id) {
        return ((TextView) v(owner, id)).getText().toString();
    }

    /** Dialog: title, title button, message, visible cancel and confirm texts ("-" when gone). */
    private static String dialog(Dialog d) {
        // Each of the five views adds "|" plus its text if VISIBLE, or "|-" otherwise; a leading
        // "||" therefore means a visible title with empty text, while "|-" would mean a hidden
        // title.
        String s = "";
        for (String id : new String[]{"title", "title_button", "message", "cancel", "confirm"}) {
            View view = v(d, "tv_recognition_dialog_" + id);
            s += "|" + (view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() : "-");
        }
        return s;
    }

    private static void click(Object owner, String id) {
        v(owner, id).performClick();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each call consumes one recorded intent, so a second call returns the next one started, or
     * null.
     */
    private Intent nextStarted() {
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void recognitionDialogStartsOrSuspends() {
        manager.showRecognitionDialog(game, "acc", "张三", "110");
        Dialog prompt = latest();
        assertEquals("|" + str("title") + "|" + str("help") + "|" + str("dialog_recognition_remind") + "|"
                + str("dialog_suspend") + "|" + str("dialog_start"), dialog(prompt));

        // Cancel hides the prompt and opens the exit enquiry; "think again" below reshows the same
        // prompt object.
        click(prompt, "tv_recognition_dialog_cancel");
        Dialog exit = latest();
        assertFalse(prompt.isShowing());
        assertEquals("|" + str("dialog_exit_enquire") + "|-|" + str("dialog_exit_message") + "|" + str("dialog_think_again")
                + "|" + str("dialog_confirm"), dialog(exit));
        click(exit, "tv_recognition_dialog_cancel");
        assertTrue(prompt.isShowing());
        assertFalse(exit.isShowing());
        // Cancel then confirm on the exit enquiry is the only path that logs out, and it is the
        // first log entry.
        click(prompt, "tv_recognition_dialog_cancel");
        click(exit, "tv_recognition_dialog_confirm");
        assertEquals("[logout]", host.log.toString());

        manager.showRecognitionDialog(game, "acc", "张三", "110");
        // The same prompt object is clicked after the second show, which holds only because the
        // manager reuses one dialog for the same activity.
        click(prompt, "tv_recognition_dialog_confirm");
        assertFalse(prompt.isShowing());
        // Index 1, since entry 0 is the logout from the first round.
        assertEquals("report 1 0", host.log.get(1));
        Intent start = nextStarted();
        assertEquals(RecognitionMainActivity.class.getName(), start.getComponent().getClassName());
        // The recognition prompt passes type "0"; the account-error dialog passes "1", as checked
        // further down.
        assertEquals("acc 张三 110 0", start.getStringExtra("USER_ACCOUNT_KEY") + " " + start.getStringExtra("USER_NAME_KEY")
                + " " + start.getStringExtra("USER_ID_CARD_KEY") + " " + start.getStringExtra("RECOGNITION_TYPE_KEY"));
    }

    @Test
    public void aNewScreenGetsItsOwnPrompt() {
        manager.showRecognitionDialog(game, "acc", "张三", "110");
        Dialog first = latest();
        // After the first activity finishes, a new activity gets a new dialog rather than the one
        // bound to the finished screen.
        game.finish();
        manager.showRecognitionDialog(Robolectric.setupActivity(Activity.class), "acc", "张三", "110");
        assertNotSame(first, latest());
        assertTrue(latest().isShowing());
    }

    @Test
    public void x86ShowsUnsupportedCpuDialogInstead() {
        // With x86_64 listed, even alongside arm64-v8a, the manager shows the unsupported-CPU
        // dialog in place of the prompt.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64", "arm64-v8a"});
        manager.showRecognitionDialog(game, "acc", "张三", "110");
        Dialog tips = latest();
        assertEquals("||" + str("service") + "|" + str("dialog_unsupported_cpu") + "|" + str("exit_game") + "|-", dialog(tips));
        // The title button calls serviceClick and cancel calls logoutClick and closes the dialog,
        // giving the log "service, logout".
        click(tips, "tv_recognition_dialog_title_button");
        click(tips, "tv_recognition_dialog_cancel");
        assertFalse(tips.isShowing());
        assertEquals("[service, logout]", host.log.toString());
    }

    @Test
    public void accountErrorDelayAndServiceCloseButtons() {
        manager.showAccountErrorDialog(game, "acc", "张三", "110");
        Dialog error = latest();
        assertEquals("||" + str("service") + "|" + str("dialog_error_remind") + "|" + str("exit_game") + "|"
                + str("confirm"), dialog(error));
        click(error, "tv_recognition_dialog_title_button");
        click(error, "tv_recognition_dialog_cancel");
        // Re-showing reuses the error dialog, whose confirm reports "1 1" and starts the main
        // screen with type "1".
        manager.showAccountErrorDialog(game, "acc", "张三", "110");
        click(error, "tv_recognition_dialog_confirm");
        assertFalse(error.isShowing());
        assertEquals("1", nextStarted().getStringExtra("RECOGNITION_TYPE_KEY"));

        manager.showRecognitionDelayDialog(game);
        Dialog delay = latest();
        assertEquals("|" + str("title") + "|" + str("help") + "|" + str("dialog_interrupt_remind") + "|"
                + str("dialog_know") + "|-", dialog(delay));
        // Cancel on the delay dialog only closes it, adding nothing to the log.
        click(delay, "tv_recognition_dialog_cancel");
        assertFalse(delay.isShowing());

        manager.showServiceCloseDialog(game);
        Dialog closed = latest();
        assertEquals("||" + str("service") + "|" + str("dialog_service_close_remind") + "|" + str("exit_game")
                + "|-", dialog(closed));
        click(closed, "tv_recognition_dialog_cancel");
        assertFalse(closed.isShowing());
        // The final logout is the service-close dialog's cancel; the earlier entries come from the
        // account-error dialog.
        assertEquals("[service, logout, report 1 1, logout]", host.log.toString());
    }

    @Test
    public void helpFailureIsShownAndAskedAgain() {
        manager.showRecognitionDelayDialog(game);
        Dialog delay = latest();
        // The title button asks Host for help each time; the failure message is shown in a
        // separate dialog whose confirm hides it and whose second request reshows the same object,
        // giving the log "help, help".
        click(delay, "tv_recognition_dialog_title_button");
        Dialog help = latest();
        assertEquals("|" + str("dialog_common_question_title") + "|-|帮助加载失败|-|" + str("dialog_know"), dialog(help));
        click(help, "tv_recognition_dialog_confirm");
        assertFalse(help.isShowing());
        click(delay, "tv_recognition_dialog_title_button");
        assertTrue(help.isShowing());
        assertEquals("[help, help]", host.log.toString());
    }

    private RecognitionMainActivity main() {
        Intent i = new Intent(game, RecognitionMainActivity.class).putExtra("USER_ACCOUNT_KEY", "acc")
                .putExtra("USER_NAME_KEY", "张三").putExtra("USER_ID_CARD_KEY", "110").putExtra("RECOGNITION_TYPE_KEY", "0");
        return Robolectric.buildActivity(RecognitionMainActivity.class, i).setup().get();
    }

    /**
     * Permission is granted and the box ticked before the click, and the looper is drained so
     * posted steps of the verification run before the test asserts.
     */
    private void agreeAndStart(RecognitionMainActivity a) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((CheckBox) v(a, "cb_recognition_main_agree")).setChecked(true);
        click(a, "btn_recognition_main_start");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenVerifiesAndUploadsTheResult() {
        RecognitionMainActivity a = main();
        Spanned hint = (Spanned) ((TextView) v(a, "tv_recognition_main_hint")).getText();
        // The account name's first position, e.g. 5 if it starts at index 5, must give a span
        // covering 5-8, the three characters of "acc".
        int at = hint.toString().indexOf("acc");
        ForegroundColorSpan span = hint.getSpans(0, hint.length(), ForegroundColorSpan.class)[0];
        assertEquals(at + "-" + (at + 3), hint.getSpanStart(span) + "-" + hint.getSpanEnd(span));
        assertEquals(a.getColor(res("sq_h5_sdk_face_recognition_color_cyan", "color")), span.getForegroundColor());
        assertEquals("张三 110", text(a, "tv_recognition_main_name") + " " + text(a, "tv_recognition_main_id"));

        // Without the agreement box ticked, start only shows a toast and never calls Host.
        click(a, "btn_recognition_main_start");
        assertEquals(str("agreement_agree"), ShadowToast.getTextOfLatestToast());
        assertTrue(host.log.isEmpty());

        agreeAndStart(a);
        assertTrue(host.meta.contains("\"deviceType\":\"android\""));
        // the stand-in sees no face: 2006 uploads status "0"
        assertEquals("[certify 110 张三, result 110 张三 0 cid 0]", host.log.toString());
        // The result screen is started for a result, carrying the 101 that Host returned.
        Intent shown = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognitionResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(101, shown.getIntExtra("RECOGNITION_RESULT_KEY_CODE", 0));
    }

    @Test
    public void failedCertifyIdShowsTheMessageAndReports() {
        host.certifyError = "实名信息有误";
        agreeAndStart(main());
        // The failed certify message is shown as a toast, and a type-0 report follows the certify
        // call.
        assertEquals("实名信息有误", ShadowToast.getTextOfLatestToast());
        assertEquals("[certify 110 张三, report 0 0]", host.log.toString());
    }

    @Test
    public void deniedCameraPointsToTheSettings() {
        RecognitionMainActivity a = main();
        ((CheckBox) v(a, "cb_recognition_main_agree")).setChecked(true);
        // No camera permission was granted, so the click asks for it, which Robolectric records as
        // an activity started for a result.
        click(a, "btn_recognition_main_start");
        // the platform's answer to the permission request, through the activity's own dispatch
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // Feeds the denial back through the activity's own result dispatch, as the platform
        // answers a permission request.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请前往手机-设置中开启相机权限。", ShadowToast.getTextOfLatestToast());
        // A denied camera shows only a toast pointing to the settings; Host is never called.
        assertTrue(host.log.isEmpty());
    }

    @Test
    public void mainScreenBackAndResultCodes() {
        RecognitionMainActivity a = main();
        // The title back button and the system back both finish the screen and log "back".
        click(a, "iv_recognition_title_back");
        assertTrue(a.isFinishing());
        a = main();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals("[back, back]", host.log.toString());

        a = main();
        // Result code 1001 leaves the screen open, 1002 finishes it, and 1003 finishes it and logs
        // out; resultScreenButtons shows retry, back to game and exit account sending these codes.
        a.onActivityResult(1000, 1001, null);
        assertFalse(a.isFinishing());
        a.onActivityResult(1000, 1002, null);
        assertTrue(a.isFinishing());
        a = main();
        a.onActivityResult(1000, 1003, null);
        assertTrue(a.isFinishing());
        assertEquals("[back, back, logout]", host.log.toString());
    }

    private RecognitionResultActivity result(int code, String message) {
        Intent i = new Intent(game, RecognitionResultActivity.class)
                .putExtra("RECOGNITION_RESULT_KEY_CODE", code).putExtra("RECOGNITION_RESULT_KEY_MESSAGE", message);
        return Robolectric.buildActivity(RecognitionResultActivity.class, i).setup().get();
    }

    /** Icon resource, message, then V/G/I for the tips, retry, back to game, exit account, service. */
    private static String screen(Activity a) {
        ImageView icon = v(a, "iv_recognition_result_icon");
        String s = shadowOf(icon.getDrawable()).getCreatedFromResId() + "|" + text(a, "tv_recognition_result_message") + "|";
        for (String id : new String[]{"ll_recognition_result_failed", "btn_recognition_result_retry",
                "btn_recognition_result_back_game", "btn_recognition_result_exit_account", "tv_recognition_result_contact_service"}) {
            // Visibility values are 0, 4 and 8, so dividing by 4 gives indexes 0, 1 and 2 into
            // "VIG": GONE, 8, becomes 'G'.
            s += "VIG".charAt(v(a, id).getVisibility() / 4);
        }
        return s;
    }

    private static String icon(String name) {
        return res("sq_h5_sdk_icon_recognition_" + name, "drawable") + "|";
    }

    @Test
    public void resultScreenShowsEachCode() {
        // Code 1 shows only back to game, with service INVISIBLE; 101 shows tips, retry, exit and
        // service; -1 uses the time-out icon with retry and service.
        assertEquals(icon("success") + str("result_success") + "|GGVGI", screen(result(1, null)));
        assertEquals(icon("failed") + str("result_fail") + "|VVGVV", screen(result(101, "")));
        assertEquals(icon("time_out") + str("network_certify_result_fail") + "|GVGGV", screen(result(-1, null)));
    }

    @Test
    public void resultScreenButtons() {
        RecognitionResultActivity a = result(101, null);
        // the last link of the failed state can be scrolled fully into view on the default screen
        View link = v(a, "tv_recognition_result_contact_service");
        // Asks for the whole link to be scrolled into view, then checks its visible rectangle is
        // as tall as the link.
        link.requestRectangleOnScreen(new Rect(0, 0, link.getWidth(), link.getHeight()), true);
        Rect seen = new Rect();
        assertTrue(link.getGlobalVisibleRect(seen));
        assertEquals(link.getHeight(), seen.height());
        // Back does nothing on the result screen: the activity is not finishing.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        click(a, "tv_recognition_result_contact_service");
        assertEquals("[service]", host.log.toString());
        String codes = "";
        // Each button finishes its own screen, since no entry gets the "open " prefix, and sets
        // 1001, 1002 or 1003 as the result code.
        for (String[] pick : new String[][]{{"101", "retry"}, {"1", "back_game"}, {"101", "exit_account"}}) {
            a = result(Integer.parseInt(pick[0]), null);
            click(a, "btn_recognition_result_" + pick[1]);
            codes += (a.isFinishing() ? "" : "open ") + shadowOf(a).getResultCode() + " ";
        }
        assertEquals("1001 1002 1003 ", codes);
    }
}
