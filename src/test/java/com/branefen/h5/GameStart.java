package com.branefen.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start of the app in Robolectric, its host here (README "Start"; not part of the test run:
 * surefire's default includes skip this name). It launches GameActivity as the launcher does, lets
 * SDK init and the delayed login run, prints what the activity shows and saves a screenshot to
 * target/game-start.png. It never destroys the activity, so GameActivity.onDestroy's System.exit is
 * not reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    @Test
    public void start() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        GameActivity a = Robolectric.buildActivity(GameActivity.class,
                ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        GameUser user = GameUSDK.getInstance().getGameUser();
        System.out.println("Login: " + (user == null ? "none" : "uid=" + user.getUid() + " token=" + user.getToken()));
        System.out.println("Game web view loaded: "
                + (a.mWebView == null ? "nothing" : shadowOf((WebView) a.mWebView).getLastLoadedUrl()));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog: " + d.getClass().getSimpleName() + (d.isShowing() ? " (showing)" : " (closed)"));
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("Toast (" + ShadowToast.shownToastCount() + " shown, latest): " + ShadowToast.getTextOfLatestToast());
        }

        View decor = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        // dialogs are windows of their own: drawn centred on top, as the screen shows them
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.getWindow().getDecorView();
            if (d.isShowing() && v.getWidth() > 0) {
                canvas.save();
                canvas.translate((shot.getWidth() - v.getWidth()) / 2f, (shot.getHeight() - v.getHeight()) / 2f);
                v.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/game-start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/game-start.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
    }
}
