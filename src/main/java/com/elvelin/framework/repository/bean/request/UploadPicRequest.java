/*
 * Request body for uploading feedback pictures: a list of entries, each wrapping one image already
 * encoded as a base64 string.
 */
package com.elvelin.framework.repository.bean.request;

import java.io.Serializable;
import java.util.List;

/**
 * The pictures of a feedback, each as base64, for DataSource.uploadImg.
 */
public class UploadPicRequest implements Serializable {
    public List<ImgBase64Data> imgbase64list;

    /**
     * The list is stored as passed, not copied.
     */
    public UploadPicRequest(List<ImgBase64Data> imgbase64list) {
        this.imgbase64list = imgbase64list;
    }

    public static class ImgBase64Data implements Serializable {
        public String imgbase64;

        public ImgBase64Data(String imgbase64) {
            this.imgbase64 = imgbase64;
        }
    }
}
