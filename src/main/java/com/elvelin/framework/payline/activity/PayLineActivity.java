/*
 * Records an offline bank transfer for an order. On creation it fetches the receiving account with
 * GetBankAccount and fills the display fields. A bank chosen in PayLineBankActivity sets BankKey,
 * and a photo from the camera or the gallery is scaled, saved and Base64-encoded into imgbase.
 * Pressing confirm sends all of these, with the order number and amount from the launching Intent,
 * to SavePrePaymentInfo. On code 0000 it broadcasts success and opens PayDetailActivity.
 */
package com.elvelin.framework.payline.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.myshop.entity.NewOrderDetailEntity;
import com.elvelin.framework.pickshopping.ui.PayDetailActivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PayLineActivity extends SuperActivity implements View.OnClickListener {

    /**
     * One fixed name is used for every processed picture, so each new picture overwrites the last
     * one saved under ALBUM_PATH; the same name is also sent as FileName on confirm.
     */
    private static final String IMAGENAME = "payImg.jpg";
    // 启动拍照的标志码
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    // 启动相册的标志码
    private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    // 启动编辑的标志码
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * Directory under the external storage root where getImg writes the scaled copy of the chosen
     * picture.
     */
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_photo/";

    /**
     * Receiving-account fields filled by getData, plus pay_bank, which is filled from the bank
     * picker result; getConfirm reads all of them back into the request.
     */
    private TextView pay_company, pay_hang, pay_name, pay_account, pay_zfamount, pay_bank;
    private LinearLayout linear_pay_bank;// 开户行
    private ImageView payImg;// 上传图片
    private LinearLayout linear_photo;
    /**
     * The payer's account and the bank serial number are sent on confirm; edit_payAccount only
     * enforces a minimum and its text is not sent.
     */
    private EditText edit_bankaccount, edit_lsAccount, edit_payAccount;

    private Button pay_confirm;
    /**
     * Set only after a successful save in getImg, to ALBUM_PATH + IMAGENAME.
     */
    private String realPath = null;
    /**
     * Static so the path set in takePicture can still be read in onActivityResult if this activity
     * instance is recreated while the camera is open; onSaveInstanceState also keeps it across a
     * process restart.
     */
    private static String picFileFullName;
    /**
     * A new instance is made on every tap of linear_photo; itemsOnClick dismisses the current one
     * before acting.
     */
    private PayPopupWindow payPopupWindow;
    /**
     * Base64 text of the saved picture, sent as Url. It is null until a picture is processed and
     * is set back to null when processing fails.
     */
    private String imgbase;
    /**
     * CompanyKey comes from GetBankAccount and BankKey from the bank picker result; OrderNO and
     * payAmount come from the orderNo and totalPrice extras.
     */
    private String CompanyKey, BankKey, OrderNO, payAmount;
    private NewOrderDetailEntity addressEntity;
    private String backType = "";

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is closed first, then the camera or gallery is started; the two ids are
            // the option rows of PayPopupWindow that this listener is attached to.
            payPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.relativeLayout:// 拍照
                    takePicture();
                    break;
                case R.id.RelativeLayout2:// 相册
                    openAlbum();
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved path is restored only when the static field was lost, as after a new process;
        // if the static value survived, it is kept over the saved one.
        if (savedInstanceState != null && picFileFullName == null) {
            picFileFullName = savedInstanceState.getString("picFileFullName");
        }
        setContentView(R.layout.payline_main);

        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.getSupportActionBar().show();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        // With DISPLAY_SHOW_CUSTOM as the only display option, the visible title is the text set
        // on actionbar_title below, not the activity label.
        View customView = this.getLayoutInflater().inflate(R.layout.actionbar_view, null);
        this.getSupportActionBar().setCustomView(customView, layout);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView tvTitle = ((TextView) this.findViewById(R.id.actionbar_title));
        tvTitle.setText(R.string.payline);
        this.findViewById(R.id.actionbar_back).setOnClickListener(this);

        // initView must run before getData, because the response handler writes into the TextViews
        // that initView looks up.
        initView();
        getData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a camera result arriving after the process was killed can still find the
        // output file in onActivityResult.
        outState.putString("picFileFullName", picFileFullName);
    }

    private void initView() {
        // These extras supply the amount shown here and the order number that confirm sends and
        // then passes on to PayDetailActivity.
        payAmount = getIntent().getStringExtra("totalPrice");
        OrderNO = getIntent().getStringExtra("orderNo");
        addressEntity = (NewOrderDetailEntity) getIntent().getSerializableExtra("AddressEntity");
        backType = getIntent().getStringExtra("backType");

        pay_company = (TextView) this.findViewById(R.id.pay_company);// 直授款项名称
        pay_hang = (TextView) this.findViewById(R.id.pay_hang);// 收款开户行
        pay_name = (TextView) this.findViewById(R.id.pay_name);// 开户名称
        pay_account = (TextView) this.findViewById(R.id.pay_account);// 收款账号
        pay_zfamount = (TextView) this.findViewById(R.id.pay_zfamount);// 支付金额
        pay_bank = (TextView) this.findViewById(R.id.pay_bank);// 开户行

        linear_pay_bank = (LinearLayout) this.findViewById(R.id.linear_pay_bank);
        linear_pay_bank.setOnClickListener(this);

        payImg = (ImageView) this.findViewById(R.id.payImg);// 上传图片
        linear_photo = (LinearLayout) this.findViewById(R.id.linear_photo);
        linear_photo.setOnClickListener(this);

        pay_confirm = (Button) this.findViewById(R.id.pay_confirm);
        pay_confirm.setOnClickListener(this);

        edit_bankaccount = (EditText) this.findViewById(R.id.edit_bankaccount);
        edit_lsAccount = (EditText) this.findViewById(R.id.edit_lsAccount);
        edit_payAccount = (EditText) this.findViewById(R.id.edit_payAccount);

        pay_zfamount.setText(payAmount);
        // The due amount is also the hint, so an empty box still shows the minimum.
        edit_payAccount.setHint(payAmount);
        edit_payAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Clamps the amount upward: any parsed value below payAmount is replaced by
                    // payAmount. With payAmount 100.00, typing 50 becomes 100.00. setText runs
                    // this watcher again, but the values are then equal, so it stops.
                    if (Double.parseDouble(s.toString().trim()) < Double.parseDouble(payAmount)) {
                        edit_payAccount.setText(payAmount);
                    }
                } catch (NumberFormatException e) {
                    // 输入为空或不完整时不做校验
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.linear_pay_bank:// 开户行
                // Request code 1 matches the bank case in onActivityResult, where the bank and
                // bankey extras are read.
                startActivityForResult(new Intent(this, PayLineBankActivity.class), 1);
                break;
            case R.id.linear_photo:// 上传图片
                payPopupWindow = new PayPopupWindow(PayLineActivity.this, itemsOnClick);

                // 显示窗口
                payPopupWindow.showAtLocation((View) findViewById(R.id.payline_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.pay_confirm:// 确认支付
                // The dialog is hidden in parseConfirmResponse once a reply arrives.
                this.showProgressDialog(R.string.loading);
                getConfirm();
                break;

        }
    }

    private void getData() {
        try {
            // Sends an empty body; the method name GetBankAccount selects the server call.
            new AsyncHttpUtils().request3(
                    "",
                    "GetBankAccount", ApiConstants.apiUrl,
                    new AsyncHttpUtils.OnResponseListener() {

                        @Override
                        public void onResponse(int code, String content, Throwable error) {
                            try {
                                // Any JSON error is caught and only logged, which leaves the
                                // account fields empty.
                                parseDataResponse(content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        private void parseDataResponse(String json) throws JSONException {
                            PayLineActivity.this.hideProgressDialog();
                            if (json == null) {
                                PayLineActivity.this.showToast(R.string.dataerr);
                            } else {
                                JSONObject object = new JSONObject(json);
                                // Only Code "0000" counts as success; any other code shows the
                                // server's Message. Data is read as a string and parsed again, so
                                // it works whether it arrives as a nested object or as JSON text.
                                if (object.getString("Code").equals("0000")) {
                                    JSONObject jobs = new JSONObject(object.getString("Data"));
                                    // Kept for the confirm request; the remaining values are shown
                                    // and read back from their views later.
                                    CompanyKey = jobs.getString("CollectionCompanyKey");
                                    pay_company.setText(jobs.getString("CollectionCompany"));// 收款项名称
                                    pay_hang.setText(jobs.getString("BankAccount"));
                                    pay_name.setText(jobs.getString("AccountName"));// 收款户名
                                    pay_account.setText(jobs.getString("AccountNum"));
                                } else {
                                    PayLineActivity.this.showToast(object.getString("Message"));
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result code is not checked, only whether data came back, so a back press, which
            // returns no data, keeps the earlier choice.
            case 1:// 开户行
                if (data != null) {
                    BankKey = data.getStringExtra("bankey");
                    pay_bank.setText(data.getStringExtra("bank"));
                }
                break;
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote to the file given through EXTRA_OUTPUT, so data is not
                    // read; the path comes from the static field set in takePicture.
                    getImg(Uri.fromFile(new File(picFileFullName)));
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    this.showToast("拍照失败"); // 拍照失败
                }
                break;
            case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns the chosen image as a Uri in data.
                    Uri uri = data.getData();
                    if (uri != null) {
                        getImg(uri);
                    } else {
                        this.showToast("从相册获取图片失败");
                    }
                }
                break;
            default:
                break;
        }
    }

    // show the img
    private void getImg(Uri uri) {
        try {
            // The steps must stay in this order: scale, show, save to ALBUM_PATH + IMAGENAME, then
            // Base64-encode the saved file. If an IOException occurs, imgbase and the preview are
            // cleared.
            Bitmap bitmap = CommonUtils.loadScaledBitmap(PayLineActivity.this, uri);
            payImg.setImageBitmap(bitmap);
            CommonUtils.saveBitmap(bitmap, IMAGENAME, ALBUM_PATH);
            realPath = ALBUM_PATH + IMAGENAME;
            // Encodes the file on disk, not the in-memory bitmap, so the text sent matches what
            // saveBitmap wrote.
            imgbase = CommonUtils.fileToBase64(realPath);

        } catch (IOException e) {
            e.printStackTrace();
            imgbase = null;
            payImg.setImageDrawable(null);
            PayLineActivity.this.showToast("图片处理失败");
        }
    }

    private void getConfirm() {
        try {
            // An empty string is sent as Url when no picture was processed.
            if (imgbase == null) {
                imgbase = "";
            }

            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("OrderNO", OrderNO);
            // JSONObject.put with a null value removes the key, so PaymentBankKey or
            // CollectionCompanyKey is left out of the request when no bank was picked or
            // GetBankAccount gave no key.
            mJsonObject.put("PaymentBankKey", BankKey);
            mJsonObject.put("PaymentBank", pay_bank.getText().toString());
            mJsonObject.put("PaymentAccount", edit_bankaccount.getText().toString().trim());
            mJsonObject.put("BankSerialNum", edit_lsAccount.getText().toString().trim());
            mJsonObject.put("Url", imgbase);
            mJsonObject.put("FileName", IMAGENAME);
            mJsonObject.put("CollectionCompanyKey", CompanyKey);
            // The receiving-account values are read back from the TextViews that parseDataResponse
            // filled.
            mJsonObject.put("CollectionCompany", pay_company.getText().toString());
            mJsonObject.put("BankAccount", pay_hang.getText().toString());
            mJsonObject.put("AccountName", pay_name.getText().toString());
            mJsonObject.put("AccountNum", pay_account.getText().toString());
            // The amount sent is payAmount from the Intent, not the text of edit_payAccount.
            mJsonObject.put("PaymentAmount", payAmount);

            new AsyncHttpUtils().request3(
                    mJsonObject.toString(),
                    "SavePrePaymentInfo", ApiConstants.apiUrl,
                    new AsyncHttpUtils.OnResponseListener() {

                        @Override
                        public void onResponse(int code, String content, Throwable error) {
                            try {
                                parseConfirmResponse(content);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any parse failure shows a data-error toast; the dialog was
                                // already hidden as the first step of parseConfirmResponse.
                                PayLineActivity.this.showToast(R.string.dataerr);
                            }
                        }

                        private void parseConfirmResponse(String json) throws JSONException {
                            PayLineActivity.this.hideProgressDialog();
                            if (json == null) {
                                PayLineActivity.this.showToast(R.string.dataerr);
                            } else {
                                JSONObject object = new JSONObject(json);
                                if (object.getString("Code").equals("0000")) {
                                    JSONObject jobs = new JSONObject(object.getString("Data"));
                                    // On success it broadcasts successAction, then opens
                                    // PayDetailActivity with the amount, the order number as both
                                    // orderId and orderNo, a zero score, the address entity and
                                    // the amount converted by toCentString.
                                    PayLineActivity.this.sendBroadcast(new Intent(BroadcastActions.successAction));
                                    Intent intent = new Intent();
                                    intent.putExtra("totalPrice", payAmount);
                                    intent.putExtra("orderId", OrderNO);
                                    intent.putExtra("orderNo", OrderNO);
                                    intent.putExtra("totalScore", 0);
                                    intent.putExtra("AddressEntity", addressEntity);
                                    intent.putExtra("total_fee", CommonUtils.toCentString(payAmount));
                                    // The application context only supplies the package for the
                                    // class name; startActivity is called on this activity.
                                    intent.setClass(getApplicationContext(), PayDetailActivity.class);
                                    intent.putExtra("PayState", BroadcastActions.successAction);
                                    PayLineActivity.this.startActivity(intent);
                                } else {
                                    PayLineActivity.this.showToast(object.getString("Message"));
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照
     */
    public void takePicture() {
        // Without mounted external storage the camera has nowhere to write, so the method returns
        // before starting it.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.showToast("请确认已经插入SD卡");
            return;
        }

        // 启动系统相机
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each shot gets a new file named by the current milliseconds, so earlier shots are not
        // overwritten. The path is stored before launching, because the camera result gives no
        // path back.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        picFileFullName = file.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra(
                MediaStore.EXTRA_VIDEO_QUALITY,
                1);
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * 打开相册的方法
     */
    public void openAlbum() {
        // Picks from external image media; the result comes back under
        // PICK_IMAGE_ACTIVITY_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // 如果朋友们要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }
}
