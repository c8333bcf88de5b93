package com.elvelin.framework.repository.bean.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.repository.bean.request.AdviceRequest;

import java.util.List;

/**
 * AddReBackImgs reply: the uploaded pictures' URLs, in the order they were sent.
 */
public class UploadPicRes extends BaseResponse {
    public Data Data;

    public static class Data {
        public List<AdviceRequest.imgUrl> imgurllist;
    }
}
