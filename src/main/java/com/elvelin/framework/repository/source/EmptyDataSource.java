/*
 * Gives each DataSource method an empty body, so subclasses override only what they serve. A call
 * that reaches these bodies never invokes its callback.
 */
package com.elvelin.framework.repository.source;

import com.elvelin.framework.base.ICallback;
import com.elvelin.framework.repository.bean.request.AdviceRequest;
import com.elvelin.framework.repository.bean.request.UploadPicRequest;
import com.elvelin.framework.repository.bean.response.BooleanResponse;
import com.elvelin.framework.repository.bean.response.UploadPicRes;

public class EmptyDataSource implements DataSource {
    @Override
    public void uploadImg(UploadPicRequest request, ICallback<UploadPicRes> callback) {

    }

    @Override
    public void advice(AdviceRequest request, ICallback<BooleanResponse> callback) {

    }
}
