/*
 * Checks under Robolectric that the OAID lookup binds a vendor ID service, reads the ID through a
 * Binder transaction off the main thread, and delivers the answer on the main thread. The test
 * registers a fake service component with a stub binder, sets the manufacturer, initialises
 * OaidManager, then pumps the main looper until the callback fires and checks that no service
 * stays bound.
 */
package com.galrotor.component.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;

import com.galrotor.component.deviceinfo.oaid.sq.OaidManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @After
    public void reset() {
        // OaidManager keeps its chosen provider and cached ID in static fields, so clearing both
        // stops one test's provider or cached answer from leaking into the next.
        ReflectionHelpers.setStaticField(OaidManager.class, "oaidImpl", null);
        ReflectionHelpers.setStaticField(OaidManager.class, "oaid", null);
    }

    @Test
    public void getOaidAsksTheVendorServiceOffTheMainThreadAndAnswersOnIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = "com.samsung.android.deviceidservice";
        ComponentName service = new ComponentName(pkg, pkg + ".DeviceIdService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app).setComponentNameAndServiceForBindService(service, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The stub checks the interface token the caller wrote, then replies with an empty
                // exception header and a string; only the first transaction code yields the
                // expected ID.
                data.enforceInterface(pkg + ".IDeviceIdService");
                reply.writeNoException();
                reply.writeString(code == FIRST_CALL_TRANSACTION ? "S4" : "other call");
                return true;
            }
        });
        // Set before init, because init picks the provider from the manufacturer.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        OaidManager.init(app);
        final Object[] answer = new Object[2];
        DeviceInfo.getOAID(oaid -> {
            answer[0] = oaid;
            answer[1] = Thread.currentThread();
        });
        // Each round sleeps 10 ms so background work can progress, then drains the main looper so
        // a posted callback runs; 500 rounds cap the wait near five seconds.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("S4", answer[0]);
        assertSame(Looper.getMainLooper().getThread(), answer[1]);
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }
}
