// Stand-in for the CloudWalk face SDK's liveness callback (the SDK is not served).
package cn.cloudwalk.callback;

public interface LivessCallBack {
    /** An action passed: livessCode 700 to 705, with the frame that showed it. */
    void detectLivess(int livessCode, byte[] cwLivessImage);

    void OnActionNotStandard(int resId);
}
