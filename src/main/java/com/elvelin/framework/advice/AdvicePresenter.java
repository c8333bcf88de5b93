/*
 * Turns the advice form's state into repository calls. uploadPics sends every picture whose
 * needsUpload() is true as Base64 in one request, and UploadCallback writes the returned URLs back
 * into those same bean objects. advice then submits the text, the contact and the URLs of uploaded
 * pictures. Both callbacks report results to the view, which receives this presenter in the
 * constructor.
 */
package com.elvelin.framework.advice;

import com.elvelin.framework.base.ViewCallback;
import com.elvelin.framework.repository.bean.local.UploadingImgBean;
import com.elvelin.framework.repository.bean.request.AdviceRequest;
import com.elvelin.framework.repository.bean.request.UploadPicRequest;
import com.elvelin.framework.repository.bean.response.BooleanResponse;
import com.elvelin.framework.repository.bean.response.UploadPicRes;
import com.elvelin.framework.repository.source.CompositeDataSource;
import com.elvelin.framework.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvicePresenter implements AdviceContract.Presenter {

    AdviceContract.View view;
    CompositeDataSource repository;

    public AdvicePresenter(AdviceContract.View view, CompositeDataSource repository) {
        this.view = view;
        view.setPresenter(this);
        this.repository = repository;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
    }

    //直接把外面的bean传进来，修改imgurl
    @Override
    public void uploadPics(ArrayList<UploadingImgBean> pics) {
        if (pics == null || pics.size() == 0)
            return;

        // data and target grow in step, so the nth encoded image and the nth bean share an index,
        // which UploadCallback relies on to match returned URLs.
        List<UploadPicRequest.ImgBase64Data> data = new ArrayList<>(pics.size());
        List<UploadingImgBean> target = new ArrayList<>(pics.size());
        for (UploadingImgBean pic : pics) {
            if (pic.needsUpload()) {
                target.add(pic);
                String base64 = CommonUtils.fileToBase64(pic.localPath);
                data.add(new UploadPicRequest.ImgBase64Data(base64));
            }
        }
        // No request is sent when no picture needs upload.
        if (data.size() != 0) {
            repository.uploadImg(new UploadPicRequest(data), new UploadCallback(target, view, 1));
        }
    }

    @Override
    public void advice(String content, String contact, ArrayList<UploadingImgBean> pics) {
        // Stays null, not empty, when no picture counts as uploaded.
        List<AdviceRequest.imgUrl> uploadedPicUrl = null;
        if (pics != null && pics.size() > 0) {
            for (UploadingImgBean pic : pics) {
                if (pic.isUploaded()) {
                    if (uploadedPicUrl == null)
                        uploadedPicUrl = new ArrayList<>();
                    uploadedPicUrl.add(new AdviceRequest.imgUrl(pic.url));
                }
            }
        }
        repository.advice(new AdviceRequest(content, contact, uploadedPicUrl), new AdviceCallback(view, 2));
    }

    static class AdviceCallback extends ViewCallback<BooleanResponse, AdviceContract.View> {

        public AdviceCallback(AdviceContract.View view, int loadingTip) {
            super(view, loadingTip);
        }

        @Override
        public void handleResult(BooleanResponse response) {
            // The server message is shown whatever the outcome; onAdviceDone needs both the
            // response and its Data to report success.
            getView().showMsg(response.Message);
            if (response.isSuccess() && response.Data != null && response.Data.isSuccess()) {
                getView().onAdviceDone();
            }
        }
    }

    static class UploadCallback extends ViewCallback<UploadPicRes, AdviceContract.View> {
        List<UploadingImgBean> pics;

        public UploadCallback(List<UploadingImgBean> pics, AdviceContract.View view, int loadingTip) {
            super(view, loadingTip);
            this.pics = pics;
        }

        @Override
        public void handleResult(UploadPicRes res) {
            // URLs are assigned by position, and if the reply lists fewer URLs than beans the rest
            // keep their old url while onUploadedPic is still called. Example: three beans and two
            // URLs set beans 0 and 1 only.
            if (res.isSuccess() && res.Data != null && res.Data.imgurllist != null) {
                for (int i = 0; i < pics.size(); i++) {
                    if (res.Data.imgurllist.size() > i) {
                        pics.get(i).url = res.Data.imgurllist.get(i).imgurl;
                    }
                }
                getView().onUploadedPic();
            } else {
                getView().showMsg(res.Message);
            }
        }
    }

}
