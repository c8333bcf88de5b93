// Stand-in for the CloudWalk face SDK (cn.cloudwalk), which is not served: the members that
// cn.org.bjca.ocr calls. cwInit is the SDK's licence check; this stand-in has nothing to verify a
// key against, so it refuses every key. An SDK that is not initialised takes no frames and
// reports no face, no action and no best face.
package cn.cloudwalk;

import android.content.Context;

import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;

public final class CloudwalkSDK {
    /** cwInit's result for a licence that is missing or not valid; 0 would mean accepted. */
    public static final int CW_LICENCE_ERROR = -1;

    private static CloudwalkSDK instance;

    private CloudwalkSDK() {
    }

    public static synchronized CloudwalkSDK getInstance(Context context) {
        if (instance == null) {
            instance = new CloudwalkSDK();
        }
        return instance;
    }

    public void cwSetLivessLevel(int level) {
    }

    public int cwInit(String licence) {
        return CW_LICENCE_ERROR;
    }

    public void cwFaceInfoCallback(FaceInfoCallback callback) {
    }

    public void cwLivessInfoCallback(LivessCallBack callback) {
    }

    /** Not initialised: no action is started. */
    public void cwStartLivess(int action) {
    }

    public void cwStopLivess() {
    }

    /** Not initialised: the NV21 frame is not examined. */
    public void cwPushFrame(byte[] nv21, int width, int height, int format, int rotation) {
    }

    public byte[] cwGetBestFace() {
        return null;
    }

    public void cwClearBestFace() {
    }

    public void cwDestory() {
    }
}
