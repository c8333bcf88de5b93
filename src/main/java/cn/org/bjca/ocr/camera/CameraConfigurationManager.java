/*
 * Sets up a Camera for preview: configure reads its Camera.Parameters, turns on continuous-picture
 * focus when offered, picks a landscape preview size nearest in area to 640 by 480, forces NV21
 * frames, derives a zoom level from vendor parameter strings, sets the display rotation and writes
 * the parameters back in one setParameters call. Zoom is carried as an integer in tenths, so 27
 * means 2.7, and findClosestZoom and the step rounding both work on those integers. The context is
 * used only to reach the default display and read its rotation.
 */
package cn.org.bjca.ocr.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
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
     * Zoom ceiling in tenths, written to the camera as "2.7"; both zoom paths clamp any larger
     * camera maximum down to this.
     */
    private static final int MAX_ZOOM = 27;
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    private final Context context;
    private Size previewSize;
    public CameraConfigurationManager(Context context) {
        this.context = context;
    }
    /**
     * Turns the display rotation into degrees and combines it with the sensor's mounted
     * orientation. A front camera's image is mirrored, so the sum is subtracted from 360: sensor
     * 270 with display 0 gives (360 - 270) % 360 = 90. A back camera takes the difference: sensor
     * 90 with display 90 gives (90 - 90 + 360) % 360 = 0. The outer % 360 turns a result of 360
     * into 0.
     */
    private int getCameraDisplayOrientation(int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int degrees = 0;
        // "window" is the string value of Context.WINDOW_SERVICE.
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (degrees + cameraInfo.orientation) % 360) % 360;
        } else {
            return (cameraInfo.orientation - degrees + 360) % 360;
        }
    }

    /** Picks a zoom value (in tenths) from the comma separated list; a malformed entry returns the given zoom unchanged. */
    private static int findClosestZoom(CharSequence zoomValues, int zoom) {
        // best starts at 0, so the result is 0 unless an entry beats it. Any unparsable entry
        // stops the scan and returns zoom, dropping matches already found.
        String[] entries = COMMA_PATTERN.split(zoomValues);
        int best = 0;
        int count = entries.length;
        int index = 0;
        while (index < count) {
            String entry = entries[index];
            try {
                double value = Double.parseDouble(entry.trim());
                // Scales to tenths and truncates toward zero, so "1.55" becomes 15.
                int candidate = (int) (10.0D * value);
                int closest = best;
                // Strict less-than keeps the earlier entry on a tie. With zoom 27 and
                // "1.0,2.0,3.0", best goes 10, 20, then 30, so the result can be above the zoom
                // asked for.
                if (Math.abs(zoom - candidate) < Math.abs(zoom - best)) {
                    closest = candidate;
                }
                // index only advances after a successful parse, and the catch returns at once, so
                // the loop cannot repeat on a bad entry.
                index++;
                best = closest;
            }catch(NumberFormatException e){return zoom;}

        }
        return best;
    }

    /**
     * Edits a local Parameters copy and applies it only at the end, so nothing reaches the camera
     * until setParameters runs; if that call throws, startPreview catches it.
     */
    public final void configure(Camera camera, int cameraId, int width,int height) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains("continuous-picture"))
            parameters.setFocusMode("continuous-picture");
        // Supported FPS ranges are only logged, each bound on its own line; no range is set.
        List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
        for(int i = 0; i < fpsRanges.size(); i++){
            int[] range = fpsRanges.get(i);
            for(int j = 0; j < range.length; j++)
                Log.d(TAG, TAG +range[j]);
        }
        List<Size> previewSizes = parameters.getSupportedPreviewSizes();
        // The target is fixed at 640 by 480. A null result means no landscape size was found, and
        // the camera keeps its current preview size.
        Size bestSize = findBestPreviewSize(previewSizes, 640, 480);
        if(bestSize != null)    {
            parameters.setPreviewSize(bestSize.width, bestSize.height);
        }

        // NV21 is the byte layout of the frames later handed to onPreviewFrame.
        parameters.setPreviewFormat(ImageFormat.NV21);

        int maxZoom = MAX_ZOOM;
        String zoomSupported = parameters.get("zoom-supported");
        // A missing "zoom-supported" key counts as supported; any present value other than "true",
        // in any case, skips all zoom handling.
        if ((zoomSupported == null) || (Boolean.parseBoolean(zoomSupported))) {
            String maxZoomValue = parameters.get("max-zoom");
            if (maxZoomValue != null) {
                try {
                    // For example, "4.0" gives 40, which is above MAX_ZOOM, so 27 is kept, while
                    // "2.0" gives 20, which is used. A parse failure leaves 27.
                    int parsedMaxZoom = (int) (10.0D * Double.parseDouble(maxZoomValue));
                    if (MAX_ZOOM <= parsedMaxZoom)
                        maxZoom = MAX_ZOOM;
                    else
                        maxZoom = parsedMaxZoom;
                }catch(NumberFormatException e){ e.printStackTrace();}

            }
            int zoom = maxZoom;
            String takingPictureZoomMax = parameters.get("taking-picture-zoom-max");

            if (takingPictureZoomMax != null) {
                try {
                    // Parsed as a plain integer, not scaled by ten, and it can only lower zoom: a
                    // value of 20 brings 27 down to 20.
                    int pictureZoomMax = Integer.parseInt(takingPictureZoomMax);
                    if (zoom > pictureZoomMax)
                        zoom = pictureZoomMax;
                }catch(NumberFormatException e){ e.printStackTrace();}

            }
            String motZoomValues = parameters.get("mot-zoom-values");
            if (motZoomValues != null)
                zoom = findClosestZoom(motZoomValues, zoom);
            String motZoomStep = parameters.get("mot-zoom-step");
            if (motZoomStep != null) {
                try {
                    // Rounds zoom down to a multiple of the step in tenths: step "0.5" gives 5,
                    // and 27 becomes 25. A step of 1 or less, or a bad value, leaves zoom
                    // unchanged.
                    int zoomStep = (int) (10.0D * Double.parseDouble(motZoomStep.trim()));
                    if (zoomStep > 1)
                        zoom -= zoom % zoomStep;
                }catch(NumberFormatException e){}

            }
            // Zoom goes back as a decimal string, 25 as "2.5", and only when the camera reported a
            // maximum or a value list; the picture zoom key gets the integer in tenths.
            if ((maxZoomValue != null) || (motZoomValues != null))
                parameters.set("zoom", String.valueOf(zoom / 10.0D));
            if (takingPictureZoomMax != null)
                parameters.set("taking-picture-zoom",zoom);
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        int rotation = display.getRotation();
        int orientation = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
            default:
        }
        int result = 0;
        if( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            result = (360 - (orientation + cameraInfo.orientation) % 360) % 360;
        else
            result = (cameraInfo.orientation - orientation + 360) % 360;
        // Uses the same rotation formula as getCameraDisplayOrientation, for camera cameraId.
        camera.setDisplayOrientation(result);
        // setParameters is the final call, so every parameter edit above reaches the camera
        // together.
        camera.setParameters(parameters);
        return;
    }


    /**
     * Keeps only sizes wider than tall, so square and portrait sizes never win, then sorts them by
     * distance in area from the target and takes the first. With a target of 307200, 640x480
     * scores 0, 800x600 scores 172800 and 352x288 scores 205824. Collections.sort is stable, so
     * equal scores keep the camera's list order. An empty list throws on get(0), which is caught
     * and turned into null.
     */
    private Size findBestPreviewSize(List<Size> sizes, int width,int height)
    {
        try {
            List<Size> landscapeSizes = new ArrayList<>();
            for (Size size : sizes) {
                if (size.width > size.height)
                    landscapeSizes.add(size);
            }

            Collections.sort(landscapeSizes, new PreviewSizeComparator(width, height));
            return landscapeSizes.get(0);
        }catch (Exception e){ e.printStackTrace();
        }
        return null;
    }
    /**
     * Runs the same zoom steps as configure on the parameters alone. Here a failed or missing
     * max-zoom sets 27 explicitly, and nothing in this method applies the parameters to a camera.
     */
    private static void setZoom(Camera.Parameters parameters)
    {
        int zoom;
        String zoomSupported = parameters.get("zoom-supported");
        if ((zoomSupported == null) || (Boolean.parseBoolean(zoomSupported)))
        {
            String maxZoomValue = parameters.get("max-zoom");
            if (maxZoomValue != null) {
                try {
                    zoom = (int)(Double.parseDouble(maxZoomValue) * 10.0D);
                    if (MAX_ZOOM <= zoom)
                        zoom = MAX_ZOOM;
                }catch(NumberFormatException e){
                    e.printStackTrace();
                    zoom = MAX_ZOOM;
                }

            } else {
                zoom = MAX_ZOOM;
            }
            String takingPictureZoomMax = parameters.get("taking-picture-zoom-max");
            if (takingPictureZoomMax != null) {
                try {
                     int pictureZoomMax = Integer.parseInt(takingPictureZoomMax);
                    if (zoom > pictureZoomMax)
                        zoom = pictureZoomMax;
                }catch(NumberFormatException e){ e.printStackTrace();}
            }
            String motZoomValues = parameters.get("mot-zoom-values");
            if (motZoomValues != null)
                zoom = findClosestZoom(motZoomValues, zoom);
            String motZoomStep = parameters.get("mot-zoom-step");
            if (motZoomStep != null) {
                try {
                    int zoomStep = (int)(Double.parseDouble(motZoomStep.trim()) * 10.0D);
                    if (zoomStep > 1)
                        zoom -= zoom % zoomStep;
                }catch(NumberFormatException e){ }
            }
            if ((maxZoomValue != null) || (motZoomValues != null))
                parameters.set("zoom", String.valueOf(zoom / 10.0D));
            if (takingPictureZoomMax != null)
                parameters.set("taking-picture-zoom", zoom);
        }
    }

    /**
     * Orders sizes by how far their pixel count is from the target's, nearest first; as a raw
     * Comparator, it casts both arguments to Size.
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
            // A negative result means opt1 is nearer to the target area.
            return Math.abs(area1- target)-Math.abs(area2-target);
        }
        @Override
        public final int compare(Object obj1, Object obj2) {
            return compareArea((Size)obj1,(Size)obj2);
        }
    }
}
