/*
 * Each test runs the real utility code through Robolectric and checks results against values
 * computed another way, such as a JDK DES cipher and Base64 encoder for the stored login, known
 * Base64 and MD5 outputs, a looper idled for set spans, or a fixed-seed noise image.
 */
package com.game.module.libs.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.branefen.baselibs.utils.GameDurationTimer;
import com.galrotor.component.sqhttpdns.utils.SPUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The foundation utilities' jobs: remembered login through DES, BASE64, the duration timer, images, preferences. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void remembersUserAndPasswordThroughDes() throws Exception {
        ApplicationPrefUtils.setRememberUserData(ctx, "alice");
        ApplicationPrefUtils.setRememberPwdData(ctx, "p@ss word");
        // The username is re-encrypted with JDK DES (ECB, PKCS5 padding) under
        // ApplicationPrefUtils.KEY and Base64-encoded, so the stored text must match that scheme
        // byte for byte.
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ApplicationPrefUtils.KEY.getBytes(), "DES"));
        assertEquals(Base64.getEncoder().encodeToString(des.doFinal("alice".getBytes())),
                ApplicationPrefUtils.getString(ctx, ApplicationPrefUtils.PREFIX_USERNAME, null));
        assertEquals("alice", ApplicationPrefUtils.getRememberUserData(ctx, null));
        assertEquals("p@ss word", ApplicationPrefUtils.getRememberPwdData(ctx, null));
        // a stored value that is no ciphertext (plain text, bad padding) reads as null
        for (String wrong : new String[] {"secret", "AAAAAAAAAAA="}) {
            ApplicationPrefUtils.setString(ctx, ApplicationPrefUtils.PREFIX_PASSWORD, wrong);
            assertNull(wrong, ApplicationPrefUtils.getRememberPwdData(ctx, null));
        }
    }

    @Test
    public void base64RoundTripWithPadding() {
        // One, two and three input bytes give two, one and no padding characters.
        assertEquals("YQ==YWI=YWJj", new String(BASE64.encode("a".getBytes()))
                + new String(BASE64.encode("ab".getBytes())) + new String(BASE64.encode("abc".getBytes())));
    }

    @Test
    public void gameDurationTimerTellsEveryIntervalRemainderOnStopNothingWhenDisabled() {
        List<String> told = new ArrayList<>();
        // With an interval of 2 and five minutes idled, the callback gets 2/2 and 2/4, and stop
        // reports the leftover 1 with total 5, so both values count minutes here.
        GameDurationTimer timer = new GameDurationTimer(2, (d, total, fg) -> told.add(d + "/" + total));
        GameDurationTimer.addTimer(timer);
        GameDurationTimer.enable(true);
        GameDurationTimer.start();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        GameDurationTimer.stop();
        assertEquals(Arrays.asList("2/2", "2/4", "1/5"), told);

        told.clear();
        GameDurationTimer.removeTimer(timer);
        timer = new GameDurationTimer(1, (d, total, fg) -> told.add(d + "/" + total));
        GameDurationTimer.addTimer(timer);
        GameDurationTimer.start();
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        // After 90 seconds only the first minute has been reported; once disabled, nothing more
        // arrives, not even a remainder on stop.
        GameDurationTimer.enable(false);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        GameDurationTimer.stop();
        GameDurationTimer.removeTimer(timer);
        assertEquals(Arrays.asList("1/1"), told);
    }

    @Test
    public void spUtilsTypedPutGetAndRemoveByPrefix() {
        Object[] values = {"v", 3, true, 1.5f, 9L};
        for (int i = 0; i < values.length; i++) {
            // Each value is read back below with a default of the same type, covering String, int,
            // boolean, float and long.
            SPUtils.put(ctx, "dns_" + i, values[i]);
        }
        SPUtils.put(ctx, "keep", "k");
        assertEquals("v", SPUtils.get(ctx, "dns_0", ""));
        assertEquals(3, SPUtils.get(ctx, "dns_1", 0));
        assertEquals(true, SPUtils.get(ctx, "dns_2", false));
        assertEquals(1.5f, SPUtils.get(ctx, "dns_3", 0f));
        assertEquals(9L, SPUtils.get(ctx, "dns_4", 0L));
        // Only keys starting with dns_ go: keep survives, and a removed key reads as the given
        // default, 7.
        SPUtils.removeKeyByPrefix(ctx, "dns_");
        for (int i = 0; i < values.length; i++) {
            assertFalse(SPUtils.contains(ctx, "dns_" + i));
        }
        assertEquals(7, SPUtils.get(ctx, "dns_1", 7));
        assertEquals("k", SPUtils.get(ctx, "keep", null));
    }

    @Test
    public void unionDeviceIdStaysAndMd5IsHex() {
        String id = CommonUtils.getUnionDeviceId(ctx);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        // A second call returns the same id.
        assertEquals(id, CommonUtils.getUnionDeviceId(ctx));
        // The expected value is the standard MD5 of "a" in lowercase hex.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", CommonUtils.getMd5EncryptionStr("a"));
    }

    @Test
    public void selectedImageOver200KbIsCopiedCompressed() throws Exception {
        // Random pixels from a fixed seed compress poorly, so the PNG ends up over the 200 KB the
        // assertion needs.
        Bitmap noise = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Random r = new Random(3);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                noise.setPixel(x, y, 0xff000000 | r.nextInt());
            }
        }
        File src = new File(ctx.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(src.length() > 200 * 1024);
        File copy = new File(BitmapUtils.getSelectedImage(ctx, src.getPath()));
        // The copy keeps the source name under the files directory and is smaller but still 400 by
        // 400.
        assertEquals(new File(ctx.getFilesDir(), "mcsdk/shot.png"), copy);
        assertTrue(copy.length() > 0 && copy.length() < src.length());
        Bitmap back = BitmapFactory.decodeFile(copy.getPath());
        assertEquals(400, back.getWidth());
        assertEquals(400, back.getHeight());
    }
}
