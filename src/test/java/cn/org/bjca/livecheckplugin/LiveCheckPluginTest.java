/*
 * Runs the live-check plugin from a plain caller activity under Robolectric: startLiveCheck
 * registers a back and a front camera, starts the check through LivePluginInstance, confirms it
 * launched LiveActivity and drives that activity to resumed, then the test feeds a compare result
 * straight in and reads what the callback got.
 */
package cn.org.bjca.livecheckplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import cn.org.bjca.ocr.core.LiveActivity;
import cn.org.bjca.ocr.core.LivenessConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class LiveCheckPluginTest {

    /**
     * Holds the JSON the callback last received, read by the assertions.
     */
    private final JSONObject[] result = new JSONObject[1];

    /** Behind the licence check, before its 720 is handled: a passed comparison hands the best face on as base64. */
    @Test
    public void passedCheckDeliversBestFace() {
        ActivityController<LiveActivity> live = startLiveCheck();
        // The static best face is set before the result, so the answer carries these four bytes.
        LivenessConfig.bestFace = new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2};
        live.get().onFaceCompareResult(5, 0.9, "session", "");

        assertEquals("0", result[0].optString("errcode"));
        // These four bytes in base64.
        assertEquals("/9gBAg==", result[0].optString("data"));
        assertTrue(live.get().isFinishing());
    }

    private ActivityController<LiveActivity> startLiveCheck() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        Activity caller = Robolectric.setupActivity(Activity.class);
        LivePluginInstance.getInstance().startLiveCheck(caller, 3, new LiveResultCallBack() {
            @Override
            public void onLiveResult(JSONObject res) {
                // The callback must arrive on the main thread.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                result[0] = res;
            }
        });
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        // The intent the caller started drives a LiveActivity through create, start, postCreate
        // and resume.
        return Robolectric.buildActivity(LiveActivity.class, started).create().start().postCreate(null).resume();
    }
}
