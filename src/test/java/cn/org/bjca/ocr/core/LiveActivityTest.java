package cn.org.bjca.ocr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.org.bjca.signet.SignetPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveActivityTest {

    /**
     * The signing module's run (as RegWithAuthCodeTask sets it up): the licence is refused, the
     * session ends in 720, and 返回 in the failure dialog cancels with 200006.
     */
    @Test
    public void licenceRefusalEndsInCancel() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        Activity module = Robolectric.setupActivity(Activity.class);
        SignetPrefs.putPref(module, "KEY_NO_CERT_FLAG", "NO_CERT");
        LivenessConfig liveness = new LivenessConfig();
        LivenessConfig.licenseKey = "any key";
        liveness.configure(new ArrayList<Integer>(Arrays.asList(1000, 1001, 1002, 1003, 1004, 1005)), 3, true, true, 2);
        LivenessConfig.imageCallback = null;

        LivenessConfig.startForResult(module, LiveActivity.class, 200003);
        Intent started = shadowOf(module).getNextStartedActivityForResult().intent;
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        button(dialog.getWindow().getDecorView(), "返回").performClick();
        assertTrue(live.get().isFinishing());
        assertEquals(200006, shadowOf(live.get()).getResultCode());
        assertEquals("", SignetPrefs.getPref(module, "KEY_NO_CERT_FLAG"));
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
