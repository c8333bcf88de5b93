/*
 * Collects a new account's user name, password, contact name, mobile number, SMS check code and a
 * province and city, and registers it with the service. Tapping the code button posts the mobile
 * number as "GetCheckCode"; on a "0000" reply the handler starts a 60-second countdown that makes
 * the button unclickable. The confirm button checks the fields in order, MD5-hashes the password
 * and posts everything as "RegisterInfo". Success stores the account, the uppercased hash and the
 * token in PreferenceHelper and opens CreateUserActivity. A broadcast with the close action
 * finishes the screen; the agreement screen listens for the same action.
 */
package com.elvelin.framework.welcome;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.userinfo.activity.CityResponse;
import com.elvelin.framework.userinfo.activity.ProvinceResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.widget.CityPicker;
import com.elvelin.vip.logistics.R;

import java.util.List;

import org.json.JSONObject;

public class ResginActivity  extends SuperActivity implements TextWatcher,View.OnClickListener{
    /**
     * Hex MD5 of the password, reassigned on each confirm that passes validation and before
     * getLogin reads it; both the request and the stored "epwd" use it uppercased.
     */
    private String mdpassword = null;
    private EditText M_resgin_yhm, M_resgin_password,M_resgin_password_two,M_resgin_lxr,M_resgin_phone;
    private Button M_resgin_confire,btn_code;
    private LinearLayout linear_city;
    private TextView city_txt,province_txt;
    private EditText regin_code;
    private CityPicker cityPicker;

