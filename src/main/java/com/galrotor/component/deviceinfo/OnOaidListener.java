package com.galrotor.component.deviceinfo;

/**
 * Answer of {@link DeviceInfo#getOAID(OnOaidListener)}, on the main thread.
 */
public interface OnOaidListener {

    /**
     * @param oaid the OAID, "" when the device gives none
     */
    void onSuccess(String oaid);
}
