/*
 * Opens the camera once the preview surface exists and tries to decode a QR code from each preview
 * frame. The first decoded text ends the scan, and its JSON field decides between the success
 * result and the wrong-kind result. The camera is released when the surface goes away, and any
 * camera failure ends the scan at once.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans a QR code with the camera (301 sign code, 304 activation code): the text comes back as
 * SIGN_JOB_ID with 302; a code of the other kind or no camera answers 303 with the QR error E0007;
 * back answers 800.
 */
public class QRScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; null while no camera is open.
     */
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any failure from opening the camera to starting the preview ends the scan with 303
            // and E0007, the same answer as a code of the wrong kind.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Intent data = new Intent();
            data.putExtra("QR_ERR_TYPEQR_ERR_TYPE", "E0007");
            setResult(303, data);
            finish();
        }
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text;
        try {
            // The whole frame is read from its top-left corner, unmirrored, with the width and
            // height of the current preview size.
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(frame,
                    size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (Exception notYet) {
            // no code in this frame
            return;
        }
        Intent data = new Intent();
        if (isOfKind(text)) {
            data.putExtra("SIGN_JOB_ID", text);
            setResult(302, data);
        } else {
            data.putExtra("QR_ERR_TYPEQR_ERR_TYPE", "E0007");
            setResult(303, data);
        }
        finish();
    }

    /** A sign code is JSON with operType, an activation code JSON with authCode. */
    private boolean isOfKind(String text) {
        // With USE_FLAG set to SCAN_ACTIVECODE the text must carry authCode, otherwise operType;
        // e.g. {"operType":"1"} with no flag passes, while plain text or a JSON array fails to
        // parse and counts as the wrong kind.
        String field = "SCAN_ACTIVECODE".equals(getIntent().getStringExtra("USE_FLAG")) ? "authCode" : "operType";
        try {
            return new JSONObject(text).has(field);
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The preview callback is removed before release so no more frames are sent to
            // onPreviewFrame.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onBackPressed() {
        // No data Intent goes with the 800.
        setResult(800);
        finish();
    }
}
