/*
 * Collects a second person's name, phone, card number, two photos, a province and city from a
 * picker dialog and a street address on one screen, then either submits them to the
 * "SetPersonData" service along with the earlier step's JSON saved under "strInent" (UserType 1)
 * or saves them as JSON under "shrInfo" and opens Compantshsq4Activity. Photos come from the
 * camera or the gallery through a PayPopupWindow. isType records which image slot is being filled,
 * and onActivityResult passes the picked image to getImg, which stores it as base64. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy lets another screen close this
 * one.
 */
package com.elvelin.framework.userinfo.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.payline.activity.PayPopupWindow;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.widget.CityPicker;
import com.elvelin.vip.logistics.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Companshrxx3Activity extends SuperActivity implements View.OnClickListener{
    /**
     * The two request codes tell onActivityResult whether a result came from the camera or from
     * the gallery picker.
     */
    private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private final static int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    /**
     * Scaled images are written to this folder, and ALBUM_PATH plus the fixed file name is the
     * path read back for base64.
     */
    private final static String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_photo/";
    /**
     * Fixed file names, so each new pick for a slot overwrites the previous file; the same names
     * are sent as the file-name fields of the payload.
     */
    private static final String SSfzImgName="SSfzImg.jpg";
    private static final String SSfzfImgName="SSsffImg.jpg";
    private LinearLayout linear_city;
    private ImageView typeimg;
    private TextView name_txt,phoe_card_txt,card_txt,province_txt,city_txt;
    private EditText name_edit,phoe_card_edit,ardessedit,card_edit;
    private ImageView ssfzzmimg,ssfzfmimg;
    private Spinner city_spinner,pinvoce_spinner,qu_spinner;
     /**
      * Base64 text of the saved images; an empty string means no image was picked yet, which the
      * option_text check rejects.
      */
     private String SSFZZMImg = "", SSFZFMImg = "";
    /**
     * Static, so the camera output path set in takePicture is still readable in onActivityResult
     * even if a new instance of this activity is created in the same process meanwhile.
     */
    private static String picFileFullName = "";
    private String SSFZZMPath=null,SSFZFMPath=null;
     private PayPopupWindow payPopupWindow;
    /**
     * userType comes from the "UserType" extra, default 0, and only 1 selects direct submission;
     * isType 1 targets ssfzzmimg in getImg, any other value targets ssfzfmimg.
     */
    private int userType,isType;
    private String companyInfo;
    private String strInent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending image slot so a camera or gallery result arriving after recreation
        // fills the right image.
        if (savedInstanceState != null) {
            isType = savedInstanceState.getInt("isType", isType);
        }
        setContentView(R.layout.company_activity_3);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().show();
        ActionBar.LayoutParams layoutParams=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View v = getLayoutInflater().inflate(R.layout.actionbar_view,null);
        getSupportActionBar().setCustomView(v,layoutParams);
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.option_text)).setVisibility(View.VISIBLE);            ((TextView)findViewById(R.id.option_text)).setOnClickListener(this);
        // Any broadcast with this action finishes this screen; the receiver must be unregistered
        // in onDestroy.
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
        registerReceiver(receiver,filter);
         // initView must run before initEvent, because initEvent sets listeners on views that
         // initView looks up; in the other order those fields are still null.
         initView();
        initEvent();
    }
    private void initEvent(){
        ssfzzmimg.setOnClickListener(this);
        ssfzfmimg.setOnClickListener(this);
        linear_city.setOnClickListener(this);
    }
    private void initView(){
        city_txt=(TextView)findViewById(R.id.city_txt);
        province_txt=(TextView)findViewById(R.id.province_txt);
        linear_city=(LinearLayout)findViewById(R.id.linear_city);
        // A missing extra gives 0, so the screen falls into the non-1 branch with the resgin_next
        // action text.
        userType = getIntent().getIntExtra("UserType",0);
        strInent =PreferenceHelper.getInstance().getSharedPreferences().getString("strInent","");
        ardessedit=(EditText)findViewById(R.id.ardessedit);
        ssfzzmimg=(ImageView) findViewById(R.id.ssfzzmimg);
        ssfzfmimg=(ImageView)findViewById(R.id.ssfzfmimg);
        name_txt=(TextView)findViewById(R.id.name_txt);
        phoe_card_txt=(TextView)findViewById(R.id.phoe_card_txt);
        card_txt=(TextView)findViewById(R.id.card_txt);
        name_edit=(EditText)findViewById(R.id.name_edit);
        phoe_card_edit=(EditText)findViewById(R.id.phoe_card_edit);
        card_edit=(EditText)findViewById(R.id.card_edit);
        typeimg=(ImageView)findViewById(R.id.typeimg);
        // Labels and hints are set in code, so this layout shows the recipient wording here.
        name_txt.setText(R.string.company_shrname);
        name_edit.setHint(R.string.company_shrname_hint);
        phoe_card_txt.setText(R.string.company_shrphone);
        phoe_card_edit.setHint(R.string.company_shrphone_hint);
        card_txt.setText(R.string.company_shrsfzh);
        card_edit.setHint(R.string.company_shrsfzh_hint);
        if(userType==1){
            typeimg.setBackgroundResource(R.drawable.shr);
            ((TextView)findViewById(R.id.actionbar_title)).setText(R.string.persion_info);
            ((TextView)findViewById(R.id.option_text)).setText(R.string.advicesubmit);
        }else{
            typeimg.setBackgroundResource(R.drawable.shrxx);
            ((TextView)findViewById(R.id.actionbar_title)).setText(R.string.company_title);
            ((TextView)findViewById(R.id.option_text)).setText(R.string.resgin_next);
        }
        }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                  finish();
                break;
            case R.id.option_text:
                   // Checks run in order and only the first empty field is reported. citycodes
                   // entries stay null until the city dialog is confirmed, and TextUtils.isEmpty
                   // counts null as empty, so an unchosen province or city shows select_address.
                   if(name_edit.getText().toString().equals("")){
                       showToast(R.string.persion_name_hint);
                   }
                else if(phoe_card_edit.getText().toString().equals("")){
                    showToast(R.string.persion_phone_hint);
                }
                else if(card_edit.getText().toString().equals("")){
                    showToast(R.string.persion_card_hint);
                }
                   else if(TextUtils.isEmpty(SSFZZMImg)){
                       showToast(R.string.select_sfzzmz);
                   }
                else if(TextUtils.isEmpty(SSFZFMImg)) {
                    showToast(R.string.select_sfzfmz);
                }else if(TextUtils.isEmpty(citycodes[0])) {
                    showToast(R.string.select_address);
                }else if(TextUtils.isEmpty(citycodes[1])) {
                    showToast(R.string.select_address);
                }else if(TextUtils.isEmpty(ardessedit.getText().toString())) {
                    showToast(R.string.select_address);
                }
                else{
                   JSONObject object=new JSONObject();
                   try {
                       object.put("sname",name_edit.getText().toString());
                       object.put("sphone",phoe_card_edit.getText().toString());
                       object.put("scard",card_edit.getText().toString());
                       //身份证正面
                    object.put("spsfzzmz",SSFZZMImg);
                       object.put("spsfzzmzName",SSfzImgName);
                        //身份证反面
                       object.put("spsfzfmz",SSFZFMImg);
                       object.put("spsfzfmzName",SSfzfImgName);
                       //省
                       object.put("sprovince",citycodes[0]);
                       //城市
                       object.put("scity",citycodes[1]);
                       //地区
                       object.put("sarea",citycodes[2]);
                       //详细地址
                       object.put("ardeess",ardessedit.getText().toString());


                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
                    //提交
                    if(userType==1){
                        showProgressDialog(R.string.loading);
                        getPersionSubmit();
                    }else {

                        //存储
                        PreferenceHelper.getInstance().put("shrInfo",object.toString());
                        startActivity(new Intent(this,Compantshsq4Activity.class));
                    }
                }
                break;
            case R.id.linear_city:
                // A new dialog and picker are built on each tap, and the cityPicker field holds
                // the latest one so the positive button reads that picker.
                View view = LayoutInflater.from(this).inflate(R.layout.citypicker_dialog, null);
                AlertDialog.Builder payDialog = new AlertDialog.Builder(this);
                cityPicker = (CityPicker) view.findViewById(R.id.citypicker);

                cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
                    @Override
                    public void selected(boolean selected) {
                    }
                });
                payDialog.setTitle("选择城市列表");
                payDialog.setView(view);
                payDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                      //得到城市编码
                        citycodes = cityPicker.getCity_code_strings();
                        citystrings = cityPicker.getCity_strings();
                        // Concatenating with "" shows a null entry as the text null instead of
                        // throwing.
                        province_txt.setText(citystrings[0]+"");
                        city_txt.setText(citystrings[1]+"");
                    }
                });
                payDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
                payDialog.show();
                break;
            case R.id.ssfzzmimg:
                // isType is set before the popup opens so getImg knows which slot the returning
                // image belongs to.
                isType=1;
                payPopupWindow = new PayPopupWindow(this, itemsOnClick);
                payPopupWindow.showAtLocation((View) this.findViewById(R.id.parent3), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.ssfzfmimg:
                isType=2;
                payPopupWindow = new PayPopupWindow(this, itemsOnClick);
                payPopupWindow.showAtLocation((View) this.findViewById(R.id.parent3), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null) {
                if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE")) {
                    finish();
                }
            }
        }
    };
    /**
     * Index 0 is sent as province, 1 as city and 2 as area; all three stay null until the picker
     * is confirmed.
     */
    String[] citycodes=new String[3];
    String[] citystrings=new String[3];
    private CityPicker cityPicker;

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The popup is closed first; the camera and gallery rows then start their activities,
            // and any other id only closes it.
            payPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.relativeLayout:
                    takePicture();
                    break;
                case R.id.RelativeLayout2:
                    openAlbum();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * The image is scaled, saved under a fixed name in ALBUM_PATH (overwriting the earlier
     * one), and shown once that file's base64, which is what gets submitted, is read. On
     * IOException the fields and views keep their earlier values and the user is told.
     */
    private void getImg(Uri imagePath) {
        try {
            Bitmap bitmap = CommonUtils.loadScaledBitmap(this,imagePath);
            // isType 0, when no image view was tapped before a result arrives, goes to the second
            // slot.
            if(isType==1){
                CommonUtils.saveBitmap(bitmap, SSfzImgName,ALBUM_PATH);
                SSFZZMPath = ALBUM_PATH + SSfzImgName;
                SSFZZMImg = CommonUtils.fileToBase64(SSFZZMPath);
                ssfzzmimg.setImageBitmap(bitmap);
            }else {
                CommonUtils.saveBitmap(bitmap, SSfzfImgName,ALBUM_PATH);
                SSFZFMPath = ALBUM_PATH + SSfzfImgName;
                SSFZFMImg = CommonUtils.fileToBase64(SSFZFMPath);
                ssfzfmimg.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast(R.string.dataerr);
        }
    }
    public void takePicture() {
        // The capture file lives in public external storage, so without mounted media the user
        // gets a toast and no camera starts.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A millisecond timestamp name gives each capture its own file instead of overwriting
            // the last one.
            File attachment = new File(dir, System.currentTimeMillis() + ".jpg");
            // The camera writes to the EXTRA_OUTPUT file and its result intent is not read; this
            // saved path is how onActivityResult finds the photo.
            picFileFullName = attachment.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(attachment));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            showToast("请确认已经插入SD卡");
        }
    }

    public void openAlbum() {
        // Picks from the external image store; the chosen content URI comes back through
        // data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {//拍照成功
                    // With no remembered path there is nothing to load, so the result is dropped
                    // without a message.
                    if (!TextUtils.isEmpty(picFileFullName)) {
                        File file = new File(picFileFullName);
                        getImg(Uri.fromFile(file));
                    }

                } else if (resultCode == RESULT_CANCELED){
                } else {
                    showToast("拍照失败");
                }
                break;
            case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
                // Gallery results other than RESULT_OK are ignored without a message.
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
    private void getPersionSubmit() {
        try {
            // strInent is read once in initView. If it is empty or lacks any key below, the parse
            // or getString throws, the catch hides the progress dialog and shows a data error, and
            // nothing is sent.
            JSONObject object=new JSONObject(strInent);
             //表一数据
            String name=object.getString("name");
            //手机
            String phone=object.getString("phone");
            //身份证号码
            String card=object.getString("card");
            //身份证反面
            String SfzfmName=object.getString("psfzfmzName");
            String Sfzfmimg=(object.getString("psfzfmz"));
            //身份证正面
            String SfzzmName=object.getString("psfzzmzName");
            String Sfzzmimg=(object.getString("psfzzmz"));
            // Earlier-step values go under keys starting with Lower and this screen's values under
            // keys starting with Accept, so the request carries both people at once.
            JSONObject json = new JSONObject();
            json.put("Name",name);json.put("Mobile",phone);json.put("IDCard",card);json.put("LowerIDNegativeFileName", SfzfmName);
            json.put("LowerIDNegativeUrl", Sfzfmimg);json.put("LowerIDFileName", SfzzmName);json.put("LowerIDUrl", Sfzzmimg);

            json.put("AcceptName",name_edit.getText().toString());
            json.put("AcceptMobile",phoe_card_edit.getText().toString());
            json.put("AcceptIDCard",card_edit.getText().toString());
            json.put("AcceptIDNegativeFileName",SSfzfImgName);
            json.put("AcceptIDNegativeUrl",SSFZFMImg);
            json.put("AcceptIDFileName",SSfzImgName);
            json.put("AcceptIDUrl",SSFZZMImg);
            // Only citycodes[0] and citycodes[1] plus the typed address go into this request.
            json.put("Province",citycodes[0]);
            json.put("City",citycodes[1]);
            json.put("Address",ardessedit.getText().toString());
            // request3 runs asynchronously and this method returns at once; the outcome is handled
            // only in the listener.
            new AsyncHttpUtils().request3(json.toString(),"SetPersonData", ApiConstants.USER_SERVICE_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int i, String s, Throwable throwable) {
                        try {
                            // Any exception from parsing, such as non-JSON text or a missing Code
                            // or Message key, ends in a dataerr toast.
                            parseResponse(s);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            showToast(R.string.dataerr);
                        }
                }
                private void parseResponse(String result) throws JSONException {
                    // The dialog is hidden before parsing, so it closes even if the response turns
                    // out to be invalid.
                    hideProgressDialog();
                    if (result == null) {
                        showToast(R.string.dataerr);
                    } else {
                        JSONObject response = new JSONObject(result);
                        // "0000" is treated as success: the server message is shown,
                        // CompanySuccessActivity opens and this screen finishes; any other code
                        // shows the message and leaves the form for editing.
                        if (response.getString("Code").equals("0000")) {
                            showToast(response.getString("Message"));
                            startActivity(new Intent(Companshrxx3Activity.this,CompanySuccessActivity.class));
                            finish();
                        } else {
                            showToast(response.getString("Message"));
                        }

                    }
                }

            });

        } catch (Exception e) {
            // Reached when strInent cannot be parsed or a key is missing; the dialog opened in
            // onClick is hidden here, since no callback will come.
            hideProgressDialog();
            e.printStackTrace();
            showToast(R.string.dataerr);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore which image slot the pending camera or gallery result
        // should fill.
        outState.putInt("isType", isType);
    }

     @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; skipping it would leave the receiver
        // registered after this activity is gone.
        unregisterReceiver(receiver);
         super.onDestroy();
    }
}
