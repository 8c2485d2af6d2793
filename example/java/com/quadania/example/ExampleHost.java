/*
 * Runs ExampleActivity end to end under Robolectric. It registers a back and a front camera so
 * video can open one, then builds the activity through setup so onCreate runs and requests
 * permissions. It grants exactly the permissions last requested and replays the result into the
 * activity, which lets the deferred voice init proceed. Finally it drives the activity through
 * pause, stop and destroy so its teardown runs too.
 */
package com.quadania.example;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric as the example's host: a phone with a back and a front camera, and a user who
 * grants the permissions the SDK asks for. Started by `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() {
        // Sends log output to the console so the SDK's event lines are visible.
        ShadowLog.stream = System.out;
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 equals PERMISSION_GRANTED, so every requested
        // permission reads as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        controller.pause().stop().destroy();
    }
}
