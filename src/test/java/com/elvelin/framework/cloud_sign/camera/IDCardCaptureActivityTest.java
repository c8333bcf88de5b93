/*
 * Opens the ID card capture screen once for each of two slots and checks what it returns. Two
 * cameras are registered: one with default settings and one front-facing. The camera feature and
 * the camera and storage permissions are granted. Each pass starts the screen from a caller
 * activity, builds it from the recorded intent and clicks confirm. It then expects the screen to
 * finish with RESULT_OK and a "data" path that names an existing .jpg file.
 */
package com.elvelin.framework.cloud_sign.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.elvelin.vip.logistics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IDCardCaptureActivityTest {

    /** Front and back photos are saved and come back with RESULT_OK to the slot that asked. */
    @Test
    public void capturedPhotosReturnToTheirSlots() {
        // Camera 0 keeps the CameraInfo defaults and camera 1 is marked front-facing, so a camera
        // of each facing is registered.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity caller = Robolectric.setupActivity(Activity.class);

        for (int slot = 0; slot < 2; slot++) {
            // Slot 0 passes true and slot 1 passes false as the flag, so both values are covered.
            // The slot doubles as the request code asserted just below.
            IDCardCaptureActivity.start(caller, slot == 0, slot);
            ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
            assertEquals(slot, started.requestCode);
            IDCardCaptureActivity capture = Robolectric.buildActivity(IDCardCaptureActivity.class, started.intent).setup().get();
            // Idling runs work posted during setup before the confirm click. The second idle lets
            // the finish and the result settle before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            capture.findViewById(R.id.confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(capture.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
            String path = shadowOf(capture).getResultIntent().getStringExtra("data");
            assertTrue(path.endsWith(".jpg") && new File(path).isFile());
        }
    }
}
