// Stand-in for the CloudWalk face SDK's detected face box (the SDK is not served).
package cn.cloudwalk.jni;

public class FaceInfo {
    public int x;
    public int y;
    public int width;
    public int height;
}
