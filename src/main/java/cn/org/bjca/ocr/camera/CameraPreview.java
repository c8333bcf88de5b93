/*
 * Shows a camera preview on a SurfaceView and passes each preview frame to CloudwalkSDK.
 * openCamera opens the camera at cameraId; setCamera then builds a CameraConfigurationManager and
 * registers this view for surface events. surfaceChanged stops and restarts the preview so that
 * configure runs on the current surface. previewActive decides whether setCamera waits for layout
 * or starts the preview at once, and release frees the camera so that openCamera can open one
 * again.
 */
package cn.org.bjca.ocr.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.cloudwalk.CloudwalkSDK;
import cn.org.bjca.ocr.config.OcrController;

/**
 * CameraPreview
 * 相机预览
 *
 *
 */
public final class CameraPreview extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private Context context;

    private Camera camera;

    /**
     * Used both as the index for Camera.open and as the id given to configure; the default,
     * CAMERA_FACING_FRONT, is 1.
     */
    private int cameraId = CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Only chooses the last argument to cwPushFrame; it does not change which camera opens.
     */
    private int facing;
    private boolean previewActive;

    private OcrController ocrController;
    private CameraConfigurationManager configManager;

    public CameraPreview(Context context) {
        super(context);
        previewActive = true;
        this.context = context;
    }

    private void setCamera(Camera camera) {
        this.camera = camera;
        if (this.camera != null) {
            configManager = new CameraConfigurationManager(getContext());
            getHolder().addCallback(this);
            // True after construction, so the first open waits for surfaceChanged. After
            // stopPreview or a failed start it is false, and the preview starts here at once.
            if (previewActive) {
                requestLayout();
            } else {
                startPreview();
            }
        }
    }


    private void setOcrController(OcrController ocrController) {
        this.ocrController = ocrController;
    }

    private int getCameraId() {
        return cameraId;
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            previewActive = true;
            // The order matters: attach the display surface, configure while stopped, start, and
            // only then attach the frame callback. Any exception is swallowed and previewActive
            // is reset to false.
            camera.setPreviewDisplay(getHolder());
            configManager.configure(camera,cameraId,640,480);
            camera.startPreview();
            camera.setPreviewCallback(this);
        } catch(Exception e){
            previewActive = false;
        }
    }

    private void stopPreview() {
        if (camera == null) {
            return;
        }
        try {
            // Cleared before the calls below, so the flag stays false even if one of them throws;
            // the frame callback is removed before the preview stops.
            previewActive = false;
            camera.cancelAutoFocus();
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch(Exception e){}
    }



    private Size getPreviewSize() {
        return camera.getParameters().getPreviewSize();
    }

    @SuppressLint("NewApi")
    public final void openCamera() {
        // A camera that is already open is kept, so a new cameraId takes effect only after
        // release.
        if (camera != null) {
            return;
        }
        try {
            // A failed open is swallowed and leaves camera null, and setCamera then does nothing.
            camera = Camera.open(cameraId);
        } catch (Exception e) {
        }
        setCamera(camera);

    }

    public final void setCameraId(int cameraId){
        this.cameraId = cameraId;
    }

    public final void release() {
        if (camera == null) {
            return;
        }
        stopPreview();
        camera.release();
        // Clearing the field lets a later openCamera open a camera again.
        camera = null;
    }


    public final void setFacing(int facing){
        this.facing = facing;
    }


    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // The last argument, 1 to 4, is chosen from the pair of cameraId and facing. The frame
        // size passed is the camera's current preview size.
        Size size = camera.getParameters().getPreviewSize();
        // The mapping is: cameraId and facing both front gives 2; front cameraId with any other
        // facing gives 1; another cameraId with front facing gives 4; neither gives 3.
        if(cameraId==CameraInfo.CAMERA_FACING_FRONT){
            if(CameraInfo.CAMERA_FACING_FRONT==facing){
                CloudwalkSDK.getInstance(context).cwPushFrame(data, size.width, size.height, 5, 2);
            }else{
                CloudwalkSDK.getInstance(context).cwPushFrame(data, size.width, size.height, 5, 1);
            }
        }else{
            if(CameraInfo.CAMERA_FACING_FRONT==facing){
                CloudwalkSDK.getInstance(context).cwPushFrame(data, size.width, size.height, 5, 4);
            }else{
                CloudwalkSDK.getInstance(context).cwPushFrame(data, size.width, size.height, 5, 3);
            }
        }

    }


    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no surface there is nothing to draw on, so the preview is left as it is; otherwise
        // a stop followed by a start configures the camera again for the new surface.
        if (holder.getSurface() == null) {
            return;
        }
        stopPreview();
        startPreview();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Only stops the preview; the camera stays open until release is called.
        stopPreview();
    }
}
