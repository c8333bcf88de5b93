package cn.org.bjca.signet;

/** Where offline certificates (OfflineCertTask) and offline signatures (OfflineSignTask) are kept: one directory. */
public final class SdkConfig {
    public static final String STORAGE_PATH = "/MSSP";
    public static final String offlineDir = STORAGE_PATH;
}