    private List<CityResponse.CityEntity> cityEntity;
    private List<ProvinceResponse.ProvinceEntity> provinceEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_phone_resgin);

        setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
        getSupportActionBar().show();
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.FILL_PARENT,Gravity.CENTER);
        View actionbar_view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionbar_view,lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView actionbar_title  = (TextView)this.findViewById(R.id.actionbar_title);
        actionbar_title.setText(R.string.resgin);
        // The back arrow is handled by the actionbar_back case of onClick.
        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(receiver, intentFilter);
        // Sets the source to "5" and empties the stored account and token; the RegisterInfo
        // success callback fills the account and token again.
        PreferenceHelper.getInstance().put("Source_Login", "5");
        PreferenceHelper.getInstance().put("Account_Login", "");
        PreferenceHelper.getInstance().put("Token_Login", "");
        initView();
        initEvent();
    }
    private void initEvent() {
        M_resgin_confire.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        M_resgin_yhm.addTextChangedListener(this);
        linear_city.setOnClickListener(this);
    }

    private void initView() {
        city_txt = (TextView) findViewById(R.id.city_txt);
        province_txt = (TextView) findViewById(R.id.province_txt);
        linear_city = (LinearLayout) findViewById(R.id.linear_city);
        btn_code = (Button) findViewById(R.id.btn_code);
        M_resgin_confire = (Button) findViewById(R.id.M_resgin_confire);
        M_resgin_phone = (EditText) findViewById(R.id.M_resgin_phone);
        M_resgin_lxr = (EditText)findViewById(R.id.M_resgin_lxr);
        M_resgin_password = (EditText) findViewById(R.id.M_resgin_password);
        M_resgin_password_two = (EditText) findViewById(R.id.M_resgin_password_two);
        M_resgin_yhm = (EditText) findViewById(R.id.M_resgin_yhm);
        regin_code = (EditText) findViewById(R.id.regin_code);

    }

    /**
     * Replaced on every tap of the code button, so onDestroy cancels only the most recent timer.
     */
    private CodeCountdownTimer time;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.btn_code:
                // The timer is created even when the phone field is empty, but it starts only
                // after the server accepts the request, through handler message 0.
                time = new CodeCountdownTimer(60000,1000);
                // Only checks that the trimmed number is non-empty; the number's format is not
                // checked.
                if (!TextUtils.isEmpty(M_resgin_phone.getText().toString().trim())){
                    showProgressDialog(R.string.loading);
                    getCode();

                }else {
                    showToast(R.string.phoneerr);
                }
                break;
            case R.id.linear_city:
                LayoutInflater layoutInflater = LayoutInflater.from(ResginActivity.this);
                final View myView = layoutInflater.inflate(R.layout.citypicker_dialog, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(ResginActivity.this);
                // Taken from the freshly inflated dialog view, so every opening of the dialog gets
                // a new picker.
                cityPicker = (CityPicker) myView.findViewById(R.id.citypicker);
                cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {

                    @Override
                    public void selected(boolean selected) {

                    }
                });
                builder.setTitle("选择城市列表");
                builder.setView(myView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 of both arrays is the province and index 1 the city; getLogin
                        // sends the codes, and the text views show the names.
                        citycodes = cityPicker.getCity_code_strings();
                        citystrings = cityPicker.getCity_strings();
                        province_txt.setText(""+citystrings[0]);
                        city_txt.setText(""+citystrings[1]);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
            case R.id.M_resgin_confire:
                // Each check shows one toast and returns, so only the first failing field is
                // reported. The password comparison is exact and untrimmed, and the phone check
                // here does not trim either.
                if(M_resgin_yhm.getText().toString().equals("")){
                    showToast(R.string.yhm_toast);
                    return;
                }
                if(M_resgin_password.getText().toString().equals("")){
                    showToast(R.string.loginpwd);
                    return;
                }
                if(!M_resgin_password.getText().toString().equals(M_resgin_password_two.getText().toString())){
                    showToast(R.string.modifynew_pwderr);
                    return;
                }
                if(M_resgin_lxr.getText().toString().equals("")){
                    showToast(R.string.lxr_toast);
                    return;
                }
                if(M_resgin_phone.getText().toString().equals("")){
                    showToast(R.string.phoneerr);
                    return;
                }


                // The dialog stays up until the RegisterInfo callback hides it.
                showProgressDialog(R.string.loading);
                try {
                    mdpassword = CommonUtils.md5(M_resgin_password.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getLogin();
                break;
        }
    }

    /**
     * Holds three nulls until the picker's positive button replaces it. Without a choice, getLogin
     * puts null for Province and City, and JSONObject.put with a null value drops those keys from
     * the body.
     */
    String[] citycodes = new String[3];
    String[] citystrings = new String[3];

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
    /**
     * Message 0 starts the countdown. Because the response listener posts it here, time.start runs
     * on the looper this handler was created on, which is the activity's main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    time.start();
                    break;

            }
        }

        ;
    };

    /**
     * Sends {"Mobile": trimmed phone} as the GetCheckCode action. In the callback the dialog is
     * hidden first. A null body or a parse error shows dataerr, Code "0000" starts the countdown,
     * and any other code shows the server's Message.
     */
    private void getCode() {
        try {
            JSONObject j = new JSONObject();
            String sss;
            j.put("Mobile", M_resgin_phone.getText().toString().trim());
            sss = j.toString();
            new AsyncHttpUtils().request3(sss, "GetCheckCode",
                    com.elvelin.framework.config.ApiConstants.SERVICE_URL,
                    new AsyncHttpUtils.OnResponseListener() {
                        @Override
                        public void onResponse(int s, String t, Throwable error) {
                            try {
                                hideProgressDialog();
                                // A null body is the only failure signal checked; the status code
                                // and the error are not read.
                                if (t == null) {
                                    showToast(R.string.dataerr);
                                } else {
                                    JSONObject j = new JSONObject(t);
                                    if (j.getString("Code").equals("0000")) {
                                        handler.sendEmptyMessage(0);
                                    } else {
                                        showToast(j.getString("Message"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(R.string.dataerr);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the RegisterInfo body from the trimmed fields, the uppercased hash and the picker
     * codes, for example
     * {"UserName":"a","Password":"E10A…","Contact":"b","Mobile":"c","CheckCode":"d","Province":…,"City":…}.
     * On "0000" it stores the login data and moves on; otherwise it shows the server's Message.
     */
    private void getLogin() {
        try {
            JSONObject j = new JSONObject();
            String sss;
            j.put("UserName", M_resgin_yhm.getText().toString().trim());
            // Throws if mdpassword is null; the outer catch only prints the trace.
            j.put("Password", mdpassword.toUpperCase());
            j.put("Contact", M_resgin_lxr.getText().toString().trim());
            j.put("Mobile", M_resgin_phone.getText().toString().trim());
            j.put("CheckCode", regin_code.getText().toString().trim());
            j.put("Province",citycodes[0]);
            j.put("City",citycodes[1]);
            sss = j.toString();
            new AsyncHttpUtils().request3(sss, "RegisterInfo",
                    com.elvelin.framework.config.ApiConstants.SERVICE_URL,
                    new AsyncHttpUtils.OnResponseListener() {
                        @Override
                        public void onResponse(int s, String t, Throwable error) {
                            try {
                                hideProgressDialog();
                                if (t == null) {
                                    showToast(R.string.dataerr);
                                } else {
                                    JSONObject j = new JSONObject(t);
                                    if (j.getString("Code").equals("0000")) {
                                        // Data is a JSON string that is parsed a second time. Its
                                        // Token is saved, and its Descript is passed to
                                        // CreateUserActivity as the "data" extra.
                                        JSONObject j1 = new JSONObject(j.getString("Data"));
                                        PreferenceHelper.getInstance().put("Account_Login",M_resgin_yhm.getText().toString().trim());
                                        PreferenceHelper.getInstance().put("epwd", mdpassword.toUpperCase());
                                        PreferenceHelper.getInstance().put("Token_Login",j1.getString("Token"));
                                        PreferenceHelper.getInstance().put("SelectType","0");
                                        startActivity(new Intent(ResginActivity.this, CreateUserActivity.class).putExtra("data", j1.getString("Descript")));
                                        // Finishing removes the form from the back stack once the
                                        // account exists.
                                        finish();
                                    } else {
                                        showToast(j.getString("Message"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(R.string.dataerr);
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs for 60000 ms with 1000 ms ticks. onTick shows whole seconds by integer division, so
     * 59500 ms shows 59. onFinish makes the button clickable again with the restart text.
     */
    class CodeCountdownTimer extends CountDownTimer {

        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_code.setTextColor(getResources().getColor(R.color.white));
            btn_code.setText(R.string.code_restart);
            btn_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setClickable(false);

            btn_code.setTextColor(getResources().getColor(R.color.white));
            btn_code.setText(getString(R.string.task_detail_left) + (millisUntilFinished) / 1000 + "秒");
        }
    }
    /**
     * Cancelling stops pending ticks from updating btn_code after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (time != null) {
            time.cancel();
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    /**
     * Finishes this screen when the shared close action arrives, so another screen can dismiss the
     * registration flow.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE")) {
                finish();
            }
        }
    };
}
