/*
 * Registration screen that collects a name, a phone or ID-number field, a card number (individuals
 * only) and front and back ID photos. On "next" it stores these as JSON in preferences and opens
 * Companshrxx3Activity. The UserType extra (1 = individual, anything else takes the company
 * branch) picks the labels and the checks. Each photo comes from the camera or the gallery through
 * a popup. isType records which slot the pending result fills and survives recreation through the
 * saved state. getImg scales the image, shows it, saves it to app-private storage and
 * base64-encodes it. A broadcast registered in onCreate and unregistered in onDestroy closes the
 * screen.
 */
package com.elvelin.framework.userinfo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.payline.activity.PayPopupWindow;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Companfrxx2Activity extends SuperActivity implements
        View.OnClickListener {
    /**
     * Request codes tell camera results from gallery results in onActivityResult.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100; // 拍照获取图片的请求码
    private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200; // 相册获取图片的请求码
    /**
     * Subdirectory name under getFilesDir(), not under external storage.
     */
    private static final String ALBUM_PATH = "download_photo"; // 存储路径（应用私有目录下）
    private LinearLayout linear_shr, linear_sfzzm, linear_sfzfm;// 身份证正面、反面
    private TextView name_txt, phone_txt, card_txt;             // 姓名、电话 、卡号文本信息
    private ImageView sfzzmImg, sfzfmImg, typeimg;              // 身份证正面、反面照片
    private PayPopupWindow payPopupWindow;
    private EditText name_edit, phone_edit, card_edit;

    /**
     * Defaults to 0 when the extra is missing, and 0 takes the company branch in initView and
     * onClick.
     */
    private int userType; //1.个人；2.企业
    /**
     * getImg treats 1 as the front slot and any other value, including the initial 0, as the back
     * slot.
     */
    private int isType;  //1.手持的正面；2.手持反面

    /**
     * Static, so the path set in takePicture is still readable in onActivityResult if this
     * instance is recreated while the camera app runs, because it is not saved in the Bundle.
     */
    private static String picFileFullName = ""; // 图片名称
    /**
     * Empty until a photo is processed; onClick refuses to continue while either string is empty.
     */
    private String pSFZZMImg = "";              // 手持身份证正面照片信息base64格式
    private String pSFZFMImg = "";              // 手持身份证反面照片信息base64格式
    private String pSFZZMPath = null;           // 手持身份证正面照片存储路径
    private String pSFZFMPath = null;           // 手持身份证反面照片路径
    /**
     * Fixed names, so each new photo for a slot overwrites the previous file.
     */
    private final static String pSfzImgName = "pSfzImg.jpg";            //手持身份正面照片名称
    private final static String pSfzfImgName = "pSsffImg.jpg";          //手持身份证反面照片名称

    // 关闭Activity的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other broadcast is ignored; only the close action ends the screen.
            if (intent != null
                    && intent.getAction().equals(
                    "com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE")) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending slot so a camera or gallery result that arrives after recreation
        // still fills the right image.
        if (savedInstanceState != null) {
            isType = savedInstanceState.getInt("isType", isType);
        }
        setContentView(R.layout.company_activity_2);
        //设置顶部导航头部信息初始化
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL + Gravity.CENTER_HORIZONTAL);
        View mTitleView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(mTitleView, layout);
        //display custom layout
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        //back listener
        findViewById(R.id.actionbar_back).setOnClickListener(this);             //返回上一页

        ((TextView) findViewById(R.id.option_text)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.option_text)).setText(R.string.resgin_next); //下一页

        ((TextView) findViewById(R.id.option_text)).setOnClickListener(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
        // Paired with unregisterReceiver in onDestroy; without that call the receiver would leak.
        registerReceiver(receiver, mFilter);

        userType = getIntent().getIntExtra("UserType", 0);      //获取用户类型

        // Must run after userType is read, because initView picks labels from it; initEvent must
        // follow initView, whose view references it uses.
        initView();
        initEvent();
    }

    private void initEvent() {
        linear_sfzzm.setOnClickListener(this);
        linear_sfzfm.setOnClickListener(this);
    }

    private void initView() {
        linear_shr = (LinearLayout) findViewById(R.id.linear_shr);
        linear_sfzzm = (LinearLayout) findViewById(R.id.linear_sfzzm);
        linear_sfzfm = (LinearLayout) findViewById(R.id.linear_sfzfm);

        sfzzmImg = (ImageView) findViewById(R.id.sfzzmImg);
        sfzfmImg = (ImageView) findViewById(R.id.sfzfmImg);

        name_txt = (TextView) findViewById(R.id.name_txt);
        phone_txt = (TextView) findViewById(R.id.phone_txt);
        card_txt = (TextView) findViewById(R.id.card_txt);

        name_edit = (EditText) findViewById(R.id.name_edit);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        card_edit = (EditText) findViewById(R.id.card_edit);

        typeimg = (ImageView) findViewById(R.id.typeimg);
        // For individuals the card row keeps its label. Otherwise linear_shr is hidden, and
        // phone_edit is relabelled as the ID number field while keeping its default input type.
        if (userType == 1) {
            linear_shr.setVisibility(View.VISIBLE);
            typeimg.setBackgroundResource(R.drawable.ger);
            ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.persion_info);//个人信息
            name_txt.setText(R.string.persion_name);
            name_edit.setHint(R.string.persion_name_hint);
            phone_txt.setText(R.string.persion_phone);
            phone_edit.setHint(R.string.persion_phone_hint);
            phone_edit.setInputType(InputType.TYPE_CLASS_PHONE);
            card_txt.setText(R.string.persion_card);
            card_edit.setHint(R.string.persion_card_hint);
        } else {
            linear_shr.setVisibility(View.GONE);
            typeimg.setBackgroundResource(R.drawable.fr);
            ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.company_title);  //联营商信息
            name_txt.setText(R.string.company_frname);
            name_edit.setHint(R.string.company_frname_hint);
            phone_txt.setText(R.string.company_frsfzh);
            phone_edit.setHint(R.string.company_frsfzh_hint);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_text:
                // Built before validation, with the base64 images and fixed file names. "card" is
                // added only on the individual path, and only once every check passes.
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("name", name_edit.getText().toString());
                    jsonData.put("phone", phone_edit.getText().toString());
                    jsonData.put("psfzzmz", pSFZZMImg);
                    jsonData.put("psfzzmzName", pSfzImgName);
                    jsonData.put("psfzfmz", pSFZFMImg);
                    jsonData.put("psfzfmzName", pSfzfImgName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The checks run in order and the first empty field shows its hint as a toast. No
                // navigation happens until all pass.
                if (userType == 1) {
                    if (name_edit.getText().toString().equals("")) {
                        showToast(R.string.persion_name_hint);
                    } else if (phone_edit.getText().toString().equals("")) {
                        showToast(R.string.persion_phone_hint);
                    } else if (card_edit.getText().toString().equals("")) {
                        showToast(R.string.persion_card_hint);
                    } else if (TextUtils.isEmpty(pSFZZMImg)) {
                        showToast(R.string.select_sfzzmz);
                    } else if (TextUtils.isEmpty(pSFZFMImg)) {
                        showToast(R.string.select_sfzfmz);
                    } else {
                        try {
                            jsonData.put("card", card_edit.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The JSON string is saved under the key "strInent" before the next screen
                        // starts.
                        PreferenceHelper.getInstance().put("strInent", jsonData.toString());

                        startActivity(new Intent(Companfrxx2Activity.this,
                                Companshrxx3Activity.class).putExtra("UserType", 1));
                    }
                } else {
                    // The company path does not check card_edit and never adds "card" to the JSON.
                    if (name_edit.getText().toString().equals("")) {
                        showToast(R.string.company_frname_hint);
                    } else if (phone_edit.getText().toString().equals("")) {
                        showToast(R.string.company_frsfzh_hint);
                    } else if (TextUtils.isEmpty(pSFZZMImg)) {
                        showToast(R.string.select_sfzzmz);
                    } else if (TextUtils.isEmpty(pSFZFMImg)) {
                        showToast(R.string.select_sfzfmz);
                    } else {
                        PreferenceHelper.getInstance().put("strInent", jsonData.toString());
                        startActivity(new Intent(Companfrxx2Activity.this, Companshrxx3Activity.class)
                                .putExtra("UserType", 2));
                    }
                }
                break;
            case R.id.linear_sfzzm:     //点击手持身份证正面图片
                // Set before the popup opens so the later getImg call writes to the front slot.
                isType = 1;
                // A new popup is created on each tap, sharing itemsOnClick, which dismisses
                // whichever popup is current.
                payPopupWindow = new PayPopupWindow(this, itemsOnClick);
                payPopupWindow.showAtLocation((View) findViewById(R.id.parent2),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);              //底部弹出相册调用和拍照
                break;
            case R.id.linear_sfzfm:     //点击手持身份证反面图片
                isType = 2;
                payPopupWindow = new PayPopupWindow(this, itemsOnClick);
                payPopupWindow.showAtLocation((View) findViewById(R.id.parent2),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissed before the camera or gallery starts, so the popup does not stay over the
            // screen.
            payPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.relativeLayout:       //拍照
                    takePicture();
                    break;
                case R.id.RelativeLayout2:      //相册调用
                    openAlbum();
                    break;
                default:
                    break;
            }
        }

    };

    // 获取已选择的图片进行压缩处理
    private void getImg(Uri origUri) {
        // Loads a scaled bitmap, shows it in the slot chosen by isType, saves it under that slot's
        // fixed name, and reads the file back as base64 for onClick's checks. On IOException the
        // trace is printed and the slot's base64 string keeps its earlier value unless the failure
        // came after its assignment.
        Bitmap bitmap = null;
        try {
            bitmap = CommonUtils.loadScaledBitmap(this, origUri);
            String albumPath = getAlbumPath();
            if (isType == 1) {
                sfzzmImg.setImageBitmap(bitmap);
                CommonUtils.saveBitmap(bitmap, pSfzImgName, albumPath);
                // albumPath ends with a separator, so this joins to
                // ".../files/download_photo/pSfzImg.jpg".
                pSFZZMPath = albumPath + pSfzImgName;
                pSFZZMImg = CommonUtils.fileToBase64(pSFZZMPath);
            } else {
                sfzfmImg.setImageBitmap(bitmap);
                CommonUtils.saveBitmap(bitmap, pSfzfImgName, albumPath);
                pSFZFMPath = albumPath + pSfzfImgName;
                pSFZFMImg = CommonUtils.fileToBase64(pSFZFMPath);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 图片存储目录（应用私有目录）
    private String getAlbumPath() {
        // Creates the directory on first use so saveBitmap has somewhere to write.
        File dir = new File(getFilesDir(), ALBUM_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a bare file name.
        return dir.getAbsolutePath() + File.separator;
    }

    // 拍照获取相片
    public void takePicture() {
        String state = android.os.Environment.getExternalStorageState();
        // The camera output goes to the public Pictures directory, so the capture only starts when
        // external storage is mounted.
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            File baseFile = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            if (!baseFile.exists()) {
                baseFile.mkdirs();
            }
            // Named by the current millisecond time, so each capture gets a new file.
            File file = new File(baseFile, System.currentTimeMillis()
                    + ".jpg");
            // onActivityResult rebuilds the image Uri from this path and ignores the returned
            // intent.
            picFileFullName = file.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // For ACTION_IMAGE_CAPTURE, 1 requests high quality.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

            startActivityForResult(intent,
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            showToast("请确认已经插入SD卡");
        }
    }

    // 打开手机相册
    public void openAlbum() {
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(openAlbumIntent,
                PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    // 相机、相册 调用回调函数
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                // A cancelled capture is silent; only other non-OK codes show a failure toast.
                if (resultCode == RESULT_OK) {
                    // The path is empty if takePicture never ran in this process, and then the
                    // result is skipped.
                    if (!TextUtils.isEmpty(picFileFullName)) {
                        getImg(Uri.fromFile(new File(picFileFullName)));
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    showToast("拍照失败");
                }
                break;

            case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the chosen image's Uri in the result intent's data.
                    Uri imageUri = intent.getData();
                    if (imageUri != null) {
                        getImg(imageUri);
                    } else {
                        showToast("从相册获取图片失败");
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; only isType is kept, not the images or their base64
        // strings.
        outState.putInt("isType", isType);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
