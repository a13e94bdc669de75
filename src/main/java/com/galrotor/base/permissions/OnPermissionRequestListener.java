package com.galrotor.base.permissions;

/**
 * Answer to a permission request.
 */
public interface OnPermissionRequestListener {

    void onPermissionRequestResult(PermissionResult result);
}
