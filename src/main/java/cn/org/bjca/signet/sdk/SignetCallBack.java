/*
 * One method for each kind of request result. Most take the common ResultEntity, which may really
 * be a subclass such as UserEntity when ResultParser built it.
 */
package cn.org.bjca.signet.sdk;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;

/** What the signing module reports back to the app (MessageControler and the enterprise seal tasks). */
public interface SignetCallBack {
    void registerCallBack(ResultEntity resultEntity);

    void qrLoginCallBack(ResultEntity resultEntity);

    void qrRegisterCallBack(ResultEntity resultEntity);

    void loginCallBack(ResultEntity resultEntity);

    void signDataCallBack(ResultEntity resultEntity);

    void findBackUserCallBack(ResultEntity resultEntity);

    void qrSignDataCallBack(ResultEntity resultEntity);

    void signDocuCallBack(ResultEntity resultEntity);

    void setHandWritingCallBack(ResultEntity resultEntity);

    void selfRegisterCallBack(ResultEntity resultEntity);

    /**
     * Unlike most methods, the self-registration user info and OCR results arrive typed, as
     * UserEntity and OCRInfoBean.
     */
    void selfRegInfoCallBack(UserEntity userEntity);

    void selfRegGetOcrCallBack(OCRInfoBean ocrInfoBean);

    void setFingerCallBack(ResultEntity resultEntity);

    void enterPriseSealCallBack(ResultEntity resultEntity);

    void enterPriseSealSingleCallBack(ResultEntity resultEntity);

    void enterPriseSealImageSingleCallBack(ResultEntity resultEntity);

    void reqOfflineCertCallBack(ResultEntity resultEntity);

    /**
     * Offline signing likewise gets OfflineSignResultEntity, so its hash, signature and
     * certificate need no cast.
     */
    void offlineSignCallBack(OfflineSignResultEntity offlineSignResultEntity);

    void getDocuInfoCallBack(ResultEntity resultEntity);
}
