/*
 * Collects a name, ID number, phone and the front and back ID-card photos to set up a cloud
 * signature, either for the signed-in account or, with the slave flag, for a sub-account, then
 * runs the remote enrolment chain. The action button checks the form, saves the info, uploads the
 * card images, runs a live face check and submits the face photo. Depending on the server's answer
 * it either registers with the Signet SDK using an invitation code or recovers an existing
 * certificate and logs in. SDK results come back through the SignetCallBack methods and, via
 * onActivityResult, MessageControler. The imageItems array, msspID and isSignetSDKRunning are kept
 * across recreation through the saved-state bundle.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.cloud_sign.Bean.CloudSignActiveInfoRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignActiveInfoRes2;
import com.elvelin.framework.cloud_sign.Bean.CloudSignAuthTypesRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignFaceResData;
import com.elvelin.framework.cloud_sign.Bean.CloudSignRes;
import com.elvelin.framework.cloud_sign.Bean.UploadImageBean;
import com.elvelin.framework.cloud_sign.Bean.UserApplicationInfo;
import com.elvelin.framework.cloud_sign.camera.IDCardCaptureActivity;
import com.elvelin.framework.common.AGlideImageLoader;
import com.elvelin.framework.common.KeyboardResizer;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.vip.logistics.R;
import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Of the SignetCallBack methods, only loginCallBack, registerCallBack and findBackUserCallBack act
 * on their result; the rest have empty bodies.
 */
public class ActiveCloudSignInfoActivity extends SuperActivity implements SignetCallBack {

    /**
     * Intent extra keys, each read once in onCreate; IS_APPLY changes the title and, after the
     * image upload, opens the apply-success page instead of the face check.
     */
    public static final String IS_APPLY = "isApply";
    public static final String IS_SLAVE = "isSlave";
    public static final String IS_IN_SLAVE_PROCESS = "isInSlaveProcess";
    public static final String NOT_LOGIN_AFTER_REGISTER = "notLoginAfterRegister";
    public static final String SLAVE_PHONE = "slavePhone";
    /**
     * Request codes double as indexes into imageItems (0 front, 1 back), and code + 1 gives the
     * image style passed to UploadImageBean (1 front, 2 back), which matches the PicInfo.style
     * values read in fillUserImage2.
     */
    private static final int REQUEST_CODE_CARD_POS = 0;
    private static final int REQUEST_CODE_CARD_NEG = 1;
    private static final int REQUEST_CODE_FACE = 2;
    boolean isApply;
    boolean isSlave;
    boolean isInSlaveProcess;
    boolean notLoginAfterRegister;
    String slavePhone;
    /**
     * Set to true just before each Signet SDK call; onActivityResult hands a non-OK result to
     * MessageControler only while it is true, then clears it.
     */
    boolean isSignetSDKRunning;

    /**
     * Certificate user id, taken from the face-check response or from a successful registration;
     * later passed to SDK login, to certificate find-back and to ManageCloudSignActivity.
     */
    String msspID;
    EditText name;
    EditText id;
    EditText phone;
    View type_tab;
    TextView type;
    ImageView image;
    ImageView image2;
    TextView protocal;
    CheckBox cb;
    TextView action;

    /**
     * Null until the first getAuthTypes response; once set, selectAuthType opens the dialog
     * without a network request.
     */
    List<CloudSignAuthTypesRes.AuthType> authTypes;

    View protocalLayout;
    /**
     * Slot 0 holds the front card image and slot 1 the back; an entry with a null path came from
     * the server, and one with a path is a local capture.
     */
    UploadImageBean[] imageItems = {null, null, null};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(R.layout.active_cloud_sign_id_card);

        // Attached after setContentView, so the content view exists when it is resized.
        KeyboardResizer.attachTo(this);

        // The extras are read before initView because nearly every visibility and enabled state
        // there depends on them.
        isApply = getIntent().getBooleanExtra(IS_APPLY, false);
        isSlave = getIntent().getBooleanExtra(IS_SLAVE, false);
        isInSlaveProcess = getIntent().getBooleanExtra(IS_IN_SLAVE_PROCESS, false);
        notLoginAfterRegister = getIntent().getBooleanExtra(NOT_LOGIN_AFTER_REGISTER, false);
        slavePhone = getIntent().getStringExtra(SLAVE_PHONE);

