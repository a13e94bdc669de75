package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * ASUS: the supplementary device id service, {@code getOAID} (third call, after {@code isSupport} and
 * {@code getUDID}).
 */
public class AsusOaidProvider extends OaidProvider {

    public AsusOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID").setClassName("com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
        return transact(intent, "com.asus.msa.SupplementaryDID.IDidAidlInterface", IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
