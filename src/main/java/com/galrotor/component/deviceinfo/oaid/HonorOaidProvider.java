package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.provider.Settings;

/**
 * Honor: the OAID the system keeps in the global setting {@code oaid}.
 */
public class HonorOaidProvider extends OaidProvider {

    public HonorOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        return Settings.Global.getString(context.getContentResolver(), "oaid");
    }
}
