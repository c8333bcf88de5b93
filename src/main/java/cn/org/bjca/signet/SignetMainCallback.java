package cn.org.bjca.signet;

/** Told once the main activity may start its request (CrashLogUploadTask found the server reachable). */
public interface SignetMainCallback {
    void initFromIntent();
}
