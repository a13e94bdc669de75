/*
 * Shows a short-lived banner with an account name near the top of an activity, added directly to
 * the activity's WindowManager. Each call replaces any banner still on screen, and each banner
 * removes itself after three seconds.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.base.common.util.ScreenUtils;

import java.lang.ref.WeakReference;

public class WelcomeToast {
    /**
     * Holds only the latest banner, and holds it weakly, so a banner that has already gone is not
     * kept in memory by this static field.
     */
    private static WeakReference<View> lastWelcomeToast;

    public synchronized static void show(final Activity activity, final String account) {
        final WindowManager windowManager = activity.getWindowManager();
        // The layout inflates through the context that ResourceUtils builds from the activity,
        // while the text view id is resolved against the activity itself.
        Context configurationContext = ResourceUtils.createDefaultFontSizeConfigurationContext(activity);
        final View view = LayoutInflater.from(configurationContext).inflate(ResourceMan.getLayoutId(configurationContext, "sq_h5_sdk_toast_welcome_layout"), null);
        TextView textView = (TextView) view.findViewById(ResourceMan.getResourceId(activity, "text_welcome_account"));
        textView.setText(account);

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowParams.packageName = activity.getPackageName();
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = android.R.style.Animation_Toast;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowParams.setFitInsetsIgnoringVisibility(true);
        }
        // The banner is neither focusable nor touchable, so key and touch input pass through to
        // the activity underneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // Pushed 56 dp below the top edge, converted to pixels for this device.
        windowParams.y = ScreenUtils.dp2px(activity, 56.0F);
        // Adding, replacing and the delayed removal all run on the UI thread, even when show() is
        // called from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lastWelcomeToast != null) {
                        View lastView = lastWelcomeToast.get();
                        tryHideWelcomeToast(windowManager, lastView);
                    }
                    lastWelcomeToast = new WeakReference<>(view);
                    windowManager.addView(view, windowParams);
                    // A newer banner may already have removed this view before the three seconds
                    // are up; tryHideWelcomeToast then finds no parent and does nothing.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tryHideWelcomeToast(windowManager, view);
                        }
                    }, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void tryHideWelcomeToast(WindowManager windowManager, View lastView) {
        // Only attached views are removed, so repeat calls for the same view do nothing.
        if (lastView != null && lastView.getParent() != null) {
            windowManager.removeViewImmediate(lastView);
        }
    }
}
