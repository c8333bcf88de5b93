/*
 * Starts a liveness check from any activity and turns its outcome into a JSON result for a
 * LiveResultCallBack. startLiveCheck writes the run's settings and its result handler into
 * LivenessConfig's static fields, then launches LiveActivity with a plain startActivity. Because
 * the handler is one static field, starting a second check before the first reports replaces the
 * first caller's callback.
 */
package cn.org.bjca.livecheckplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import cn.org.bjca.ocr.config.ImageCallback;
import cn.org.bjca.ocr.core.LiveActivity;
import cn.org.bjca.ocr.core.LivenessConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Live check for the app's own screens: runs LiveActivity without its result tips, so every run
 * ends in LivenessConfig.imageCallback on the main thread and no activity result reaches the
 * caller.
 */
public final class LivePluginInstance {
    /**
     * Created on first use and then shared by every caller.
     */
    private static LivePluginInstance instance;

    private LivePluginInstance() {
    }

    /**
     * Synchronized so two threads calling at once can't each create an instance.
     */
    public static synchronized LivePluginInstance getInstance() {
        if (instance == null) {
            instance = new LivePluginInstance();
        }
        return instance;
    }

    /** Asks for actionCount of the six actions 1000 to 1005. */
    public void startLiveCheck(Activity activity, int actionCount, final LiveResultCallBack callBack) {
        ArrayList<Integer> actions = new ArrayList<Integer>();
        for (int action = 1000; action <= 1005; action++) {
            actions.add(action);
        }
        // No saved action images and no result tips, so imageCallback is the run's only outcome;
        // the last argument is handed on as is.
        new LivenessConfig().configure(actions, actionCount, false, false, 2);
        LivenessConfig.imageCallback = new ImageCallback() {
            @Override
            public void saveImages(byte[] bestFace, HashMap<Integer, byte[]> livessImages) {
                JSONObject result = new JSONObject();
                try {
                    // A null or empty best face counts as a failed run: errcode -1 with a failure
                    // message.
                    if (bestFace != null && bestFace.length > 0) {
                        result.put("errcode", "0");
                        result.put("data", Base64.encodeToString(bestFace, Base64.NO_WRAP));
                    } else {
                        result.put("errcode", "-1");
                        result.put("errmsg", "活体检测失败");
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged; the callback still gets the object as far as it
                    // was filled.
                    e.printStackTrace();
                }
                callBack.onLiveResult(result);
            }
        };
        activity.startActivity(new Intent(activity, LiveActivity.class));
    }
}
