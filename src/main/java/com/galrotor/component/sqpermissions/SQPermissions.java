package com.galrotor.component.sqpermissions;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.galrotor.base.permissions.OnPermissionRequestListener;
import com.galrotor.base.permissions.PermissionResult;

/**
 * Runtime permission requests through a headless fragment, so that the calling activity need
 * not forward {@code onRequestPermissionsResult}.
 */
public class SQPermissions {

    /**
     * Asks for the camera. Answers at once when the permission is held, else after the user
     * decides: {@code result} 0 when granted, another value when denied.
     */
    public static void requestCameraPermission(FragmentActivity activity, int requestCode,
                                               OnPermissionRequestListener listener) {
        String[] permissions = {Manifest.permission.CAMERA};
        if (ContextCompat.checkSelfPermission(activity, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionRequestResult(new PermissionResult(PackageManager.PERMISSION_GRANTED));
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.listener = listener;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, PermissionFragment.TAG).commitNow();
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * Headless fragment that receives the answer and removes itself.
     */
    public static class PermissionFragment extends Fragment {

        static final String TAG = "sq_permissions";

        private OnPermissionRequestListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // keeps the listener across a configuration change while the dialog shows
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // an interrupted request answers with empty arrays: not granted
            int result = grantResults.length == 0 ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    result = grant;
                }
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (listener != null) {
                listener.onPermissionRequestResult(new PermissionResult(result));
            }
        }
    }
}
