/*
 * Shows a full-screen camera preview with one shoot button and saves two JPEGs in turn, front side
 * then back side, into app-private files. Each file name is a fixed prefix plus a timestamp string
 * put in prefs by onCreate, so the names can be rebuilt from those prefs. The preview surface's
 * callbacks open and release the camera, so takePicture only works between surfaceCreated and
 * surfaceDestroyed and while no shot is pending. Result 308 means both sides were saved, 330 means
 * opening the camera or writing a file failed, and 309 means the user backed out.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.FileOutputStream;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.OCRCardInfoBean;

/**
 * Photographs the ID card (314), front then back, into the files ID_CARD_PIC_POSITIVE<n>.jpg and
 * ID_CARD_PIC_NEGTIVE<n>.jpg, and answers 308; back answers 309, no camera 330. The name and
 * number are typed on the confirmation page (idCardInfo starts empty).
 */
public class CaptureIdCardActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Public and static, it outlives this activity; onCreate replaces it with a fresh bean on each
     * launch, and this class never fills it.
     */
    public static OCRCardInfoBean idCardInfo = new OCRCardInfoBean();

    private Camera camera;
    /**
     * True until the first picture is saved; it picks the file prefix and whether the next shot is
     * the last one.
     */
    private boolean front = true;
    /**
     * Blocks a second takePicture while the previous shot is still being delivered; cleared after
     * the front side is saved and whenever a new surface opens the camera.
     */
    private boolean capturing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCardInfo = new OCRCardInfoBean();
        SignetPrefs.putPref(this, "TMP_POSPIC_RANDOM", String.valueOf(System.currentTimeMillis()));
        // This is a second clock read plus one, so the back stamp is always at least one greater
        // than the front stamp.
        SignetPrefs.putPref(this, "TMP_NEGPIC_RANDOM", String.valueOf(System.currentTimeMillis() + 1));
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview);
        Button shoot = new Button(this);
        shoot.setText("拍照");
        shoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        root.addView(shoot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    private void takePicture() {
        // Taps are ignored before the surface has opened the camera, after it was released, or
        // while a shot is being saved.
        if (camera == null || capturing) {
            return;
        }
        capturing = true;
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                String name = front ? "ID_CARD_PIC_POSITIVE" + SignetPrefs.getPref(CaptureIdCardActivity.this, "TMP_POSPIC_RANDOM")
                        : "ID_CARD_PIC_NEGTIVE" + SignetPrefs.getPref(CaptureIdCardActivity.this, "TMP_NEGPIC_RANDOM");
                try {
                    // MODE_PRIVATE creates or overwrites the file in the app's internal files
                    // directory.
                    FileOutputStream out = openFileOutput(name + ".jpg", MODE_PRIVATE);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    // A failed write ends with 330, even when the front side was already saved.
                    setResult(330);
                    finish();
                    return;
                }
                if (front) {
                    front = false;
                    // The camera stops its preview after taking a picture, so it is restarted here
                    // before the back side can be shot.
                    cam.startPreview();
                    capturing = false;
                } else {
                    setResult(308);
                    finish();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            capturing = false;
            // Camera.open() gives null when there is no back-facing camera; setPreviewDisplay then
            // throws, and the catch ends the activity with 330.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            setResult(330);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing on surface loss lets surfaceCreated reopen the camera if the surface comes
        // back.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out answers 309 whether or not the front side was already saved.
        setResult(309);
        finish();
    }
}
