/*
 * Adds a cloud-signature action to the PDF viewer. Tapping the action button requests permissions
 * and then asks the server for the user's signing state. Depending on that state it refuses, sends
 * the user to register as a sub-account, or starts signing through CloudSignCommonwork, which
 * reaches the signet SDK through cloudSignCallback. SDK results arrive through onActivityResult
 * and the SignetCallBack methods. After a successful login, the intent's order number is reported
 * back according to signType, a broadcast lets listeners refresh, and the screen closes.
 */
package com.elvelin.framework.cloud_sign;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.base.WeakRunnable;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import java.util.HashMap;

public class CloudSignPdfActivity extends PdfActivity implements SignetCallBack {


    // 1: 物流签收，2：查看单据，3：拒收
    public static final String SIGN_TYPE = "signType";
    public static final int SIGN_TYPE_LOGISTICS = 1; // 物流签收
    public static final int SIGN_TYPE_DOC = 2; // 查看单据
    public static final int SIGN_TYPE_DENY_LOGISTICS = 3; // 拒收

    public static final int REQ_ACTIVE = 1;

    /**
     * Read from the intent in initView and defaults to SIGN_TYPE_LOGISTICS (1) when the extra is
     * absent. Only types 1 and 3 trigger the order update after login; type 2 stops at login.
     */
    int signType;

    /**
     * Created in onCreate. Every bridge method and onActivityResult uses it, so none of them may
     * run before onCreate.
     */
    private SignetSDKInstance signetSDKInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        signetSDKInstance = SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID");
    }

    @Override
    protected int getContentResId() {
        return R.layout.pdf_view_cloud_sign;
    }

    @Override
    protected void initView() {
        super.initView();
        signType = getIntent().getIntExtra(SIGN_TYPE, 1);
        findViewById(R.id.action).setOnClickListener(v -> checkStateAndSignOrRegister());

    }

    // 查询状态， 决定登录还是注册
    private void checkStateAndSignOrRegister() {
        CloudSignCommonwork.requestLivePermissions(CloudSignPdfActivity.this, new WeakRunnable<CloudSignPdfActivity>(CloudSignPdfActivity.this) {
            @Override
            protected void execute() {
                // Server state: -1 means no permission, 0 means not registered yet, 1 means ready
                // to sign, and any other value is reported as a failure. For example, 0 opens
                // ActiveCloudSignInfoActivity for the phone stored under "Account_Login" (empty if
                // none) as a sub-account, and that screen's result returns to onActivityResult
                // under REQ_ACTIVE.
                CloudSignApi.getAuthInfoState(new ActivityCallback<Integer>(CloudSignPdfActivity.this, getString(R.string.loading)) {
                    @Override
                    protected void handleResult(Integer integer) {
                        if (integer == -1) {
                            showToast3("抱歉，您暂时没有使用云签章的权限，请联系管理员");
                        } else if (integer == 0) {
                            // 没注册过云签章，先用子账号注册
                            String phone = PreferenceHelper.getInstance().getPreferences().getString("Account_Login", "");


                            // 用子账号注册申领
                            startActivityForResult(new Intent(getRef(), ActiveCloudSignInfoActivity.class)
                                    .putExtra("isSlave", true)
                                    .putExtra("slavePhone", phone)
                                    .putExtra("isInSlaveProcess", true)// 子账号申请，便于标记状态
                                    .putExtra("notLoginAfterRegister", true) // 注册后不要登录
                                    , REQ_ACTIVE);
                        } else if (integer == 1) {
                            // 可以直接签署
                            sign();
                        } else {
                            showToast3("状态获取失败");
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the registration screen goes straight to sign(). Every
        // other result, including a cancelled registration, is handed with its intent to
        // MessageControler.messageHandle so the SDK can process it.
        if (requestCode == REQ_ACTIVE && resultCode == RESULT_OK) {
            // 注册成功直接去签章
            sign();
        } else {
            if (signetSDKInstance != null) {
                MessageControler.messageHandle(this, data);
            }
        }
    }

    private void sign() {
        // Passes false and the bridge callback to CloudSignCommonwork. Its calls into the bridge
        // reach the SDK through the methods below.
        CloudSignCommonwork.checkFaceAndFindback(false, cloudSignCallback);
    }

    /**
     * Bridge between CloudSignCommonwork and this activity's SDK instance. Each method binds the
     * SDK call to this activity and records the step with CloudSignApi.logApiCall. The bridge is
     * built together with the object, before onCreate, but it reads signetSDKInstance only when a
     * method runs.
     */
    CloudSignCommonwork.CloudSignCallback cloudSignCallback = new CloudSignCommonwork.CloudSignCallback() {
        @Override
        public void onLogin(String account, String smsid) {
            signetSDKInstance.login(CloudSignPdfActivity.this, account, smsid);
            CloudSignApi.logApiCall("登录认证");
        }

        @Override
        public HashMap<String, String> getUserList() {
            CloudSignApi.logApiCall("获取本地用户列表");
            return signetSDKInstance.getUserList(CloudSignPdfActivity.this);
        }

        @Override
        public void findbackEnterpriseBySignet() {
            CloudSignApi.logApiCall("填写信息下证");
            signetSDKInstance.findbackEnterpriseBySignet(CloudSignPdfActivity.this);
        }

        @Override
        public SuperActivity getSuperActivity() {
            return CloudSignPdfActivity.this;
        }

        @Override
        public void findbackEnterprise(String enterpriseName, String code, String entername) {
            CloudSignApi.logApiCall("企业信息下证");
            signetSDKInstance.findbackEnterprise(CloudSignPdfActivity.this, enterpriseName, code, entername);
        }
    };

    @Override
    public void loginCallBack(ResultEntity mgr) {
        // Status "0000" means success. For logistics the order is sent with 1 for
        // SIGN_TYPE_LOGISTICS and -1 for SIGN_TYPE_DENY_LOGISTICS; for example, signType 3 gives
        // checkLogistics(orderNo, -1, ...). A failed login is shown through ErrorHelper, which may
        // replace the SDK message with guidance.
        if(mgr.getStatus().equalsIgnoreCase("0000")){// 物流签收或拒收时，登录成功后要调用接口
            if (signType == SIGN_TYPE_LOGISTICS || signType == SIGN_TYPE_DENY_LOGISTICS) {
                CloudSignApi.checkLogistics(getIntent().getStringExtra("orderNo"),signType == SIGN_TYPE_LOGISTICS? 1 : -1,new ActivityCallback<Boolean>(this, getString(R.string.loading)) {
                    @Override
                    public void handleResult(Boolean o) {
                        // 签收成功，刷新订单状态
                        getRef().sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_ORDER_FINISH"));
                        finishActivity();
                    }
                });
            }
        }else {
            ErrorHelper.showError(CloudSignPdfActivity.this, mgr.getMsg());
        }
    }

    /**
     * This and the other empty callbacks are required by SignetCallBack but do nothing on this
     * screen.
     */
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

    }

    @Override
    public void findBackUserCallBack(ResultEntity mgr) {
        // On success, the recovered msspID is passed to CloudSignCommonwork.findbackByUserList
        // together with the same bridge callback. A failure is shown through ErrorHelper.
        if (mgr.getStatus().equalsIgnoreCase("0000")) {
            // 找回用户证书成功
            CloudSignCommonwork.findbackByUserList(mgr.getMsspID(), cloudSignCallback, false);
        } else {
            ErrorHelper.showError(CloudSignPdfActivity.this, mgr.getMsg());
        }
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
