package cn.org.bjca.ocr.core;

import android.app.Activity;
import android.content.Intent;

import cn.org.bjca.ocr.config.ImageCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings of a liveness run, read by LiveActivity, and the run's results. All static: the
 * caller fills them in and starts LiveActivity.
 */
public final class LivenessConfig {
    /** The face SDK's licence, checked by cwInit. */
    public static String licenseKey;
    public static boolean enabled;
    /** Action codes 1000 to 1005 to choose from, and how many of them a run asks for. */
    public static ArrayList<Integer> actionList = new ArrayList<Integer>();
    public static int actionCount;
    /** A head turn first and a blink or open mouth second, when the list holds them. */
    public static boolean orderedActions = true;
    public static boolean saveLivessImages;
    /** True: a toast or a retry dialog and the results 200005 / 200006; false: only imageCallback. */
    public static boolean showResultTip = true;
    public static int livessLevel;
    /** Seconds allowed for each action. */
    public static int actionTimeout = 8;
    public static byte[] bestFace;
    public static HashMap<Integer, byte[]> livessImages;
    /** Called with the best face and the action images once the run has a result. */
    public static ImageCallback imageCallback;

    public final void configure(ArrayList<Integer> actions, int count, boolean saveImages, boolean showTip, int level) {
        actionList = actions;
        actionCount = count;
        saveLivessImages = saveImages;
        showResultTip = showTip;
        livessLevel = level;
    }

    public static void startForResult(Activity activity, Class<? extends Activity> liveActivity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, liveActivity), requestCode);
    }
}
