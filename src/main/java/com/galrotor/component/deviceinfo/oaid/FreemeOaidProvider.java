package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Freeme OS (ZTE and others): the MSA ids supplier service, {@code getOAID} (third call, after
 * {@code isSupported} and {@code getUDID}).
 */
public class FreemeOaidProvider extends OaidProvider {

    public FreemeOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        Intent intent = new Intent("android.service.action.msa").setPackage("com.android.creator");
        return transact(intent, "com.android.creator.IdsSupplier", IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
