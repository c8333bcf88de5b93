/*
 * Builds one result per call: request code 1014 yields a UserEntity, 1015 an OCRInfoBean, anything
 * else a plain ResultEntity. All three then get the same common fields.
 */
package cn.org.bjca.signet.sdk;

import android.content.Intent;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;

/** Reads the main activity's result Intent into the entity its request code calls for. */
public class ResultParser {

    public static ResultEntity parse(Intent intent) {
        // A missing requestCode extra reads as 0 and falls through to a plain ResultEntity.
        int requestCode = intent.getIntExtra("requestCode", 0);
        ResultEntity result;
        if (requestCode == 1014) {
            UserEntity user = new UserEntity();
            user.setUserName(intent.getStringExtra("userName"));
            user.setUserPhoneNumber(intent.getStringExtra("userPhoneNumber"));
            user.setUserIdCardNumber(intent.getStringExtra("userIdCardNumber"));
            result = user;
        } else if (requestCode == 1015) {
            // Assigning this to result requires OCRInfoBean to be a ResultEntity subtype, so the
            // common setters below apply to it too.
            OCRInfoBean ocr = new OCRInfoBean();
            ocr.setOcrName(intent.getStringExtra("ocrName"));
            ocr.setOcrCardNumber(intent.getStringExtra("ocrCardNumber"));
            ocr.setOcrRequestId(intent.getStringExtra("ocrRequestId"));
            result = ocr;
        } else {
            result = new ResultEntity();
        }
        result.setRequestCode(requestCode);
        result.setStatus(intent.getStringExtra("resultCode"));
        String msg = intent.getStringExtra("errMsg");
        // errMsg wins whenever it is not null, even if it is empty; resultMsg is used only when
        // errMsg is null.
        result.setMsg(msg != null ? msg : intent.getStringExtra("resultMsg"));
        result.setMsspID(intent.getStringExtra("msspID"));
        return result;
    }
}
