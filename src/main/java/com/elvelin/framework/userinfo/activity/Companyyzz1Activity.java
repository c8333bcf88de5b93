/*
 * First step of company registration: the user enters a company name and a license number and adds
 * a license photo, by camera or gallery through a PayPopupWindow. getImg scales the picture, shows
 * it, saves it under a fixed name and keeps its base64 text in imgbase. The next action checks the
 * three inputs in order and stores them as one JSON string under the companyInfo preference. It
 * then opens Companfrxx2Activity with UserType 2, and Compantshsq4Activity later reads that string
 * back.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class Companyyzz1Activity extends SuperActivity implements
        View.OnClickListener {

    ///广播接收
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE")) {
                finish();
            }
        }

    };

    private EditText company_name;
    private EditText company_yyzz;

    //图片处理
    private PayPopupWindow payPopupWindow;
    private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    /**
     * Built once when the class loads. It ends in a slash, so ALBUM_PATH plus IMAGENAME is the
     * full path of the saved copy.
     */
    private static final String ALBUM_PATH = Environment
            .getExternalStorageDirectory() + "/download_photo/";
    /**
     * Fixed name, so each new photo overwrites the previous copy. It is also stored as yyzzName in
     * companyInfo.
     */
    private static final String IMAGENAME = "yyzzImg.jpg";
    /**
     * Static, so it is shared by every instance. takePicture sets it before starting the camera,
     * and the camera branch of onActivityResult reads it, because that branch never uses the
     * returned Intent.
     */
    private static String picFileFullName = "";
    //照片转换为base64
    private String imgbase = "";
    private String realPath = null;
    private ImageView yyzzImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_activity_1);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        ActionBar.LayoutParams actionbarLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbarView = getLayoutInflater().inflate(
                R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionbarView, actionbarLayout);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.company_title);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.option_text)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.option_text)).setText(R.string.resgin_next);
        ((TextView) findViewById(R.id.option_text)).setOnClickListener(this);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
        // Registering ties this page to the close broadcast sent from CompanySuccessActivity.
        registerReceiver(receiver, intentFilter);

        initView();
    }

    private void initView() {
        company_name = (EditText) findViewById(R.id.company_name);
        company_yyzz = (EditText) findViewById(R.id.company_yyzz);
        yyzzImg = (ImageView) findViewById(R.id.yyzzImg);

        yyzzImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_text://下一步
                // The checks run in this order and stop at the first failure: name, license
                // number, then photo. Only the exact empty string counts as missing, so a value
                // made only of spaces passes.
                if (company_name.getText().toString().equals("")) {
                    showToast(R.string.company_name_hint);
                } else if (company_yyzz.getText().toString().equals("")) {
                    showToast(R.string.company_yyzzh_hint);
                } else if (TextUtils.isEmpty(imgbase)) {
                    showToast(R.string.select_yyzz);
                } else {
                    // The stored keys company_name, company_yyzz, yyzzName and yyzzimg are the
                    // ones Compantshsq4Activity reads when it builds the request.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("company_name", company_name.getText().toString());
                        object.put("company_yyzz", company_yyzz.getText().toString());
                        object.put("yyzzName", IMAGENAME);
                        object.put("yyzzimg", imgbase);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Saved before the next page starts, so later steps can read it. Each new tap
                    // on next overwrites it with the current inputs.
                    PreferenceHelper.getInstance().put("companyInfo", object.toString());
                    // This page is not finished here, so going back returns to the filled form.
                    startActivity(new Intent(Companyyzz1Activity.this, Companfrxx2Activity.class).putExtra("UserType", 2));
                }
                break;
            case R.id.yyzzImg:
                // A new popup is built on each tap. itemsOnClick reads this field, so it must be
                // assigned before any row click arrives.
                payPopupWindow = new PayPopupWindow(this, itemsOnClick);
                payPopupWindow.showAtLocation(
                        (View) this.findViewById(R.id.parent1),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }

    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is closed for any tapped row, including rows with no case.
            payPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.relativeLayout://拍照
                    takePicture();
                    break;
                case R.id.RelativeLayout2://从相册中选择
                    openAlbum();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE: // 照相获取图片
                if (resultCode == RESULT_OK) {
                    if (!TextUtils.isEmpty(picFileFullName)) {
                        getImg(Uri.fromFile(new File(picFileFullName)));
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    // A cancelled capture is silent; any other non-OK result shows this toast.
                    showToast("拍照失败");
                }
                break;
            case PICK_IMAGE_ACTIVITY_REQUEST_CODE: // 从相册获取图片
                if (resultCode == RESULT_OK) {
                    // Only RESULT_OK is handled. A null Uri shows a toast and keeps the previous
                    // photo.
                    Uri uri = data.getData();
                    if (uri != null) {
                        getImg(uri);
                    } else {
                        showToast("从相册获取图片失败");
                    }
                }
                break;
        }
    }

    private void getImg(Uri mPicUri) {
        try {
            Bitmap mBitmap = CommonUtils.loadScaledBitmap(Companyyzz1Activity.this, mPicUri);
            // The bitmap is shown before it is saved and encoded. If either step throws, the new
            // picture stays visible while imgbase keeps its earlier value, and no toast is shown.
            yyzzImg.setImageBitmap(mBitmap);
            CommonUtils.saveBitmap(mBitmap, IMAGENAME, ALBUM_PATH);
            realPath = ALBUM_PATH + IMAGENAME;
            //照片转换为base64
            imgbase = CommonUtils.fileToBase64(realPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //拍照
    public void takePicture() {
        // 判断存储卡是否可以用，可用进行存储
        String state = Environment.getExternalStorageState();
        // Without mounted external storage the camera is not started, because its output file must
        // be created there.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 获取系统时间 记录文件名
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!path.exists()) {
                path.mkdirs();
            }

            // Named after the current time in milliseconds, so each capture gets its own file in
            // the public Pictures folder.
            File file = new File(path, System.currentTimeMillis() + ".jpg");
            picFileFullName = file.getAbsolutePath();
            // EXTRA_OUTPUT makes the camera app write the full picture to this file rather than
            // return it in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            intent.putExtra("android.intent.extra.videoQuality", 1);// 0为低质量 1为高质量
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            showToast("请确认已经插入SD卡");
        }
    }

    //从相册中选择
    public void openAlbum() { // 打开相册
        // ACTION_PICK on the external images collection lets the user choose one image. It returns
        // under PICK_IMAGE_ACTIVITY_REQUEST_CODE.
        Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
        innerIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(innerIntent, PICK_IMAGE_ACTIVITY_REQUEST_CODE); // 打开相册
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
