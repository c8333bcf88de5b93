/*
 * Pairs the feedback screen with its presenter: the presenter hands itself over via setPresenter
 * and reports back through onUploadedPic and onAdviceDone. Uploading pictures comes before advice
 * whenever pictures are pending.
 */
package com.elvelin.framework.advice;

import com.elvelin.framework.base.BaseView;
import com.elvelin.framework.repository.bean.local.UploadingImgBean;

import java.util.ArrayList;

/**
 * Feedback screen with pictures: the view and its presenter.
 */
public interface AdviceContract {

    interface View extends BaseView {
        void setPresenter(Presenter presenter);

        void onAdviceDone();

        void onUploadedPic();
    }

    interface Presenter {
        void subscribe();

        void unsubscribe();

        void uploadPics(ArrayList<UploadingImgBean> pics);

        void advice(String content, String contact, ArrayList<UploadingImgBean> pics);
    }
}
