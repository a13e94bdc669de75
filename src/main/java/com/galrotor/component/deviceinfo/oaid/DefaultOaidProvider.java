package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;

/**
 * Manufacturers without a known OAID source: no OAID.
 */
public class DefaultOaidProvider extends OaidProvider {

    public DefaultOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        return null;
    }
}
