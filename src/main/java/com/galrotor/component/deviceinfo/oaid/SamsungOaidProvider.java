/*
 * Gets the OAID by binding the vendor's device id service by explicit component and sending it the
 * first transaction without arguments; transact yields null when the service is absent, slow to
 * connect or failing.
 */
package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Samsung: the device id service, {@code getOAID} (first call).
 */
public class SamsungOaidProvider extends OaidProvider {

    public SamsungOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        Intent intent = new Intent().setClassName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService");
        return transact(intent, "com.samsung.android.deviceidservice.IDeviceIdService", IBinder.FIRST_CALL_TRANSACTION);
    }
}
