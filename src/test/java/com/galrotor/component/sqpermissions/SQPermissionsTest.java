package com.galrotor.component.sqpermissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.galrotor.base.permissions.OnPermissionRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQPermissionsTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<Integer> results = new ArrayList<>();
    private final OnPermissionRequestListener listener = result -> results.add(result.result);

    @Test
    public void heldPermissionIsAnsweredAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SQPermissions.requestCameraPermission(activity, 1, listener);
        assertEquals(Arrays.asList(0), results);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionIsAskedAndTheUsersAnswerGiven() {
        int[][] answers = {{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED}, {}};
        for (int[] answer : answers) {
            SQPermissions.requestCameraPermission(activity, 1, listener);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
            // the activity hands the answer to the fragment that asked
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answer);
        }
        assertEquals(Arrays.asList(0, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED), results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }
}
