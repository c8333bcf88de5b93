package com.elvelin.framework.repository.bean.local;

import android.text.TextUtils;

/**
 * A picture picked for upload: its local file and, once uploaded, the URL the server gave it.
 */
public class UploadingImgBean {
    public String localPath;
    public String url;

    public UploadingImgBean(String localPath) {
        this.localPath = localPath;
    }

    public boolean isUploaded() {
        return !TextUtils.isEmpty(url);
    }

    public boolean needsUpload() {
        return !isUploaded() && !TextUtils.isEmpty(localPath);
    }

    public String getFilePath() {
        return localPath;
    }
}
