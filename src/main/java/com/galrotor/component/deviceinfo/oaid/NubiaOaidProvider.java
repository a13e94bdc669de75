/*
 * Gets the OAID with a single content-provider call instead of a query or a bound service; every
 * failure, such as a missing provider, yields null.
 */
package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * nubia: the identity provider's {@code getOAID} call; code 0 carries the {@code id}.
 */
public class NubiaOaidProvider extends OaidProvider {

    public NubiaOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        try {
            Bundle bundle = context.getContentResolver().call(Uri.parse("content://cn.nubia.identity/identity"),
                    "getOAID", null, null);
            // A null bundle, or any code other than 0, including the -1 default for a missing key,
            // means no OAID.
            return bundle != null && bundle.getInt("code", -1) == 0 ? bundle.getString("id") : null;
        } catch (Exception e) {
            // no such provider
            Log.w(TAG, "nubia OAID failed: " + e);
            return null;
        }
    }
}
