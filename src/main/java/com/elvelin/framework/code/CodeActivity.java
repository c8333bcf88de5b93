/*
 * Scans a QR code with the camera. The SurfaceView's creation opens the camera and starts a
 * preview whose frames come to onPreviewFrame. Each frame is handed to a QRCodeReader; the first
 * decoded text is toasted and the screen finishes. Destroying the surface detaches the callback
 * and releases the camera.
 */
package com.elvelin.framework.code;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvelin.framework.base.SuperActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The scan button's screen: reads a QR code with the camera and shows its text.
 */
public class CodeActivity extends SuperActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns null when there is no back camera; the next line then throws and
            // the catch shows the toast and closes.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Set before startPreview so the first frames are already delivered.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            showToast("无法打开相机");
            finish();
        }
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            // The luminance source reads the leading width * height bytes, the Y plane of the
            // default NV21 preview format, over the whole frame without mirroring.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(frame,
                    size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            showToast(text);
            // Finishing destroys the surface, which releases the camera in surfaceDestroyed.
            finish();
        } catch (Exception notYet) {
            // no code in this frame
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before stopping and releasing so no frame reaches a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field makes a repeated destroy do nothing.
            camera = null;
        }
    }
}
