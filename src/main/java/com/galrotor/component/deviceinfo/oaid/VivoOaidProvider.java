package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.net.Uri;

/**
 * vivo: the system identifier provider, row of the OAID path, column {@code value}.
 */
public class VivoOaidProvider extends OaidProvider {

    public VivoOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        return query(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null, "value");
    }
}
