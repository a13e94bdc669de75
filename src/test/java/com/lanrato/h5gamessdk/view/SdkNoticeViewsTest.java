/*
 * Robolectric tests of the permission dialog, shown on a plain Activity, and of the welcome toast,
 * whose view is added to the activity's window manager. The dialog test first resets the
 * SDKAppManager singleton and gives it Res's class name before any dialog is built. The toast test
 * advances the main looper to pin down how long the toast stays.
 */
package com.lanrato.h5gamessdk.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The permission notice dialog and the welcome toast. */
@RunWith(RobolectricTestRunner.class)
public class SdkNoticeViewsTest {
    /** The caller's resource-name constants. */
    public static class Res {
        /**
         * Plain name strings rather than ids: SDKAppManager is handed only this class's name
         * through setResClazzName.
         */
        public static final String SDK_DIALOG_STYLE = "sq_h5_sdk_dialog_style";
        public static final String SDK_DIALOG_PERMISSION = "sq_h5_sdk_dialog_permission";
    }

    @Test
    public void permissionDialogShowsNoticeAndOnlyOkCloses() throws Exception {
        // Clears the private static instance by reflection so getInstance below builds a fresh
        // manager instead of reusing one left by an earlier test in the same run.
        Field f = SDKAppManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Set before the SQPermissionDialog below is constructed.
        SDKAppManager.getInstance().setResClazzName(Res.class.getName());
        Activity activity = Robolectric.setupActivity(Activity.class);
        SQPermissionDialog dialog = new SQPermissionDialog(activity);
        // The dialog is shown first and filled afterwards, so the message and title are checked on
        // a dialog that is already showing.
        dialog.show();
        dialog.setNoticeMsg("需要存储权限");
        dialog.setTitleVisible(View.GONE);
        View root = dialog.getRootView();
        assertEquals("需要存储权限", ((TextView) find(root, "text_dialog_msg")).getText().toString());
        assertEquals(View.GONE, find(root, "text_dialog_title").getVisibility());

        // Neither the back key nor onBackPressed closes it, and outside touches cannot cancel it,
        // so btn_ok is the only way out.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        // One-element array so the lambda can write its result back.
        boolean[] showingInCallback = {false};
        dialog.setDismissCallback(() -> showingInCallback[0] = dialog.isShowing());
        find(root, "btn_ok").performClick();
        // The callback runs while the dialog is still showing, so dismissal happens after it.
        assertTrue(showingInCallback[0]);
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void welcomeToastShowsAtTopForThreeSecondsAndReplacesTheLast() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WelcomeToast.show(activity, "player_one");
        List<View> views = windowViews(activity);
        // The toast's view is the last one added to the activity's window manager.
        View first = views.get(views.size() - 1);
        assertEquals("player_one", ((TextView) find(first, "text_welcome_account")).getText().toString());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) first.getLayoutParams();
        // Masks off the horizontal gravity bits so only the vertical part is compared.
        assertEquals(android.view.Gravity.TOP, lp.gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK);

        WelcomeToast.show(activity, "player_two");
        // A second show removes the first view at once instead of queuing behind it.
        assertFalse(windowViews(activity).contains(first));
        View second = windowViews(activity).get(windowViews(activity).size() - 1);
        // Still attached at 2900 ms and gone by 3100 ms: the toast lasts about three seconds,
        // between these bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(windowViews(activity).contains(second));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(windowViews(activity).contains(second));
    }

    private static List<View> windowViews(Activity activity) {
        return ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
    }

    /**
     * Looks an id up by its resource name, so no compile-time ids of the SDK layouts are needed;
     * getIdentifier gives 0 for a name it does not know.
     */
    private static View find(View root, String name) {
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }
}
