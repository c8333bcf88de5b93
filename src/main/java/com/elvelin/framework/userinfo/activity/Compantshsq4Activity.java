/*
 * Last step of the company registration flow: the user adds one authorization photo, by camera or
 * gallery through a PayPopupWindow, and submits it together with the data of the earlier steps.
 * onCreate reads three JSON strings from preferences. getImg turns the chosen picture into the
 * base64 text held in imgbase. The submit action merges all of it into one request sent through
 * AsyncHttpUtils. On a success code the page opens CompanySuccessActivity and finishes; on any
 * other code it stays open and shows the server message.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.payline.activity.PayPopupWindow;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Compantshsq4Activity extends SuperActivity implements
        View.OnClickListener {

    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    /**
     * Built once when the class loads. It ends in a slash, so appending IMAGENAME gives the full
     * path of the saved copy.
     */
    private static final String ALBUM_PATH = Environment
            .getExternalStorageDirectory() + "/download_photo/";
    /**
     * Every chosen picture is saved under this one name, so a new pick overwrites the previous
     * copy. The same name is also sent as WarrantFileName.
     */
    private static final String IMAGENAME = "tskImg.jpg";
    /**
     * Static, so it is shared by every instance of this class. takePicture sets it before the
     * camera starts, and the camera branch of onActivityResult reads it back, because that branch
     * never reads the returned Intent.
     */
    private static String picFileFullName = "";
    //照片转换为base64
    private String imgbase = "";
    private String realPath = null;
    private ImageView tshimg;
    private PayPopupWindow payPopupWindow;
    //接收前几步的数据
    private String companyInfo1;
    private String strInent2;
    private String shrInfo3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.company_activity_4);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        ActionBar.LayoutParams actionbarLayout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View actionbarView = getLayoutInflater().inflate(
                R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionbarView, actionbarLayout);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.company_title);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.option_text)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.option_text)).setText(R.string.advicesubmit);
        ((TextView) findViewById(R.id.option_text)).setOnClickListener(this);


        // The receiver field already exists here because field initializers run before onCreate.
        // Registering it ties this page to the close broadcast that CompanySuccessActivity sends.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
        registerReceiver(receiver, intentFilter);

        tshimg = (ImageView) findViewById(R.id.tshimg);
        tshimg.setOnClickListener(this);

        //接收前几步的数据
        companyInfo1=PreferenceHelper.getInstance().getPreferences().getString("companyInfo","");
        // Each value defaults to an empty string when its key is absent. getCompanySubmit then
        // fails to parse it and shows the data error toast instead of sending anything.
        // companyInfo is the string that Companyyzz1Activity writes.
        strInent2=PreferenceHelper.getInstance().getPreferences().getString("strInent","");
        shrInfo3=PreferenceHelper.getInstance().getPreferences().getString("shrInfo","");
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the close action is registered, so any broadcast that reaches this check
            // finishes the page.
            if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE")) {
                finish();
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.tshimg:
                // A new popup is built on each tap. itemsOnClick reads this field, so it must be
                // assigned before the popup can deliver a click.
                payPopupWindow = new PayPopupWindow(this, itemsOnClick);
                payPopupWindow.showAtLocation(
                        (View) this.findViewById(R.id.parent4),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.option_text:
                // The photo is the only input checked here. The earlier steps' data is checked
                // only when getCompanySubmit parses it.
                if (TextUtils.isEmpty(imgbase)) {
                    showToast(R.string.company_tshsqs_toast);
                } else {
                    //提交
                    getCompanySubmit();
                }
                break;

        }

    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is closed whichever row was tapped, including rows that no case handles.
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
        // Results are matched by request code. Any other code is ignored once the superclass has
        // seen it.
        switch (requestCode) {
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE: // 照相获取图片
                if (resultCode == RESULT_OK) {
                    // picFileFullName is empty only if no capture was started in this process.
                    // getImg reads the captured file through a file Uri.
                    if (!TextUtils.isEmpty(picFileFullName)) {
                        getImg(Uri.fromFile(new File(picFileFullName)));
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    showToast("拍照失败");
                }
                break;
            case PICK_IMAGE_ACTIVITY_REQUEST_CODE: // 从相册获取图片
                // A cancelled pick does nothing. On success, data carries the chosen image's Uri;
                // a null Uri shows a toast and keeps the earlier photo.
                if (resultCode == RESULT_OK) {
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

    /**
     * Scales the image, saves it under IMAGENAME, encodes the saved file and then shows it. On
     * IOException imgbase and the shown image keep their old values, so an earlier photo still
     * counts as selected.
     */
    private void getImg(Uri mPicUri) {
        try {
            Bitmap mBitmap = CommonUtils.loadScaledBitmap(Compantshsq4Activity.this, mPicUri);
            CommonUtils.saveBitmap(mBitmap, IMAGENAME, ALBUM_PATH);
            realPath = ALBUM_PATH + IMAGENAME;
            //照片转换为base64
            imgbase = CommonUtils.fileToBase64(realPath);
            tshimg.setImageBitmap(mBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            showToast("图片处理失败");
        }
    }

    //拍照
    public void takePicture() {
        // 判断存储卡是否可以用，可用进行存储
        String state = Environment.getExternalStorageState();
        // Without mounted external storage the camera is not started, because the output file has
        // to be created there.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 获取系统时间 记录文件名
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!path.exists()) {
                path.mkdirs();
            }

            // The capture file is named after the current time in milliseconds, so each shot gets
            // its own file in the public Pictures folder. This differs from the fixed-name copy
            // that getImg makes.
            File file = new File(path, System.currentTimeMillis() + ".jpg");
            picFileFullName = file.getAbsolutePath();
            // EXTRA_OUTPUT makes the camera app write the full picture to this file rather than
            // return it inside the result Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            intent.putExtra("android.intent.extra.videoQuality", 1);// 0为低质量 1为高质量
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            showToast("请确认已经插入SD卡");
        }
    }

    //从相册中选择
    public void openAlbum() { // 打开相册
        // ACTION_PICK on the external images collection lets the user choose one image. The result
        // arrives under PICK_IMAGE_ACTIVITY_REQUEST_CODE.
        Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
        innerIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(innerIntent, PICK_IMAGE_ACTIVITY_REQUEST_CODE); // 打开相册
    }

    //提交
    private void getCompanySubmit(){
        try {
            // All parsing happens before the request is built. An empty or malformed string, or
            // any key missing from the getString calls below, throws and lands in the outer catch,
            // so nothing is sent.
            final JSONObject object1 = new JSONObject(companyInfo1);
            final JSONObject object2 = new JSONObject(strInent2);
            final JSONObject object3 = new JSONObject(shrInfo3);
            JSONObject param = new JSONObject();
            // These keys match what Companyyzz1Activity stores under companyInfo: company_name,
            // company_yyzz, yyzzName and yyzzimg.
            param.put("Name", object1.getString("company_name"));
            param.put("LicenseID", object1.getString("company_yyzz"));
            param.put("LicenseNegativeFileName", object1.getString("yyzzName"));
            param.put("LicenseNegativeUrl", object1.getString("yyzzimg"));
            // object2 and object3 come from the strInent and shrInfo preferences. Each request
            // field copies one stored key as a string.
            param.put("LowerName", object2.getString("name"));
            param.put("LowerIDCard", object2.getString("phone"));
            param.put("LowerIDNegativeFileName", object2.getString("psfzfmzName"));
            param.put("LowerIDNegativeUrl", object2.getString("psfzfmz"));
            param.put("LowerIDFileName", object2.getString("psfzzmzName"));
            param.put("LowerIDUrl", object2.getString("psfzzmz"));
            param.put("AcceptName", object3.getString("sname"));
            param.put("AcceptMobile", object3.getString("sphone"));
            param.put("AcceptIDCard", object3.getString("scard"));
            param.put("AcceptIDNegativeFileName", object3.getString("spsfzfmzName"));
            param.put("AcceptIDNegativeUrl", object3.getString("spsfzfmz"));
            param.put("AcceptIDFileName", object3.getString("spsfzzmzName"));
            param.put("AcceptIDUrl", object3.getString("spsfzzmz"));
            param.put("Province", object3.getString("sprovince"));
            param.put("City", object3.getString("scity"));
            param.put("Address", object3.getString("ardeess"));
            // The warrant photo is sent as its fixed file name plus the base64 text, the same
            // pairing used for the license photo.
            param.put("WarrantFileName",IMAGENAME);
            param.put("WarrantUrl", imgbase);
            // The body is the JSON text of param, sent for the SetCompanyData action to
            // buyerHandlerUrl. The outcome is delivered to onResponse.
            new AsyncHttpUtils().request3(param.toString(),"SetCompanyData", ApiConstants.buyerHandlerUrl,new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String response, Throwable error) {
                    try {
                        // Any error while reading the response shows a data error, and the page stays
                        // open.
                        handleResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Compantshsq4Activity.this.showToast(R.string.dataerr);
                    }
                }
                // Only the response text decides the outcome; the code and error arguments of
                // onResponse are not read.
                private void handleResponse(String response) throws JSONException {
                    Compantshsq4Activity.this.hideProgressDialog();
                    if (response == null) {
                        Compantshsq4Activity.this.showToast(R.string.dataerr);
                    } else {
                        JSONObject object = new JSONObject(response);
                        // "0000" is the only code treated as success: the message is shown, the
                        // success page opens and this page finishes. Any other code shows the
                        // server message and leaves imgbase and the page unchanged.
                        if (object.getString("Code").equals("0000")) {
                            Compantshsq4Activity.this.showToast(object.getString("Message"));
                            Compantshsq4Activity.this.startActivity(new Intent(Compantshsq4Activity.this, CompanySuccessActivity.class));
                            Compantshsq4Activity.this.finish();
                        } else {
                            Compantshsq4Activity.this.showToast(object.getString("Message"));
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached for failures before or while the request is started, such as unparsable
            // stored data or a missing key.
            hideProgressDialog();
            e.printStackTrace();
            showToast(R.string.dataerr);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stops when the activity is
        // destroyed.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
