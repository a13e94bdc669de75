package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Huawei: the open device identifier service of HMS Core, {@code getOaid} (first call).
 */
public class HuaweiOaidProvider extends OaidProvider {

    public HuaweiOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");
        return transact(intent, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", IBinder.FIRST_CALL_TRANSACTION);
    }
}
