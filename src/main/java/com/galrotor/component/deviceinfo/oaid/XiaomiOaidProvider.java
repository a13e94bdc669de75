/*
 * Gets the OAID by reflection on a system class that exists only on some builds, calling
 * getOAID(Context) on a new instance.
 */
package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Xiaomi (MIUI): the system class {@code com.android.id.impl.IdProviderImpl}, {@code getOAID(Context)}.
 */
public class XiaomiOaidProvider extends OaidProvider {

    public XiaomiOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        try {
            Class<?> idProvider = Class.forName("com.android.id.impl.IdProviderImpl");
            Method getOaid = idProvider.getMethod("getOAID", Context.class);
            // A missing class or method, a failing constructor or call, or a non-String result all
            // land in the catch and give null.
            return (String) getOaid.invoke(idProvider.newInstance(), context);
        } catch (Exception e) {
            // not a MIUI system
            Log.w(TAG, "xiaomi OAID failed: " + e);
            return null;
        }
    }
}
