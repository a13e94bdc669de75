package com.lanrato.h5gamessdk.manager;

import android.app.Application;

import com.branefen.baselibs.utils.Logger;
import com.game.module.libs.utils.DeviceUUIDFactory;
import com.lanrato.h5gamessdk.model.MonitorItem;

/**
 * Device id of the SDK and the log of monitored steps.
 */
public class DataReportManager {

    private static volatile DataReportManager instance;

    private DataReportManager() {
    }

    public static DataReportManager getInstance() {
        if (instance == null) {
            synchronized (DataReportManager.class) {
                if (instance == null) {
                    instance = new DataReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return the device UUID kept for the SDK's context
     */
    public String getGUID() {
        return String.valueOf(DeviceUUIDFactory.getInstance(SDKAppManager.getInstance().getContext()).getDeviceUUID());
    }

    /**
     * Writes the item and its duration to the SDK log.
     */
    public void monitorDataReport(Application application, MonitorItem item) {
        Logger.i(Logger.TAG, "Monitor " + item + ", duration=" + item.getDuration());
    }
}
