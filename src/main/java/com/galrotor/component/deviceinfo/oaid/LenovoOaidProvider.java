/*
 * Gets the OAID by binding the vendor's device id service through an explicit package and class,
 * with no action, and sending it the first transaction with no arguments; transact returns null
 * when unavailable.
 */
package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lenovo / Motorola (ZUI): the device id service, {@code getOAID} (first call).
 */
public class LenovoOaidProvider extends OaidProvider {

    public LenovoOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        Intent intent = new Intent().setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        return transact(intent, "com.zui.deviceidservice.IDeviceidInterface", IBinder.FIRST_CALL_TRANSACTION);
    }
}
