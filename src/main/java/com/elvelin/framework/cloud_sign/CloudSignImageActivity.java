/*
 * Shows an enterprise's seal images in a grid, using the signing SDK's callback interface. On
 * creation the activity reads msspID from the intent, builds the grid and asks the SDK for the
 * enterprise seals of that id. The SDK's answer comes back through onActivityResult, which hands
 * the result intent to MessageControler along with this activity as the SignetCallBack. Of the
 * callback methods, only enterPriseSealCallBack acts: on status "0000" it fills the grid, and
 * otherwise it shows the SDK message. Tapping a grid cell opens a dialog with that seal's name and
 * image URL.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.org.bjca.signet.helper.bean.EnterPriseImage;
import cn.org.bjca.signet.helper.bean.EnterpriseResultInfo;
import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.vip.logistics.R;

public class CloudSignImageActivity extends SuperActivity implements SignetCallBack {
    private SignetSDKInstance sdkInstance;
    private String msspID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(getContentViewResId());
        sdkInstance = SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID");
        // A missing extra leaves msspID null, and it is passed on to enterpriseSeal as it is.
        msspID = getIntent().getStringExtra("msspID");

        // initView must run first, because initData's result is written into the adapter that
        // initView creates.
        initView();
        initData();
    }

    /**
     * Protected and non-final, so a subclass can supply another layout, as long as that layout
     * still has the gridView and close ids.
     */
    protected int getContentViewResId() {
        return R.layout.cloud_sign_image;
    }

    private SignImageAdapter adapter;
    private GridView lv;

    protected void initView() {
        lv = (GridView) findViewById(R.id.gridView);
        adapter = new SignImageAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EnterPriseImage image = adapter.getItem(i);
                // The fragment tag is an empty string, so the dialog cannot be looked up later by
                // tag.
                CloundSignImageDialog.create(image.getName(), image.getImgurl()).show(getSupportFragmentManager(), "");
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        // The SDK delivers the seal list later through onActivityResult, not as a return value.
        sdkInstance.enterpriseSeal(this, msspID);
        CloudSignApi.logApiCall("查询企业完整签章信息");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so every result intent is passed to
        // MessageControler.
        if (sdkInstance != null) {
            MessageControler.messageHandle(this, data);
        }
    }

    @Override
    public void loginCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void qrLoginCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void registerCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void qrRegisterCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void signDataCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void qrSignDataCallBack(ResultEntity resultEntity) {
    }


    @Override
    public void findBackUserCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void signDocuCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void setHandWritingCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void selfRegisterCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void setFingerCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void selfRegInfoCallBack(UserEntity userEntity) {

    }

    @Override
    public void selfRegGetOcrCallBack(OCRInfoBean ocrInfoBean) {

    }

    @Override
    public void enterPriseSealCallBack(ResultEntity resultEntity) {
        // Only the "0000" status fills the grid; any other status leaves it as it was and shows
        // the SDK's message.
        if (resultEntity.getStatus().equals("0000")) {
            EnterpriseResultInfo info = resultEntity.getEnterPriseResultInfo();
            // The enterprise result's value list becomes the adapter's data, and each entry later
            // gives a name and image URL for the tap dialog.
            adapter.setData(info.getValue());
        } else {
            ErrorHelper.showError(this, resultEntity.getMsg());
        }
    }

    @Override
    public void enterPriseSealSingleCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void reqOfflineCertCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void offlineSignCallBack(OfflineSignResultEntity resultEntity) {
    }

    @Override
    public void getDocuInfoCallBack(ResultEntity resultEntity) {

    }
}
