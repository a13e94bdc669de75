package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.net.Uri;

/**
 * Meizu (Flyme): the open-id provider asked for {@code oaid}, column {@code value}.
 */
public class MeizuOaidProvider extends OaidProvider {

    public MeizuOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        return query(Uri.parse("content://com.meizu.flyme.openidsdk/"), new String[]{"oaid"}, "value");
    }
}
