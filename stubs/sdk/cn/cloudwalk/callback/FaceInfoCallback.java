// Stand-in for the CloudWalk face SDK's face detection callback (the SDK is not served).
package cn.cloudwalk.callback;

import cn.cloudwalk.jni.FaceInfo;

public interface FaceInfoCallback {
    void detectFaceInfo(FaceInfo[] faceInfos, int faceNum);
}
