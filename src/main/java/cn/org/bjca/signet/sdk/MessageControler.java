/*
 * Routes a result Intent to the matching method of the SignetCallBack that the given Context
 * implements. Offline-sign results (request code 1051 in the intent) are copied extra by extra
 * into an OfflineSignResultEntity and delivered directly. Every other intent is turned into a
 * ResultEntity by ResultParser.parse and dispatched on the request code that the parsed entity
 * carries. The context is cast to SignetCallBack at each delivery, so a context that does not
 * implement it gets a ClassCastException instead of a callback.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;

public class MessageControler {


    public static void messageHandle(Context context, Intent intent) {

        // A null context only logs and returns, because every branch below needs it as the
        // callback target.
        if (context == null) {
            Log.d("SignetLog", "传入参数:Context为空");
            return;
        }

        // When the extra is absent the default 0 is used, which never matches 1051, so such
        // intents take the parser path.
        int requestCode = intent.getIntExtra("requestCode", 0);


        // This check uses the intent's own requestCode extra, while the switch further down uses
        // the code inside the parsed entity.
        if (requestCode == 1051) {
            OfflineSignResultEntity osEntity = new OfflineSignResultEntity();

            osEntity.setHash(intent.getStringExtra("OFFLINE_HASH_DATA"));

            osEntity.setHashPolicy(intent.getStringExtra("OFFLINE_HASH_POLICY"));

            osEntity.setSignatrue(intent.getStringExtra("OFFLINE_SIGNATURE"));

            osEntity.setSignCert(intent.getStringExtra("OFFLINE_USER_CERT"));

            osEntity.setText(intent.getStringExtra("OFFLINE_TEXT"));

            // The status is read as a string from the "resultCode" extra, not as an int.
            osEntity.setStatus(intent.getStringExtra("resultCode"));

            osEntity.setMsg(intent.getStringExtra("errMsg"));


            ((SignetCallBack) context).offlineSignCallBack(osEntity);

            return;
        }

        ResultEntity result = ResultParser.parse(intent);
        // A null parse result delivers no callback at all.
        if (result == null) {
            return;
        }

        // Several codes share one callback: 1007, 1011, 1034 and 1037 go to findBackUserCallBack;
        // 1001, 1035 and 1036 go to signDataCallBack; 1005 and 1020 go to registerCallBack. Codes
        // not listed fall out of the switch without any callback.
        switch (result.getRequestCode()) {
            case 1005:
                ((SignetCallBack) context).registerCallBack(result);
                break;
            case 1004:
                ((SignetCallBack) context).qrLoginCallBack(result);
                break;
            case 1003:
                ((SignetCallBack) context).qrRegisterCallBack(result);
                break;
            case 1002:
                ((SignetCallBack) context).loginCallBack(result);
                break;
            case 1001:

                ((SignetCallBack) context).signDataCallBack(result);
                break;

            case 1011:
            case 1007:
                ((SignetCallBack) context).findBackUserCallBack(result);
                break;
            case 1008:
                ((SignetCallBack) context).qrSignDataCallBack(result);
                break;
            case 1009:
                ((SignetCallBack) context).signDocuCallBack(result);
                break;
            case 1010:
            case 1013:
                ((SignetCallBack) context).setHandWritingCallBack(result);
                break;

            case 1020:
                ((SignetCallBack) context).registerCallBack(result);
                break;
            case 1012:
                ((SignetCallBack) context).selfRegisterCallBack(result);
                break;
            // Codes 1014 and 1015 downcast the result, so the parser must return a UserEntity or
            // OCRInfoBean for them, or the cast throws.
            case 1014:
                ((SignetCallBack) context).selfRegInfoCallBack((UserEntity) result);
                break;
            case 1015:
                ((SignetCallBack) context).selfRegGetOcrCallBack((OCRInfoBean) result);
                break;

            case 1031:
            case 1032:
                ((SignetCallBack) context).setFingerCallBack(result);

                break;

            case 1040:
                ((SignetCallBack) context).enterPriseSealSingleCallBack(result);
                break;

            case 1041:
                ((SignetCallBack) context).enterPriseSealImageSingleCallBack(result);
                break;
            case 1034:
                ((SignetCallBack) context).findBackUserCallBack(result);
                break;
            case 1035:
                ((SignetCallBack) context).signDataCallBack(result);
                break;

            case 1037:
                ((SignetCallBack) context).findBackUserCallBack(result);
                break;
            case 1038:
                ((SignetCallBack) context).enterPriseSealCallBack(result);
                break;
            case 1036:
                ((SignetCallBack) context).signDataCallBack(result);
                break;

            case 1050:
                ((SignetCallBack) context).reqOfflineCertCallBack(result);
                break;

        }
        return;
    }
}
