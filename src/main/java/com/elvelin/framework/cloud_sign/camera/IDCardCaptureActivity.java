/*
 * Capture screen that opens the device camera, shows its preview, takes one photo and returns the
 * saved JPEG path to the caller. Each onResume checks for a camera feature and requests camera and
 * storage permissions. It then opens the camera, tunes the preview and picture sizes, and builds
 * the preview view. onPause stops and releases the camera, so the camera field is only set between
 * those two calls. On confirm, the picture bytes are written to a file and the activity finishes
 * with RESULT_OK and the path in the "data" extra.
 */
package com.elvelin.framework.cloud_sign.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvelin.framework.base.WeakRunnable;
import com.elvelin.framework.util.ToastUtils;
import com.elvelin.vip.logistics.R;
import com.mylhyl.acp.AcpListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class IDCardCaptureActivity extends AppCompatActivity {


    /**
     * Puts isFront under the "front" extra and starts for a result, so the caller gets the path
     * back with its own request code.
     */
    public static void start(Activity activity,boolean isFront,int code){
        activity.startActivityForResult(new Intent(activity,IDCardCaptureActivity.class)
                .putExtra("front",isFront),code);
    }
    /**
     * Set only in the permission-granted path of onResume and cleared in onPause.
     */
    Camera camera;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_capture);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera setup is redone on every resume because onPause releases the camera. With no
        // camera feature, or a failed open, the activity shows a message and finishes.
        if (hasCamera()) {
            checkPermissions(this, new WeakRunnable<IDCardCaptureActivity>(this) {
                @Override
                protected void execute() {
                    camera = getCamera();
                    if (camera != null) {
                        initCamera();
                        initView();
                    } else {
                        showToastAndFinish("相机无法使用");
                    }
                }
            });
        } else {
            showToastAndFinish("此功能需要相机");
        }
    }

    private void initCamera() {
        // rate is the width threshold for picture sizes, and DEFAULT_RATIO is the target
        // width-to-height ratio for the preview.
        final int rate=500;
        final float DEFAULT_RATIO = 1.5851852f;

        Camera.Parameters params= camera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        //选择宽高比与目标比例最接近的预览尺寸
        Camera.Size size = null;
        float ratio_diff = Float.MAX_VALUE;
        // Example: given 1920x1080 (ratio 1.778, difference about 0.19) and 640x480 (ratio 1.333,
        // difference about 0.25), 1920x1080 wins. On a tie the strict less-than keeps the earlier
        // size.
        for (Camera.Size s : sizes) {
            float r = 1.0f * s.width / s.height;
            float r_diff = Math.abs(DEFAULT_RATIO - r);
            if (r_diff < ratio_diff) {
                ratio_diff = r_diff;
                size = s;
            }
        }
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
            camera.setParameters(params);
        }
        // Reset so the picture-size search starts empty instead of from the chosen preview size.
        size = null;
        //设置拍完的照片的尺寸:取宽度大于rate的最小尺寸
        for (Camera.Size s : params.getSupportedPictureSizes()) {
            // Example: with widths 4000, 1280, 320, 800 in that order, size becomes 4000, then
            // 1280, skips 320, then becomes 800. If the first entry is narrower than rate, the
            // next entry replaces it whatever its width.
            if (size == null || size.width < rate || (s.width < size.width && s.width > rate)) {
                size = s;
            }
        }
        if (size != null) {
            params.setPictureSize(size.width, size.height);
            camera.setParameters(params);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stopping and releasing here frees the camera for other apps, and nulling it lets
        // onResume open it again.
        if(camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void initView(){
        // Posting to the decor view defers sizing until after layout, so preview.getHeight()
        // returns the laid-out height instead of 0.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                final FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
                //获取camera的宽高
               Camera.Size size = camera.getParameters().getPreviewSize();
                //FrameLayout的宽按预览比例和当前高度算出来
                ViewGroup.LayoutParams params = preview.getLayoutParams();
                // Example: a 1920x1080 preview in a frame 900 pixels high gives a width of
                // 1920/1080*900 = 1600.
                params.width = (int) (1.0 * size.width / size.height * preview.getHeight());
                preview.setLayoutParams(params);
                // Clears any preview view added on an earlier resume before adding a fresh one
                // bound to the current camera.
                preview.removeAllViews();
                //显示预览界面
                CameraPreview cameraPreview = new CameraPreview(IDCardCaptureActivity.this, camera);
                preview.addView(cameraPreview);
                preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //自动聚焦
                        camera.autoFocus(null);
                    }
                });
            }
        });
        // Re-enabled on every setup because a click disables it, which blocks a second takePicture
        // while one is still pending.
        findViewById(R.id.confirm).setEnabled(true);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        onGotPicData(data);
                    }
                });
            }
        });
    }


    private void onGotPicData(byte[] buf){
        // The file name is the current epoch milliseconds with a .jpg suffix.
        String name = System.currentTimeMillis() +".jpg";
        File file;
        //判断是否可以读写外存
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES),name);
            file.getParentFile().mkdirs();
        } else{
            file = new File(getCacheDir(), name);
        }
        //写buf到file
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(buf);
            // The result is set only after the write succeeds. Any exception instead shows its
            // message and finishes without a result, so the caller sees RESULT_CANCELED.
            setResult(RESULT_OK,new Intent().putExtra("data",file.getAbsolutePath()));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            showToastAndFinish(e.getMessage());
        } finally {
            // The stream is closed on both paths, and a failed close is only printed.
            if (fos != null) {
                try{
                    fos.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    private Camera getCamera(){
        Camera ret=null;
        try {
            // Any failure to open is swallowed, so the caller gets null and shows a message.
            ret = Camera.open();
        } catch (Exception e) {
            //do nothing
        }
        return ret;
    }
    private void showToastAndFinish(final String msg){
        ToastUtils.showToast(msg);
        finish();
    }

    //判断有无摄像头
    public boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public void checkPermissions(final Context context,final WeakRunnable runnable) {
        // Requests CAMERA and WRITE_EXTERNAL_STORAGE. The runnable runs only when they are
        // granted, and a denial shows a message and finishes.
        com.mylhyl.acp.a.a(context)
                .a(new com.mylhyl.acp.c.a()
                        .a(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).a()
                        , new AcpListener() {
                    @Override
                    public void onGranted() {
                        runnable.run();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        showToastAndFinish("此功能需要相机权限,写入外存权限用在外存挂载的情况");
                    }
                });
    }
}
