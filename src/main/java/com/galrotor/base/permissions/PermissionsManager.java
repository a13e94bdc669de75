/*
 * Process-wide singleton that checks whether a runtime permission is already granted, comparing
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED. It only checks and never asks the
 * user.
 */
package com.galrotor.base.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Permission checks.
 */
public class PermissionsManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile PermissionsManager instance;

    private PermissionsManager() {
    }

    public static PermissionsManager getInstance() {
        if (instance == null) {
            synchronized (PermissionsManager.class) {
                if (instance == null) {
                    instance = new PermissionsManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return whether the app holds the permission
     */
    public boolean hasPermission(Activity activity, String permission) {
        // A permission that is not granted returns PERMISSION_DENIED, so the result is false.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
