package com.galrotor.component.deviceinfo;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.galrotor.component.deviceinfo.oaid.sq.OaidManager;

/**
 * Device facts.
 */
public class DeviceInfo {

    /**
     * @return the ABIs the CPU runs, most preferred first
     */
    public static String[] getCPUSupportedABIs() {
        return Build.SUPPORTED_ABIS;
    }

    /**
     * Reads the OAID ({@link OaidManager#getOAID()}, which blocks) on a background thread and
     * answers on the main thread.
     */
    public static void getOAID(final OnOaidListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String oaid = OaidManager.getOAID();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(oaid);
                    }
                });
            }
        }, "DeviceInfo-OAID").start();
    }
}
