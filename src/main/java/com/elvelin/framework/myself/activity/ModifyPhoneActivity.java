/*
 * Collects a new mobile number, shows the current one passed in by the caller, and asks the server
 * whether the new number may be used before moving on. Typing in the new-number field toggles the
 * clear button and the next button through afterTextChanged. Pressing next runs GetNewMobile,
 * which checks connectivity and format, fills getNewMob, getOldMob and loginPwd, and starts
 * CheckMobileTask. That task calls the server off the main thread and, on a "0000" code, forwards
 * all three values to ModifyPhoneCodeActivity.
 */
package com.elvelin.framework.myself.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.SoapService;
import com.elvelin.vip.logistics.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改手机号
 */
public class ModifyPhoneActivity extends SuperActivity implements  TextWatcher,View.OnClickListener {

    private TextView mOld_phone; //旧手机号

    private EditText mNew_phone; //新手机号
    private Button mModify_btnnext_mobile; //下一步
    private Button mClearphone; //清除按钮
    //原手机号
    private String oldPhone = null ;
    //新手机号
    private String getNewMob  = null ;
    //旧手机号
    private String getOldMob = null ;
    /**
     * Login password from the caller's "loginPwd" extra; it is read only when next is pressed and
     * is passed on unchanged to the verification-code screen.
     */
    private String loginPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View actionView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionView, layoutParams);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.modify_phone);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        initView();
        initEvent();
    }

    private  void initEvent(){
        //下一步
        mModify_btnnext_mobile.setOnClickListener(this);
        //新手机号文本框监听
        mNew_phone.addTextChangedListener(this);
        //清除按钮
        mClearphone.setOnClickListener(this);
    }


    private void initView() {

        // If the "oldPhone" extra is absent, the old-number view is left empty and getOldMob later
        // becomes an empty string.
        oldPhone = getIntent().getStringExtra("oldPhone");

        mOld_phone = (TextView) findViewById(R.id.oldphone);
        mOld_phone.setText(oldPhone);

        //新手机号
        mNew_phone = (EditText) findViewById(R.id.mnewphone);
        //下一步
        mModify_btnnext_mobile = (Button) findViewById(R.id.modify_btnnext_mobile);
        //清除按钮
        mClearphone = (Button) findViewById(R.id.modify_clearphone);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            //清除按钮
            case R.id.modify_clearphone:
                 mNew_phone.setText("");
                 break;
            //下一步
            case R.id.modify_btnnext_mobile:
                GetNewMobile();//调用下一步方法
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides the clear button and disables next, so GetNewMobile can only run with
        // something typed. Whitespace-only input still enables it, but it is trimmed to empty
        // there.
        if (TextUtils.isEmpty(mNew_phone.getText().toString())) {
            mClearphone.setVisibility(View.INVISIBLE);
            mModify_btnnext_mobile.setEnabled(false);
            mModify_btnnext_mobile.setBackgroundResource(R.drawable.btn_round_conner_gray);
        } else {
            mClearphone.setVisibility(View.VISIBLE);
            mModify_btnnext_mobile.setEnabled(true);
            mModify_btnnext_mobile.setBackgroundResource(R.drawable.btn_round_conner_orange);
        }
    }

    //判断网络和手机号格式，再查询手机号是否存在

    private void GetNewMobile(){

        // Both numbers are stored in fields before the task starts, because CheckMobileTask reads
        // getNewMob on its background thread and getOldMob when it builds the next intent.
        getNewMob = mNew_phone.getText().toString().trim();
        getOldMob = mOld_phone.getText().toString().trim();
        Intent intent = getIntent();
        loginPwd = intent.getStringExtra("loginPwd");
        boolean getnetwork =  CommonUtils.isNetworkAvailable();//网络判断
        boolean getphone  = CommonUtils.isMobileNumber(getNewMob);//手机号格式判断
        // The network is checked first, so with no connection the format error is never shown.
        // Only when both checks pass is the request started and the loading dialog shown;
        // handleResponse hides it later.
        if (getnetwork){
            if (getphone){
            CheckMobileTask mTask = new CheckMobileTask();//查询手机号是否存在
            mTask.execute(new String[0]);
                showProgressDialog(R.string.loading);
            }else {
                showToast(R.string.phoneerr); //手机号码格式不正确
            }
        }else{
            showToast(R.string.networkerr);//网络不可用...
        }


    }

    /**
     * Raw AsyncTask: doInBackground casts the varargs array to String[], which works only because
     * GetNewMobile passes a String[]. requestCheck never uses the parameters.
     */
    public class CheckMobileTask extends AsyncTask {
        private String result = null;

        @Override
        protected Object doInBackground(Object... params) {
            return requestCheck((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        protected String requestCheck(String... param) {
            // If building the JSON fails, result stays null and handleResponse reports a data
            // error.
            try {
                //soap预留的所有提交参数都放在这里
                JSONObject json = new JSONObject();
                json.put("mobile", getNewMob);
                json.put("checkexist", "0");
                String jsonStr = json.toString();
                //提交并获取结果

                result = new SoapService().callSoap(jsonStr, ApiConstants.METHOD_CHECK_MOBILE, ApiConstants.NAMESPACE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onResult(String result) {
            handleResponse(result);
        }

        private void handleResponse(String result) {
            // Runs on the main thread through onPostExecute, so the loading dialog is hidden first
            // on every path, including null or unparsable responses.
            hideProgressDialog();
            try {
                if (result != null) {

                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("Code"); //获取代码
                    // getString throws if Message is absent, so such a response skips both
                    // branches and is reported as dataerr. Any code other than "0000" shows the
                    // already-registered toast.
                    obj.getString("Message");//验证错误信息
                    // Only "0000" counts as success. The numbers and the password go out under
                    // "OldPhone", "NewPhone" and "loginPwd", the names ModifyPhoneCodeActivity
                    // reads back.
                    if (code.equals("0000")) {
                        //复制手机号到下一页
                        Intent intent = new Intent(getApplicationContext(),ModifyPhoneCodeActivity.class);
                        intent.putExtra("OldPhone",getOldMob);
                        intent.putExtra("NewPhone",getNewMob);
                        intent.putExtra("loginPwd",loginPwd);
                        startActivity(intent);
                    }else {
                        showToast(R.string.yesphonetry); //该手机号已经被注册，请重试
                    }

                } else {
                    showToast(R.string.dataerr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(R.string.dataerr);
            }
        }
    }


}
