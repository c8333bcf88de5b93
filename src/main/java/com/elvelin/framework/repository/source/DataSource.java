/*
 * Contract for the feedback operations, uploading images and submitting advice, each reporting its
 * outcome through an ICallback rather than a return value.
 */
package com.elvelin.framework.repository.source;

import com.elvelin.framework.base.ICallback;
import com.elvelin.framework.repository.bean.request.AdviceRequest;
import com.elvelin.framework.repository.bean.request.UploadPicRequest;
import com.elvelin.framework.repository.bean.response.BooleanResponse;
import com.elvelin.framework.repository.bean.response.UploadPicRes;

public interface DataSource {
    void uploadImg(UploadPicRequest request, ICallback<UploadPicRes> callback);

    void advice(AdviceRequest request, ICallback<BooleanResponse> callback);
}