        initView();
        initImageSelector();
        // Runs last because its callbacks write into the views that initView looks up.
        initUserInfo();
    }

    private void initView() {
        ((TextView) findViewById(android.support.design.R.id.title)).setText(isApply ? "申请云签章" : (isSlave ? "授权管理" : "激活云签章"));

        name = (EditText) findViewById(R.id.name);
        id = (EditText) findViewById(R.id.id);
        phone = (EditText) findViewById(R.id.phone);
        type_tab = findViewById(R.id.type_tab);
        type = (TextView) findViewById(R.id.type);
        type_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAuthType();
            }
        });
        // Only a sub-account has an authorisation type, so the selector is shown for sub-accounts
        // alone.
        if (isSlave) {
            type_tab.setVisibility(View.VISIBLE);
        } else {
            type_tab.setVisibility(View.GONE);
        }
        image = (ImageView) findViewById(android.support.design.R.id.image);
        image2 = (ImageView) findViewById(R.id.image2);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(REQUEST_CODE_CARD_POS);
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(REQUEST_CODE_CARD_NEG);
            }
        });
        protocalLayout = findViewById(R.id.protocalLayout);
        // The agreement row is hidden for a sub-account and the checkbox is pre-checked, so the
        // agreement test in the action handler passes without any user input.
        if (isSlave) {
            protocalLayout.setVisibility(View.GONE);
        } else {
            protocalLayout.setVisibility(View.VISIBLE);
        }
        cb = (CheckBox) findViewById(R.id.cb);
        cb.setChecked(isSlave);
        protocal = (TextView) findViewById(R.id.protocal);
        protocal.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        protocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), WebViewActivity.class).putExtra("url", "http://mvip.portal.example/WeiXin_h5/cloud_sign_auth_use.html"));
            }
        });
        action = (TextView) findViewById(R.id.action);
        // A given sub-account phone identifies the sub-account, so it is locked and the action
        // stays hidden until getAuthInfo reports state 0; while in the slave process, the name,
        // ID, type and photos are locked as well because they come from the server.
        if (isSlave && !TextUtils.isEmpty(slavePhone)) {
            action.setVisibility(View.GONE);
            phone.setEnabled(false);
            if (isInSlaveProcess) {
                name.setEnabled(false);
                id.setEnabled(false);
                type_tab.setEnabled(false);

                image.setEnabled(false);
                image2.setEnabled(false);
            }
        } else {
            phone.setEnabled(true);
            action.setVisibility(View.VISIBLE);
        }
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order (fields, then photos, then agreement), and only the
                // first failure is shown as a toast.
                UserApplicationInfo info = getUserApplicationInfo();
                boolean infoComplete = isInfoComplete(info);
                boolean imageIcomplete = isCardImageComplete();
                boolean protocalAgree = cb.isChecked();

                if (!infoComplete) {
                    showToast("请填写完整信息");
                } else if (!imageIcomplete) {
                    showToast("请拍照完整证件照片");
                } else if (!protocalAgree) {
                    showToast("需同意" + getString(R.string.cloud_sign_active_protocal) + "才能继续");
                } else {
                    // In the slave process the info and photos are already on the server, so the
                    // upload is skipped and the face check begins directly.
                    if (!isInSlaveProcess) {
                        uploadUserInfo(info);
                    } else {
                        goFaceIdentity();
                    }
                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The live check hands back the face photo as a String, which is then sent to submitFaceCheck
     * as its path.
     */
    private void goFaceIdentity() {
        CloudSignCommonwork.startLiveCheck2(new ActivityCallback(this, null) {
            @Override
            protected void handleResult(Object res) {
                onFacePhotoTaken((String) res);
            }

            protected void onFacePhotoTaken(String res) {
                uploadUserFaceImage(res);
            }
        });
    }

    private void selectAuthType() {
        // Uses the cached list when there is one; otherwise fetches it, caches it and opens the
        // same dialog from the cache, so at most one request is made per screen once a response
        // arrives.
        boolean result = selectAuthTypeByLocalData();
        // 如果本地没有数据，则进行网络请求
        if (!result) {
            CloudSignApi.getAuthTypes(new ActivityCallback<List<CloudSignAuthTypesRes.AuthType>>(this, getString(R.string.loading)) {
                @Override
                public void handleResult(List<CloudSignAuthTypesRes.AuthType> value) {
                    authTypes = value;
                    selectAuthTypeByLocalData();
                }
            });
        }
    }

    private boolean selectAuthTypeByLocalData() {
        if (authTypes != null) {
            ArrayList<ListDialog.APair> pairs = new ArrayList<>();
            for (CloudSignAuthTypesRes.AuthType authType : authTypes) {
                pairs.add(new ListDialog.APair(authType.Type, authType.TypeName));
            }
            // The chosen pair's first value goes into the id tag and its second into the name tag;
            // getUserApplicationInfo reads these tags, not the displayed text.
            ListDialog.create("选择授权类型", pairs, new ListDialog.AListener() {
                @Override
                public void onItemClick(ListDialog.APair value) {
                    type.setText(value.second.toString());
                    type.setTag(R.id.id, value.first);
                    type.setTag(R.id.name, value.second);
                }
            }).show(getSupportFragmentManager(), "");
        }
        // An empty but non-null list still counts as cached, so no request is made and the dialog
        // opens with no entries.
        return authTypes != null;
    }

    private void pickImage(final int requestCode) {
        // The request code decides front (0) or back (1) and comes back in onActivityResult to
        // select the imageItems slot.
        IDCardCaptureActivity.start(this, requestCode == REQUEST_CODE_CARD_POS, requestCode);
    }

    /**
     * Sets up the shared ImagePicker instance with a Glide-based loader and a rectangular crop
     * frame.
     */
    private void initImageSelector() {
        // 配置图片选择器
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new AGlideImageLoader());   //设置图片加载器
        imagePicker.c(true);
        imagePicker.b(false);
        imagePicker.d(true);
        imagePicker.a(9);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE); //裁剪框的形状
        imagePicker.a(false);
    }

    private void initUserInfo() {
        // Own account loads its stored activation info; a sub-account loads by its phone; a
        // sub-account with no phone loads nothing and starts with an empty form.
        if (!isSlave) {
            CloudSignApi.getActiveInfo(new ActivityCallback<CloudSignActiveInfoRes.Data>(this, null) {
                @Override
                public void handleResult(CloudSignActiveInfoRes.Data value) {
                    fillUserInfo(value.infodata);
                    fillUserImage(value.picdata);
                }
            });
        } else if (!TextUtils.isEmpty(slavePhone)) {
            CloudSignApi.getAuthInfo(slavePhone, new ActivityCallback<CloudSignActiveInfoRes2.Data>(this, null) {
                @Override
                public void handleResult(CloudSignActiveInfoRes2.Data value) {
                    fillUserInfo(value.authdata);
                    fillUserImage2(value.picdata);

                    // The action button appears only when the sub-account's state is 0 or during
                    // the slave process; any other state keeps the form read-only.
                    int state = value.authdata.State;
                    action.setVisibility(state == 0 || isInSlaveProcess ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Each field is filled only while empty, so anything typed before the response arrives is
     * kept; a null info leaves the form unchanged.
     */
    private void fillUserInfo(CloudSignActiveInfoRes.Info info) {
        if (info != null) {
            if (TextUtils.isEmpty(name.getText().toString())) {
                name.setText(info.AUTHNAME);
            }
            if (TextUtils.isEmpty(id.getText().toString())) {
                id.setText(info.AUTHCART);
            }
            if (TextUtils.isEmpty(phone.getText().toString())) {
                phone.setText(info.AUTHPHONE);
            }
        }
    }

    private void fillUserInfo(CloudSignActiveInfoRes2.Info info) {
        if (info != null) {
            if (TextUtils.isEmpty(name.getText().toString())) {
                name.setText(info.AuthName);
            }
            if (TextUtils.isEmpty(id.getText().toString())) {
                id.setText(info.AuthCart);
            }
            if (TextUtils.isEmpty(phone.getText().toString())) {
                phone.setText(info.AuthPhone);
            }
            // The type tags are filled with the text so that a server-supplied type passes
            // isInfoComplete without being chosen again.
            if (TextUtils.isEmpty(type.getText().toString())) {
                type.setText(info.TypeName);
                type.setTag(R.id.id, info.Type);
                type.setTag(R.id.name, info.TypeName);
            }
        }
    }

    /**
     * Server URLs are taken by position: a one-item list fills only the front, and items after the
     * second are ignored.
     */
    private void fillUserImage(List<String> images) {
        if (images != null) {
            if (images.size() > 0 && (imageItems[REQUEST_CODE_CARD_POS] == null || imageItems[REQUEST_CODE_CARD_POS].path == null)) {
                // Images from the server keep no local path; only the first two entries are used,
                // front then back. A captured local image is kept.
                imageItems[REQUEST_CODE_CARD_POS] = new UploadImageBean(2, REQUEST_CODE_CARD_POS + 1);
                // false makes Glide load the string as a URL rather than as a local file.
                updateCardView(images.get(0), false, image);
            }
            if (images.size() > 1 && (imageItems[REQUEST_CODE_CARD_NEG] == null || imageItems[REQUEST_CODE_CARD_NEG].path == null)) {
                imageItems[REQUEST_CODE_CARD_NEG] = new UploadImageBean(2, REQUEST_CODE_CARD_NEG + 1);
                updateCardView(images.get(1), false, image2);
            }
        }
    }

    /**
     * Images are matched by style rather than position; styles other than 1 and 2 are ignored, and
     * a later item with the same style replaces an earlier server image, since server entries keep
     * no path.
     */
    private void fillUserImage2(List<CloudSignActiveInfoRes2.PicInfo> images) {
        if (images != null) {
            for (CloudSignActiveInfoRes2.PicInfo image : images) {
                if (image.style == 1 && (imageItems[REQUEST_CODE_CARD_POS] == null || imageItems[REQUEST_CODE_CARD_POS].path == null)) {
                    // The first argument is 0 here, the same value onGotImage uses for a
                    // sub-account, while fillUserImage and own-account captures use 2.
                    imageItems[REQUEST_CODE_CARD_POS] = new UploadImageBean(0, image.style);
                    updateCardView(image.imgurl, false, this.image);
                } else if (image.style == 2 && (imageItems[REQUEST_CODE_CARD_NEG] == null || imageItems[REQUEST_CODE_CARD_NEG].path == null)) {
                    imageItems[REQUEST_CODE_CARD_NEG] = new UploadImageBean(0, image.style);
                    updateCardView(image.imgurl, false, image2);
                }
            }
        }
    }

    /**
     * type and typeName come from the view tags, so they are null until a type is chosen from the
     * dialog or filled from the server.
     */
    private UserApplicationInfo getUserApplicationInfo() {
        UserApplicationInfo info = new UserApplicationInfo();
        info.name = name.getText().toString();
        info.id = id.getText().toString();
        info.phone = phone.getText().toString();
        info.type = (String) type.getTag(R.id.id);
        info.typeName = (String) type.getTag(R.id.name);
        info.isSlave = isSlave;

        return info;
    }

    /**
     * Name, ID and phone must be non-empty; the type is required only for a sub-account, so an
     * own-account form with no type still counts as complete.
     */
    private static boolean isInfoComplete(UserApplicationInfo info) {
        return !TextUtils.isEmpty(info.name) &&
                !TextUtils.isEmpty(info.id) &&
                !TextUtils.isEmpty(info.phone) &&
                (!info.isSlave || (!TextUtils.isEmpty(info.type) && !TextUtils.isEmpty(info.typeName)));
    }

    /**
     * Only checks that both slots are present, so server images with no local path count as
     * complete.
     */
    private boolean isCardImageComplete() {
        return (imageItems[0] != null && imageItems[1] != null);
    }

    private void uploadUserInfo(final UserApplicationInfo info) {
        // The first argument is true for the own account; the card upload is chained in execute so
        // it starts after the info request.
        CloudSignApi.addAuthInfo(!isSlave, info, new ActivityCallback(this, "正在提交信息") {
            @Override
            protected void execute() {
                uploadUserCardImage(info.phone);
            }
        });
    }

    private void uploadUserCardImage(final String phone) {
        // For a sub-account, each present image bean is stamped with the sub-account phone before
        // upload; own-account beans are sent without one.
        if (isSlave) {
            if (imageItems[REQUEST_CODE_CARD_POS] != null)
                imageItems[REQUEST_CODE_CARD_POS].phone = phone;
            if (imageItems[REQUEST_CODE_CARD_NEG] != null)
                imageItems[REQUEST_CODE_CARD_NEG].phone = phone;
        }
        // Only the front and back slots are sent; the third slot of imageItems is not part of the
        // upload.
        CloudSignApi.uploadImages(!isSlave, new UploadImageBean[]{imageItems[REQUEST_CODE_CARD_POS], imageItems[REQUEST_CODE_CARD_NEG]}, new ActivityCallback(this, "正在提交证件照片") {
            @Override
            protected void execute() {
                // Three outcomes: apply mode shows the success page; granting a sub-account
                // outside the slave process returns RESULT_OK; activation or the slave process
                // goes on to the face check.
                if (isApply) {
                    startActivity(new Intent(getApplicationContext(), CloudSignApplySuccessActivity.class).putExtra("data", getString(R.string.cloud_sign_apply_success)));
                    finishActivity();
                } else {
                    if (isSlave && !isInSlaveProcess) {
                        // 不是申请云签章，并且给子账号授权完，直接返回
                        setResult(RESULT_OK);
                        finishActivity();
                    } else {
                        // 激活云签章或者为子账号验证，完成激活步骤
                        goFaceIdentity();
                    }
                }
            }
        });
    }

    private void uploadUserFaceImage(String path) {
        // The first argument is true for the own account, and the photo path comes from the live
        // check.
        CloudSignApi.submitFaceCheck(!isSlave, path, 2, new ActivityCallback<CloudSignFaceResData>(this, "正在提交照片") {
            @Override
            protected void handleResult(CloudSignFaceResData data) {
                // A false result does nothing further, leaving the user on this screen to try
                // again.
                if (data.result) {
                    if (data.isActivating()) {
                        // 获取到邀请码，进行注册
                        if (TextUtils.isEmpty(data.regist)) {
                            showToast3("获取邀请码失败");
                        } else {
                            // The flag is raised before the SDK starts so that its result,
                            // arriving in onActivityResult, is routed to MessageControler; the
                            // registration outcome then reaches registerCallBack.
                            isSignetSDKRunning = true;
                            SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID").register(ActiveCloudSignInfoActivity.this, data.regist);
                            CloudSignApi.logApiCall("邀请码下证");
                        }
                    } else if (data.isActivated()) {
                        // 直接下证
                        msspID = data.msspid;
                        loginCloudSignWithoutCert();
                    } else {
                        finishActivity();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK is always treated as a card capture whose "data" extra is the image file
        // path; other results reach the SDK handler only while an SDK call is pending, and are
        // otherwise ignored, as when a capture is cancelled.
        if(resultCode == RESULT_OK) {
            onGotImage(requestCode, data.getStringExtra("data"));
        } else if (isSignetSDKRunning) {
            isSignetSDKRunning = false;
            MessageControler.messageHandle(this, data);
        }
    }

    private void onGotImage(int requestCode, String path) {
        // The slot index is the request code; the first argument is 0 for a sub-account and 2
        // otherwise, and the second is 1 for front or 2 for back, so a back capture gives (0 or 2,
        // 2, path) in slot 1.
        imageItems[requestCode] = new UploadImageBean(isSlave ? 0 : 2, requestCode + 1, path);
        if (requestCode == REQUEST_CODE_CARD_POS || requestCode == REQUEST_CODE_CARD_NEG) {
            ImageView card = null;
            if (requestCode == REQUEST_CODE_CARD_POS) {
                card = image;
            } else if (requestCode == REQUEST_CODE_CARD_NEG) {
                card = image2;
            }
            if (card != null) {
                updateCardView(imageItems[requestCode].path, true, card);
            }
        }
    }

    private void updateCardView(String path, boolean isFullPath, ImageView view) {
        // isFullPath true loads the value as a local File and false as a URL string;
        // skipMemoryCache(true) makes each call decode the image again instead of reusing a bitmap
        // held in memory.
        Glide.with(this).load(isFullPath ? new File(path) : path).placeholder(R.drawable.icon_addpic_unfocused).skipMemoryCache(true).into(view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as a Parcelable array; the SDK flag and msspID are saved too so that a result
        // arriving after recreation is still routed and the user id is not lost.
        outState.putParcelableArray("data", imageItems);
        outState.putBoolean("isSignetSDKRunning", isSignetSDKRunning);
        outState.putString("msspID", msspID);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // 进程重建后取回的是 Parcelable[]，需复制为 UploadImageBean[]
        Parcelable[] savedItems = savedInstanceState.getParcelableArray("data");
        // The bundle gives back a Parcelable[], so it is copied into a typed array; with nothing
        // saved, imageItems becomes null.
        imageItems = savedItems == null ? null : Arrays.copyOf(savedItems, savedItems.length, UploadImageBean[].class);
        // The recreated card views start empty, so the saved images are drawn again.
        // Images from the server have no local path; onCreate fetches and draws them again.
        if (imageItems != null && imageItems[REQUEST_CODE_CARD_POS] != null && imageItems[REQUEST_CODE_CARD_POS].path != null) {
            updateCardView(imageItems[REQUEST_CODE_CARD_POS].path, true, image);
        }
        if (imageItems != null && imageItems[REQUEST_CODE_CARD_NEG] != null && imageItems[REQUEST_CODE_CARD_NEG].path != null) {
            updateCardView(imageItems[REQUEST_CODE_CARD_NEG].path, true, image2);
        }

        // Restored so that onActivityResult still hands a pending SDK result to MessageControler
        // after recreation.
        isSignetSDKRunning = savedInstanceState.getBoolean("isSignetSDKRunning");
        msspID = savedInstanceState.getString("msspID");
    }

    @Override
    public void loginCallBack(ResultEntity bean) {
        // 授权成功后回到管理云签章页
        if (bean.getStatus().equalsIgnoreCase("0000")) {
            startActivity(new Intent(getApplicationContext(), ManageCloudSignActivity.class)
                    .putExtra("msspID", msspID)
                    .putExtra("isSlave", isSlave));
        } else {
            ErrorHelper.showError(this, bean.getMsg());
        }
        // Runs in both branches, so this screen closes whatever the login result.
        finish();
    }

    @Override
    public void qrLoginCallBack(ResultEntity bean) {

    }

    @Override
    public void registerCallBack(ResultEntity bean) {
        if (bean.getStatus().equalsIgnoreCase("0000")) {
            msspID = bean.getMsspID();

            // 保存激活状态
            CloudSignApi.activeClient(!isSlave, new ActivityCallback<CloudSignRes.CloudSignResData>(this, "正在保存用户激活状态") {
                @Override
                public void handleResult(CloudSignRes.CloudSignResData value) {
                    if (value.result) {
                        showToast3("激活成功");
                        // With notLoginAfterRegister the caller gets RESULT_OK right after
                        // activation and no SDK login is started.
                        if (notLoginAfterRegister) {
                            // 不登录的情况，激活后直接返回
                            setResult(RESULT_OK);
                            finishActivity();
                        } else {
                            // 激活成功后登陆云签章
                            loginCloudSign();
                        }
                    } else {
                        // The server did not save the activation, so an explanatory text page
                        // replaces this screen.
                        startActivity(new Intent(getApplicationContext(), CloudSignTextActivity.class).putExtra("data", getString(R.string.cloud_sign_not_save_activation)));
                        finishActivity();
                    }
                }
            });
        } else {
            ErrorHelper.showError(this, bean.getMsg());
        }
    }

    /**
     * Fetches the data to sign from the server, then starts the SDK login with msspID; the outcome
     * arrives in loginCallBack.
     */
    private void loginCloudSign() {
        CloudSignApi.getSignData(new ActivityCallback(this, getString(R.string.loading)) {
            @Override
            public void handleResult(Object res) {
                onSignData((String) res);
            }

            public void onSignData(String data) {
                CloudSignApi.logApiCall("登录认证");
                isSignetSDKRunning = true;
                SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID").login(ActiveCloudSignInfoActivity.this, msspID, data);
            }
        });
    }

    private void loginCloudSignWithoutCert() {
        // Recovers the certificate for msspID through CloudSignCommonwork using cloudSignCallback;
        // an SDK find-back result arrives in findBackUserCallBack.
        CloudSignCommonwork.findbackByUserList(msspID, cloudSignCallback, true);
    }

    @Override
    public void qrRegisterCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void signDataCallBack(ResultEntity result) {

    }

    @Override
    public void qrSignDataCallBack(ResultEntity result) {

    }

    @Override
    public void findBackUserCallBack(ResultEntity bean) {
        // After a successful find-back the login runs through CloudSignCommonwork; a failed
        // find-back shows the SDK message and closes the screen.
        if (bean.getStatus().equalsIgnoreCase("0000")) {
            CloudSignCommonwork.loginCloudSign(msspID, cloudSignCallback);
        } else {
            ErrorHelper.showError(this, bean.getMsg());
            finish();
        }
    }

    @Override
    public void signDocuCallBack(ResultEntity bean) {

    }

    @Override
    public void setHandWritingCallBack(ResultEntity bean) {

    }

    @Override
    public void selfRegisterCallBack(ResultEntity bean) {

    }

    @Override
    public void setFingerCallBack(ResultEntity bean) {

    }

    @Override
    public void selfRegInfoCallBack(UserEntity bean) {

    }

    @Override
    public void selfRegGetOcrCallBack(OCRInfoBean bean) {

    }

    @Override
    public void enterPriseSealCallBack(ResultEntity bean) {

    }

    @Override
    public void enterPriseSealSingleCallBack(ResultEntity bean) {

    }

    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity bean) {

    }

    @Override
    public void reqOfflineCertCallBack(ResultEntity bean) {

    }

    @Override
    public void offlineSignCallBack(OfflineSignResultEntity bean) {

    }

    @Override
    public void getDocuInfoCallBack(ResultEntity bean) {

    }

    /**
     * Lets CloudSignCommonwork launch SDK steps on this activity; each method that starts an SDK
     * screen raises isSignetSDKRunning first, so the result is routed back through
     * onActivityResult.
     */
    CloudSignCommonwork.CloudSignCallback cloudSignCallback = new CloudSignCommonwork.CloudSignCallback() {
        @Override
        public SuperActivity getSuperActivity() {
            return ActiveCloudSignInfoActivity.this;
        }

        @Override
        public void findbackEnterprise(String value1, String value2, String value3) {
            CloudSignApi.logApiCall("企业信息下证");
            isSignetSDKRunning = true;
            SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID").findbackEnterprise(ActiveCloudSignInfoActivity.this, value1, value2, value3);
        }

        @Override
        public void findbackEnterpriseBySignet() {
            CloudSignApi.logApiCall("填写信息下证");
            isSignetSDKRunning = true;
            SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID").findbackEnterpriseBySignet(ActiveCloudSignInfoActivity.this);
        }

        @Override
        public HashMap<String, String> getUserList() {
            CloudSignApi.logApiCall("获取本地用户列表");
            // Returns the SDK's local user list straight away, so the flag is left unchanged.
            return SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID").getUserList(ActiveCloudSignInfoActivity.this);
        }

        @Override
        public void onLogin(String userID, String signJson) {
            isSignetSDKRunning = true;
            // Login with the given user id and sign data; the outcome arrives in loginCallBack,
            // which opens the manage page on success.
            SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID").login(ActiveCloudSignInfoActivity.this, userID, signJson);
            CloudSignApi.logApiCall("登录认证");
        }
    };
}
