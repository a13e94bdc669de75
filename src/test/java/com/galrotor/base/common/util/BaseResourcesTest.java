package com.galrotor.base.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.h5.R;
import com.galrotor.component.sqfileprovider.SQFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseResourcesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void defaultFontSizeContextFindsResourcesByName() {
        RuntimeEnvironment.setFontScale(1.3f);
        Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(app);
        assertEquals(1.3f, app.getResources().getConfiguration().fontScale, 0f);
        assertEquals(1.0f, context.getResources().getConfiguration().fontScale, 0f);
        assertEquals(R.string.app_name, ResourceMan.getStringId(context, "app_name"));
        // a name looked up as another type is not found
        assertEquals(0, ResourceMan.getLayoutId(context, "app_name"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dp2pxFollowsTheDensityAndRounds() {
        assertEquals(112, ScreenUtils.dp2px(app, 56f));
        RuntimeEnvironment.setQualifiers("ldpi");
        assertEquals(42, ScreenUtils.dp2px(app, 56f));
        assertEquals(1, ScreenUtils.dp2px(app, 1f));
    }

    @Test
    public void fileProviderSharesACacheFile() {
        File file = new File(app.getCacheDir(), "pic.jpg");
        Uri uri = SQFileProvider.getUriForFile(app, app.getPackageName() + ".sqfileprovider", file);
        assertEquals("content://com.branefen.h5.sqfileprovider/cache/pic.jpg", uri.toString());
    }
}
