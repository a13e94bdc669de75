package com.galrotor.base.permissions;

/**
 * Result of a permission request.
 */
public class PermissionResult {

    /**
     * 0 ({@code PackageManager.PERMISSION_GRANTED}) when granted, another value when not.
     */
    public int result;

    public PermissionResult(int result) {
        this.result = result;
    }
}
