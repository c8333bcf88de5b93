package cn.org.bjca.ocr.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * CameraConfigurationManager
 * 相机配置
 *
 *
 */
@SuppressLint("NewApi")
final class  CameraConfigurationManager{

    private static final String TAG = "CameraConfigurationManager";

    /**
     * Zoom limit in tenths, so 27 means 2.7. Zoom values below stay in tenths and are divided by
     * 10 only when written back as "zoom".
     */
    private static final int MAX_ZOOM = 27;
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    private final Context context;
    private Size previewSize;
    public CameraConfigurationManager(Context paramContext) {
        context = paramContext;
    }
    /**
     * Display rotation 1..3 maps to 90, 180 and 270 degrees, and the front camera is mirrored. A
     * front camera with orientation 270 at rotation 90 gives (360 - 360 % 360) % 360 = 0. A back
     * camera with orientation 90 at rotation 90 gives (90 - 90 + 360) % 360 = 0. configure repeats
     * this formula inline, so keep both in step.
     */
    private int getCameraDisplayOrientation(int paramInt) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(paramInt, cameraInfo);
        int i = 0;
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        switch (display.getRotation()) {
            case 1:
                i = 90;
                break;
            case 2:
                i = 180;
                break;
            case 3:
                i = 270;
                break;
            default:
                i = 0;
        }
        if (cameraInfo.facing == 1) {
            return (360 - (i + cameraInfo.orientation) % 360) % 360;
        } else {
            return (cameraInfo.orientation - i + 360) % 360;
        }
    }

    /** Picks a zoom value (in tenths) from the comma separated list; a malformed entry returns the given zoom unchanged. */
    private static int findClosestZoom(CharSequence paramCharSequence, int paramInt) {
        // best starts at 0, so the result is 0 unless an entry beats it. Any unparsable entry
        // stops the scan and returns paramInt, dropping matches already found.
        String[] arrayOfString = COMMA_PATTERN.split(paramCharSequence);
        int best = 0;
        int i = arrayOfString.length;
        int j = 0;
        while (j < i) {
            String str = arrayOfString[j];
            try {
                double d2 = Double.parseDouble(str.trim());
                int k = (int) (10.0D * d2);
                int m = best;
                if (Math.abs(paramInt - k) < Math.abs(paramInt - best)) {
                    m = k;
                }
                j++;
                best = m;
            }catch(NumberFormatException e){return paramInt;}

        }
        return best;
    }

    /**
     * All changes collect in one Parameters object and take effect only at the final
     * setParameters. Call this while the preview is stopped, because the preview size can only
     * change then.
     */
    public final void configure(Camera paramCamera, int paramInt1, int widht,int height) {
        Camera.Parameters parameters = paramCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains("continuous-picture"))
            parameters.setFocusMode("continuous-picture");
        // Supported FPS ranges are only logged; none is applied.
        List<int[]> localList = parameters.getSupportedPreviewFpsRange();
        for(int i = 0; i < localList.size(); i++){
            int[] arrayOfInt = localList.get(i);
            for(int j = 0; j < arrayOfInt.length; j++)
                Log.d(TAG, TAG +arrayOfInt[j]);
        }
        List<Size> localList2 = parameters.getSupportedPreviewSizes();
        // This is null when no landscape size exists, and the camera's current preview size then
        // stays.
        Size weSize = findBestPreviewSize(localList2, 640, 480);
        if(weSize != null)    {
            parameters.setPreviewSize(weSize.width, weSize.height);
        }

        // onPreviewFrame in CameraPreview receives frames in this layout and forwards them.
        parameters.setPreviewFormat(ImageFormat.NV21);

        int maxZoom = MAX_ZOOM;
        String str2 = parameters.get("zoom-supported");
        // A missing "zoom-supported" key counts as supported.
        if ((str2 == null) || (Boolean.parseBoolean(str2))) {
            String maxZoomValue = parameters.get("max-zoom");
            if (maxZoomValue != null) {
                try {
                    // For example, max-zoom "4.0" gives 40, which is capped to 27, while "2.0"
                    // gives 20, which stays.
                    int j_max = (int) (10.0D * Double.parseDouble(maxZoomValue));
                    if (MAX_ZOOM <= j_max)
                        maxZoom = MAX_ZOOM;
                    else
                        maxZoom = j_max;
                }catch(NumberFormatException e){ e.printStackTrace();}

            }
            int j_ = maxZoom;
            String takingPictureZoomMax = parameters.get("taking-picture-zoom-max");

            if (takingPictureZoomMax != null) {
                try {
                    int j_max = Integer.parseInt(takingPictureZoomMax);
                    if (j_ > j_max)
                        j_ = j_max;
                }catch(NumberFormatException e){ e.printStackTrace();}

            }
            String motZoomValues = parameters.get("mot-zoom-values");
            if (motZoomValues != null)
                j_ = findClosestZoom(motZoomValues, j_);
            String str3 = parameters.get("mot-zoom-step");
            if (str3 != null) {
                try {
                    // Rounds down to a multiple of the step. A step of "0.5" is 5, so 27 becomes
                    // 25 and is written as zoom "2.5".
                    int j_max = (int) (10.0D * Double.parseDouble(str3.trim()));
                    if (j_max > 1)
                        j_ -= j_ % j_max;
                }catch(NumberFormatException e){}

            }
            // Zoom is written only when one of these keys exists, so a device reporting neither
            // keeps its own zoom.
            if ((maxZoomValue != null) || (motZoomValues != null))
                parameters.set("zoom", String.valueOf(j_ / 10.0D));
            if (takingPictureZoomMax != null)
                parameters.set("taking-picture-zoom",j_);
        }

        Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(paramInt1, localCameraInfo);
        Display localDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        int rotation = localDisplay.getRotation();
        int orientation = 0;
        switch (rotation) {
            case 1:
                orientation = 90;
                break;
            case 2:
                orientation = 180;
                break;
            case 3:
                orientation = 270;
                break;
            default:
        }
        int result = 0;
        if( localCameraInfo.facing == 1)
            result = (360 - (orientation + localCameraInfo.orientation) % 360) % 360;
        else
            result = (localCameraInfo.orientation - orientation + 360) % 360;
        // Uses the same rotation formula as getCameraDisplayOrientation, for camera paramInt1.
        paramCamera.setDisplayOrientation(result);
        paramCamera.setParameters(parameters);
        return;
    }


    private Size findBestPreviewSize(List<Size> localList, int widht,int height)
    {
        Size skip = null;
        try {
            List<Size> localList5 = new ArrayList<>();
            for (Size elem : localList) {
                // Only landscape sizes (width > height) are candidates; square and portrait sizes
                // are dropped.
                if (elem.width > elem.height)
                    localList5.add(elem);
            }

            // Sizes are ordered by how close their area is to width*height. For 640x480 (307200),
            // 720x480 is off by 38400 and 640x360 by 76800, so 720x480 comes first.
            // Collections.sort is stable, so ties keep the camera's order.
            Collections.sort(localList5, new PreviewSizeComparator(widht, height));
            // An empty candidate list makes get(0) throw; the catch below then leads to a null
            // return.
            return localList5.get(0);
        }catch (Exception e){ e.printStackTrace();
        }
        return skip;
    }
    /**
     * Same zoom steps as in configure, with MAX_ZOOM used when max-zoom is absent or unparsable.
     */
    private static void setZoom(Camera.Parameters paramParameters)
    {
        int i;
        String localObject1 = paramParameters.get("zoom-supported");
        if ((localObject1 == null) || (Boolean.parseBoolean(localObject1)))
        {
            String maxZoomValue = paramParameters.get("max-zoom");
            if (maxZoomValue != null) {
                try {
                    i = (int)(Double.parseDouble(maxZoomValue) * 10.0D);
                    if (MAX_ZOOM <= i)
                        i = MAX_ZOOM;
                }catch(NumberFormatException e){
                    e.printStackTrace();
                    i = MAX_ZOOM;
                }

            } else {
                i = MAX_ZOOM;
            }
            String takingPictureZoomMax = paramParameters.get("taking-picture-zoom-max");
            if (takingPictureZoomMax != null) {
                try {
                     int j = Integer.parseInt(takingPictureZoomMax);
                    if (i > j)
                        i = j;
                }catch(NumberFormatException e){ e.printStackTrace();}
            }
            String motZoomValues = paramParameters.get("mot-zoom-values");
            if (motZoomValues != null)
                i = findClosestZoom(motZoomValues, i);
            String obj = paramParameters.get("mot-zoom-step");
            if (obj != null) {
                try {
                    int m = (int)(Double.parseDouble(obj.trim()) * 10.0D);
                    if (m > 1)
                        i -= i % m;
                }catch(NumberFormatException e){ }
            }
            if ((maxZoomValue != null) || (motZoomValues != null))
                paramParameters.set("zoom", String.valueOf(i / 10.0D));
            if (takingPictureZoomMax != null)
                paramParameters.set("taking-picture-zoom", i);
        }
    }

    /**
     * Raw Comparator: compare casts both arguments to Size, so any other type throws
     * ClassCastException. A negative result means the first size's area is nearer the target.
     */
    final class PreviewSizeComparator implements Comparator {

        private CameraConfigurationManager owner;
        private int targetWidth;
        private int targetHeight;
        public PreviewSizeComparator(int width, int height){targetWidth = width; targetHeight = height; }
        private int compareArea(Size opt1, Size opt2){
            int area1 = opt1.width * opt1.height;
            int area2 = opt2.width * opt2.height;
            int target = this.targetWidth * this.targetHeight;
            return Math.abs(area1- target)-Math.abs(area2-target);
        }
        @Override
        public final int compare(Object obj1, Object obj2) {
            return compareArea((Size)obj1,(Size)obj2);
        }
    }
}
