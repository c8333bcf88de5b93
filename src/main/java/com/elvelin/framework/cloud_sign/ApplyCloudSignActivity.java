/*
 * Collects a company's cloud-sign application: text fields, a bank chosen from a fetched list, a
 * province and city picked in two chained dialogs, and two ID card photos captured by
 * IDCardCaptureActivity. On start it asks the server for an earlier application and fills only the
 * fields and photo slots that are still empty. Submission is a strict chain: validate, submit the
 * form, upload both card photos, run a live face check, upload the face image, then open
 * ActiveCloudSignInfoActivity. Each step after validation starts from the previous call's
 * callback. The imageItems array is the shared photo state; validation and upload read it, and it
 * is kept across recreation through the saved instance state.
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

import cn.org.bjca.livecheckplugin.LivePluginInstance;
import cn.org.bjca.livecheckplugin.LiveResultCallBack;

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.cloud_sign.Bean.CloudSignApplyInfoRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignBankRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignFaceResData;
import com.elvelin.framework.cloud_sign.Bean.ProvinceCitiedRes;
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
import java.util.List;

import org.json.JSONObject;

public class ApplyCloudSignActivity extends SuperActivity {
    EditText name, id, phone, enterprise_name, org_code, bank_card;
    TextView bank, bank_loc;
    View bank_tab,bank_loc_tab;
    ImageView image, image2;
    CheckBox cb;
    TextView protocal,action;
    /**
     * Request codes double as imageItems slot indexes, because onActivityResult passes requestCode
     * straight to onGotImage: 0 fills the front photo slot and 1 the back.
     */
    private static final int REQUEST_CODE_CARD_POS = 0;
    private static final int REQUEST_CODE_CARD_NEG = 1;
    private static final int REQUEST_CODE_FACE = 2;

    /**
     * Cached bank choices as (bank code, bank name) pairs. The list stays null until a fetch
     * returns data, so after a null response the next tap fetches again.
     */
    ArrayList<ListDialog.APair<String, String>> banksList;
    /**
     * Provinces with their cities, fetched on the first location tap and reused afterwards.
     */
    List<ProvinceCitiedRes.Province> provincesList;

    /**
     * Photo slots indexed like the request codes. A slot is non-null once filled, and it has a
     * path only when the photo was captured on this device.
     */
    UploadImageBean[] imageItems = new UploadImageBean[]{null, null, null};



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(R.layout.apply_cloud_sign);
        KeyboardResizer.attachTo(this);
        // initView must run before initUserInfo, because the prefill callback writes into the
        // views that initView binds.
        initView();
        initImageSelector();
        initUserInfo();
    }

    private void initView() {
        name = (EditText) findViewById(R.id.name);
        id = (EditText) findViewById(R.id.id);
        phone = (EditText) findViewById(R.id.phone);
        enterprise_name = (EditText) findViewById(R.id.enterprise_name);
        org_code = (EditText) findViewById(R.id.org_code);
        bank_card = (EditText) findViewById(R.id.bank_card);
        bank_tab = findViewById(R.id.bank_tab);
        bank = (TextView) findViewById(R.id.bank);
        bank_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the cached list when present; otherwise it fetches the list and opens the
                // same dialog from the callback.
                if (banksList != null) {
                    ListDialog.create("选择开户行", banksList, new ListDialog.AListener() {
                        @Override
                        public void onItemClick(ListDialog.APair item) {
                            // The label shows the bank name (second of the pair) and the tag keeps
                            // the whole pair; submission reads only the label text.
                            bank.setText(item == null ? null : item.second.toString());
                            bank.setTag(item);
                        }
                    }).show(getSupportFragmentManager(),"");
                } else {
                    CloudSignApi.getBankList(new ActivityCallback<List<CloudSignBankRes.Bank>>(ApplyCloudSignActivity.this,getString(R.string.loading)) {
                        @Override
                        public void handleResult(List<CloudSignBankRes.Bank> data) {
                            if (data != null) {
                                banksList = new ArrayList<>();
                                for (CloudSignBankRes.Bank b : data) {
                                    banksList.add(new ListDialog.APair(b.BankCode, b.BankName));
                                }
                            }
                            // Checked again so that a null response opens no dialog.
                            if (banksList != null) {
                                ListDialog.create("选择开户行", banksList, new ListDialog.AListener() {
                                    @Override
                                    public void onItemClick(ListDialog.APair data) {
                                        bank.setText(data == null ? null : data.second.toString());
                                        bank.setTag(data);
                                    }
                                }).show(getSupportFragmentManager(),"");
                            }
                        }
                    });
                }
            }
        });
        bank_loc_tab = findViewById(R.id.bank_loc_tab);
        bank_loc = (TextView) findViewById(R.id.bank_loc);
        bank_loc_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLoc();
            }
        });

        image = (ImageView) findViewById(R.id.image);
        image2 = (ImageView) findViewById(R.id.image2);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(0);
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(1);
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cb = (CheckBox) findViewById(R.id.cb);
        protocal = (TextView) findViewById(R.id.protocal);
        protocal.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG );
        protocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),WebViewActivity.class)
                        .putExtra("url","http://mvip.shop.example/WeiXin_h5/protocol.html"));
            }
        });
        action = (TextView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order form, photos, agreement, and only the first failure is
                // reported. For example, with an empty phone and no photos the user sees only the
                // missing-information message.
                UserApplicationInfo info = getUserApplicationInfo();
                boolean infoComplete = isInfoComplete(info);
                boolean imageComplete = isCardImageComplete();
                boolean agreed = cb.isChecked();
                if (!infoComplete) {
                    showToast("请填写完整信息");
                } else if (!imageComplete) {
                    showToast("请拍照完整证件照片");
                } else if (!agreed) {
                    showToast("需同意" + getString(R.string.cloud_sign_apply_protocal) + "才能继续");
                } else {
                    uploadUserInfo(info);
                }
            }
        });
    }

    /**
     * Shows the province dialog at once if provinces are cached; otherwise it fetches them and
     * retries from the callback.
     */
    private void selectLoc() {
        boolean has = selectLocByLocalData();
        if(!has){
            CloudSignApi.getProvinces(new ActivityCallback<List<ProvinceCitiedRes.Province>>(this,getString(R.string.loading)){
                @Override
                public void handleResult(List<ProvinceCitiedRes.Province> data) {
                    provincesList = data;
                    selectLocByLocalData();
                }
            });
        }
    }

    private boolean selectLocByLocalData(){
        if(provincesList!=null){
            ArrayList<ListDialog.APair> l = new ArrayList<>();
            for(ProvinceCitiedRes.Province p : provincesList){
                // Each pair holds the display name first and the Province object second, so the
                // click handler can reach the province's cities.
                l.add(new ListDialog.APair(p.provinceName,p));
            }
            ListDialog.create("选择开户行所在省", l, new ListDialog.AListener() {
                @Override
                public void onItemClick(final ListDialog.APair item) {
                    ProvinceCitiedRes.Province p = (ProvinceCitiedRes.Province) item.second;
                    ArrayList<ListDialog.APair> l = new ArrayList<>();
                    for(ProvinceCitiedRes.City p1 : p.citys){
                        l.add(new ListDialog.APair(p1.citysName,p1));
                    }
                    ListDialog.create("选择开户行所在市", l, new ListDialog.AListener() {
                        @Override
                        public void onItemClick(ListDialog.APair p1) {
                            // Picking a city writes the joined names as the label (province A and
                            // city B show as AB). It also stores each name separately under the
                            // province and city tag keys, which getUserApplicationInfo reads back.
                            bank_loc.setText(item.first.toString() + p1.first.toString());
                            bank_loc.setTag(R.id.province,item.first);
                            bank_loc.setTag(R.id.city,p1.first);
                        }
                    }).show(getSupportFragmentManager(),"");
                }
            }).show(getSupportFragmentManager(),"");
        }
        // Tells selectLoc whether a fetch is still needed.
        return provincesList != null;
    }

    /**
     * The index must come back as the requestCode in onActivityResult, which uses it as the slot;
     * only 0 and 1 update a preview.
     */
    private void pickImage(int index) {
        boolean isFront = index == 0;
        IDCardCaptureActivity.start(this, isFront, index);
    }

    private void initImageSelector() {
        ImagePicker imagePicker = ImagePicker.a();
        imagePicker.a(new AGlideImageLoader());   //设置图片加载器
        imagePicker.c(true);
        imagePicker.b(false);
        imagePicker.d(true);
        imagePicker.a(9);
        imagePicker.a(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.a(false);
    }

    /**
     * Province and city come from the tags set by the location dialog or the prefill, so they are
     * null until one of those has run.
     */
    private UserApplicationInfo getUserApplicationInfo() {
        UserApplicationInfo info = new UserApplicationInfo();
        info.name = name.getText().toString();
        info.id = id.getText().toString();
        info.phone = phone.getText().toString();
        info.enterpriseName = enterprise_name.getText().toString();
        info.orgCode = org_code.getText().toString();
        info.bankCard = bank_card.getText().toString();
        info.bank = bank.getText().toString();
        info.bankProvince = (String) bank_loc.getTag(R.id.province);
        info.bankCity = (String) bank_loc.getTag(R.id.city);
        return info;
    }

    /**
     * Every field must be non-empty. TextUtils.isEmpty treats null as empty, so missing location
     * tags fail the check.
     */
    private static boolean isInfoComplete(UserApplicationInfo info) {
        return !TextUtils.isEmpty(info.name) &&
                !TextUtils.isEmpty(info.id) &&
                !TextUtils.isEmpty(info.phone) &&
                !TextUtils.isEmpty(info.enterpriseName) &&
                !TextUtils.isEmpty(info.orgCode) &&
                !TextUtils.isEmpty(info.bankCard) &&
                !TextUtils.isEmpty(info.bank) &&
                !TextUtils.isEmpty(info.bankProvince) &&
                !TextUtils.isEmpty(info.bankCity);
    }

    private boolean isCardImageComplete() {
        // Only the two card slots count, and a server-prefilled bean with no path counts as
        // present.
        return imageItems[0] != null && imageItems[1] != null;
    }


    /**
     * Each step starts the next from its callback's execute(), so the form is submitted before any
     * photo and the face check starts only after the card upload.
     */
    private void uploadUserInfo(final UserApplicationInfo info) {
        CloudSignApi.submitCompanyInfo(info, new ActivityCallback(this, "正在提交信息") {
            @Override
            protected void execute() {
                uploadUserCardImage();
            }
        });
    }

    private void uploadUserCardImage() {
        //两个同时提交
        CloudSignApi.uploadImages(true, new UploadImageBean[]{imageItems[0], imageItems[1]}, new ActivityCallback(this, "正在提交证件照片") {
            @Override
            protected void execute() {
                goFaceIdentity();
            }
        });
    }

    private void goFaceIdentity() {
        // The result arrives later in onLiveResult, not as a return value.
        LivePluginInstance.getInstance().startLiveCheck(this, 3, new LiveResultCallBack() {
            @Override
            public void onLiveResult(JSONObject res) {
                String errcode = res.optString("errcode");
                // An errcode of "0" with non-empty data leads to the face upload, and empty data
                // does nothing. Any other code shows errmsg as a toast.
                if ("0".equals(errcode)) {
                    String imgData = res.optString("data");
                    if (!TextUtils.isEmpty(imgData)) {
                        uploadUserFaceImage(imgData);
                    }
                } else {
                    String msg = res.optString("errmsg");
                    showToast(msg);
                }
            }
        });
        // Runs right after the check is started, not after its result.
        CloudSignApi.logApiCall("活体检测");
    }

    private void uploadUserFaceImage(String base64Face) {
        CloudSignApi.submitFaceCheck(true, base64Face, 1, new ActivityCallback<CloudSignFaceResData>(this, "正在提交照片") {
            @Override
            protected void handleResult(CloudSignFaceResData data) {
                // Opens the info screen flagged as an application and closes this one through
                // finishActivity.
                startActivity(new Intent(getApplicationContext(), ActiveCloudSignInfoActivity.class)
                        .putExtra("isApply", true));
                finishActivity();
            }
        });
    }


    private void applySuccess() {
        // Opens the success screen with the success text as its data extra and closes this one.
        startActivity(new Intent(getApplicationContext(), CloudSignApplySuccessActivity.class)
                .putExtra("data", getString(R.string.cloud_sign_apply_success)));
        finish();
    }

    //填充用户填写和信息和照片
    private void initUserInfo() {
        // The prefill is merged field by field, so values entered before the response arrives are
        // kept.
        CloudSignApi.getApplyInfo(new ActivityCallback<CloudSignApplyInfoRes.Data>(this, null) {
            @Override
            public void handleResult(CloudSignApplyInfoRes.Data data) {
                fillUserInfo(data.infodata);
                fillUserImage(data.picdata);
            }
        });
    }

    private void fillUserImage(List<String> pics) {
        if (pics != null) {
            if (pics.size() > 0 && (imageItems[0] == null || imageItems[0].path == null)) {
                // Server pictures mark the slot as filled with a bean that has no local path, and
                // are loaded by URL (isLocal false). A captured local image is kept.
                imageItems[0] = new UploadImageBean(1, 1);
                updateCardView(pics.get(0), false, image);
            }
            // Same rule for the back photo, which needs at least two server pictures.
            if (pics.size() > 1 && (imageItems[1] == null || imageItems[1].path == null)) {
                imageItems[1] = new UploadImageBean(1, 2);
                updateCardView(pics.get(1), false, image2);
            }
        }
    }

    private void fillUserInfo(CloudSignApplyInfoRes.Info info) {
        if (info != null) {
            // Each field is filled only while it is still empty, so text the user typed or Android
            // restored is not overwritten.
            if (TextUtils.isEmpty(name.getText().toString())) {
                name.setText(info.CORNAME);
            }
            if (TextUtils.isEmpty(id.getText().toString())) {
                id.setText(info.CORCART);
            }
            if (TextUtils.isEmpty(phone.getText().toString())) {
                phone.setText(info.CORPHONE);
            }
            if (TextUtils.isEmpty(enterprise_name.getText().toString())) {
                enterprise_name.setText(info.COMPANYNAME);
            }
            if (TextUtils.isEmpty(org_code.getText().toString())) {
                org_code.setText(info.ORGCODE);
            }
            if (TextUtils.isEmpty(bank_card.getText().toString())) {
                bank_card.setText(info.CORBANKNO);
            }
            if (TextUtils.isEmpty(bank.getText().toString())) {
                bank.setText(info.CORBANKNAME);
            }
            // The location label, not its tags, decides the prefill. The server's province and
            // city are joined for display and stored under the same tag keys the dialog uses.
            if(TextUtils.isEmpty(bank_loc.getText().toString())){
                bank_loc.setText(info.CRTPVC + info.CRTCTY);
                bank_loc.setTag(R.id.province,info.CRTPVC);
                bank_loc.setTag(R.id.city,info.CRTCTY);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than OK, such as a cancelled capture, leaves the slot unchanged. The
        // image path comes from the "data" extra.
        if (resultCode == RESULT_OK) {
            onGotImage(requestCode, data.getStringExtra("data"));
        }
    }

    private void onGotImage(int index, String imagePath) {
        // The bean's second argument is the slot plus one, matching the 1 and 2 used for server
        // pictures; for example, requestCode 1 stores a bean (1, 2, path) in slot 1.
        imageItems[index] = new UploadImageBean(1, index + 1, imagePath);
        // Only slots 0 and 1 have a preview view.
        if (index == 0 || index == 1) {
            ImageView v = index == 0 ? image : image2;
            if (v != null) {
                updateCardView(imageItems[index].path, true, v);
            }
        }
    }

    private void updateCardView(String path, boolean isLocal, ImageView v) {
        // Local captures are loaded as a File and server pictures as a URL string. The placeholder
        // shows until the image is ready, and Glide's memory cache is skipped on each load.
        Glide.with(this).load(isLocal ? new File(path) : path)
                .placeholder(R.drawable.icon_addpic_unfocused)
                .skipMemoryCache(true)
                .into(v);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves every slot, including server-prefilled ones without a path.
        outState.putParcelableArray("data", imageItems);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Parcelable[] saved = savedInstanceState.getParcelableArray("data");
        // getParcelableArray returns a Parcelable[], which cannot be cast to UploadImageBean[]
        // directly, so the elements are copied into a new array of that type.
        imageItems = saved == null ? null : Arrays.copyOf(saved, saved.length, UploadImageBean[].class);
        // Restored local previews are loaded as files; server pictures are shown by the prefill.
        if (imageItems != null && imageItems[0] != null && imageItems[0].path != null) {
            updateCardView(imageItems[0].path, true, image);
        }
        if (imageItems != null && imageItems[1] != null && imageItems[1].path != null) {
            updateCardView(imageItems[1].path, true, image2);
        }
    }


}
