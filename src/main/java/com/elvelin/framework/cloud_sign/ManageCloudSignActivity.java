/*
 * Cloud-signature management screen that links to the signature-image, QR-code signing and
 * authorization screens. The intent decides between the sub-account layout and the main layout,
 * and supplies the msspID that is passed to the image screen and to QR signing. Results that come
 * back through onActivityResult go to MessageControler, and qrSignDataCallBack reports QR-signing
 * outcomes as a toast or through ErrorHelper.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.vip.logistics.R;

public class ManageCloudSignActivity extends SuperActivity implements SignetCallBack{
    private SignetSDKInstance sdkInstance;
    /**
     * Taken from the intent and may be null or empty. That blocks QR signing, but the value is
     * still passed on unchanged to CloudSignImageActivity.
     */
    private String msspID;

    /**
     * Key for the sub-account flag. onCreate reads the same literal "isSlave".
     */
    public static final String IS_SLAVE = "isSlave";

    boolean isSlave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);

        isSlave = getIntent().getBooleanExtra("isSlave", false); // 是否是子账号管理签名

        // The layout depends on the flag. The QR and authorization tabs are looked up with null
        // checks, so a layout without them still works.
        setContentView(isSlave ? R.layout.manage_cloud_sign_slave : R.layout.manage_cloud_sign);
        // Created before initView runs, so the QR tab's listener always finds an instance.
        sdkInstance = SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID");
        msspID = getIntent().getStringExtra("msspID");

        initView();
    }

    private void initView() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.signImageTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CloudSignImageActivity.class).putExtra("msspID", msspID));
            }
        });

        View qrSignTab = findViewById(R.id.qrSignTab);
        if (qrSignTab != null) {
            qrSignTab.setOnClickListener(v -> {
                // Guard: qrSignData needs an account id, so an empty or null msspID stops here
                // with a toast and no SDK call.
                if (TextUtils.isEmpty(msspID)) {
                    showToast("抱歉，没有msspID，无法签名");
                } else {
                    sdkInstance.qrSignData(ManageCloudSignActivity.this, msspID);
                    CloudSignApi.logApiCall("扫描二维码签名");
                }
            });
        }
        View auth = findViewById(R.id.authTab);
        if (auth != null) {
            auth.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), CloudSignAuthManageActivity.class)));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to MessageControler once the SDK
        // instance exists. super runs first.
        if (sdkInstance != null) {
            MessageControler.messageHandle(this, data);
        }
    }

    /**
     * This and the other empty callbacks are required by SignetCallBack but unused on this screen.
     */
    @Override
    public void loginCallBack(ResultEntity mgr) {

    }

    @Override
    public void qrLoginCallBack(ResultEntity mgr) {

    }

    @Override
    public void registerCallBack(ResultEntity mgr) {

    }

    @Override
    public void qrRegisterCallBack(ResultEntity mgr) {

    }

    @Override
    public void signDataCallBack(ResultEntity mgr) {

    }

    @Override
    public void qrSignDataCallBack(ResultEntity mgr) {
        // "0000" is the success status. Any other status shows the SDK message through
        // ErrorHelper.
        if(mgr.getStatus().equalsIgnoreCase("0000")){
            showToast("二维码签名成功");
        }else {
            ErrorHelper.showError(ManageCloudSignActivity.this, mgr.getMsg());
        }
    }

    @Override
    public void findBackUserCallBack(ResultEntity mgr) {

    }

    @Override
    public void signDocuCallBack(ResultEntity mgr) {

    }

    @Override
    public void setHandWritingCallBack(ResultEntity mgr) {

    }

    @Override
    public void selfRegisterCallBack(ResultEntity mgr) {

    }

    @Override
    public void setFingerCallBack(ResultEntity mgr) {

    }

    @Override
    public void selfRegInfoCallBack(UserEntity mgr) {

    }

    @Override
    public void selfRegGetOcrCallBack(OCRInfoBean mgr) {

    }

    @Override
    public void enterPriseSealCallBack(ResultEntity mgr) {

    }

    @Override
    public void enterPriseSealSingleCallBack(ResultEntity mgr) {

    }

    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity mgr) {

    }

    @Override
    public void reqOfflineCertCallBack(ResultEntity mgr) {

    }

    @Override
    public void offlineSignCallBack(OfflineSignResultEntity mgr) {

    }

    @Override
    public void getDocuInfoCallBack(ResultEntity mgr) {

    }
}
