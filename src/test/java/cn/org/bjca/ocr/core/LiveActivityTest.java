/*
 * Starts LiveActivity the way a calling module would, through LivenessConfig's static settings and
 * startForResult, then works its failure dialog. startLiveness records cameras, configures, checks
 * the request code and runs the activity to visible, idling the main looper so its posted work has
 * run and the dialog shows; button walks a dialog's view tree to press by label.
 */
package cn.org.bjca.ocr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /** 重试 starts a new session on the same screen, which the refused licence ends again. */
    @Test
    public void retryRunsAnotherSession() {
        ActivityController<LiveActivity> live = startLiveness();
        Dialog first = failureDialog();

        button(first, "重试").performClick();
        // The looper is idled so work queued by the click has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        // The second session shows a new dialog object, not the first one again.
        assertNotSame(first, failureDialog());
        assertFalse(live.get().isFinishing());
    }

    private static void addCameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // CameraInfo.facing defaults to back, so index 0 is a back camera and the front one sits
        // at index 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    private static ActivityController<LiveActivity> startLiveness() {
        addCameras();
        Activity module = Robolectric.setupActivity(Activity.class);
        LivenessConfig liveness = new LivenessConfig();
        LivenessConfig.licenseKey = "any key";
        liveness.configure(new ArrayList<Integer>(Arrays.asList(1000, 1001, 1002, 1003, 1004, 1005)), 3, true, true, 2);
        LivenessConfig.imageCallback = null;

        LivenessConfig.startForResult(module, LiveActivity.class, 200003);
        ShadowActivity.IntentForResult started = shadowOf(module).getNextStartedActivityForResult();
        assertEquals(200003, started.requestCode);
        // setup() runs create, start, postCreate and resume and makes the window visible.
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, started.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return live;
    }

    private static Dialog failureDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Button button(Dialog dialog, String text) {
        return button(dialog.getWindow().getDecorView(), text);
    }

    private static Button button(View view, String text) {
        // contentEquals compares the String with the CharSequence getText returns, which need not
        // be a String; the search goes depth first and gives null when no button matches.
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
