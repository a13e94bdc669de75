package com.game.module.channel;

import com.game.module.libs.utils.PhoneInfo;

import org.json.JSONObject;

/**
 * 设备信息，给 H5 页面的 JSON
 */
public class DeviceInfo {

    /**
     * @return PhoneInfo's facts as JSON text
     */
    public String getDeviceInfo() {
        return new JSONObject(PhoneInfo.getInstance().getInfo()).toString();
    }
}
