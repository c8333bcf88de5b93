/*
 * Asks for the login password before a phone number change. The typed password is checked locally
 * and passed through CommonUtils.md5. It is then sent, with the current phone number and a device
 * key, to the user action of the SOAP service on a background task. next() stores the phone number
 * and the processed password in activity fields before it starts PhonePwdTask, and the task reads
 * them later. A reply with Code "0000" opens ModifyPhoneActivity with both values; any other code
 * shows the server's Message.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.SoapService;
import com.elvelin.vip.logistics.R;
import com.elvelin.framework.activity.response.SelectLoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhonePwdActivity extends SuperActivity implements TextWatcher,View.OnClickListener{

    private EditText mloginpwd;
    private Button mShowPwd;
    private Button mBtnnext_pwd;
    private Button mClearPwd;
    /**
     * True while the field masks its text. Only the eye-button toggle changes it, together with
     * the transformation method and the icon, so the three stay in step.
     */
    private boolean pwdHidden = true;
    /**
     * Set by next() just before the task starts. The task reads it on its worker thread for the
     * request and again when it builds the follow-up Intent.
     */
    private String mPasswordMd5;
    private String oldPhone;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_loginpwd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().show();
        // The custom view is inflated with no parent, so these centered MATCH_PARENT params size
        // it in the action bar. setDisplayOptions then shows only the custom view, which is why
        // the title goes through that view's own TextView.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbar = this.getLayoutInflater().inflate(R.layout.actionbar_view,null);
        this.getSupportActionBar().setCustomView(actionbar, layoutParams);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView actionbar_title = (TextView) this.findViewById(R.id.actionbar_title);
        actionbar_title.setText(R.string.modify_phone);
        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        initView();
        initEvent();
    }
    private void initEvent() {
        mShowPwd.setOnClickListener(this);
        mBtnnext_pwd.setOnClickListener(this);
        mClearPwd.setOnClickListener(this);
        mloginpwd.addTextChangedListener(this);
    }
    private void initView() {
        mloginpwd = (EditText) findViewById(R.id.loginpwd);
        mClearPwd = (Button) findViewById(R.id.modifyclearpwd);
        mBtnnext_pwd = (Button) findViewById(R.id.modify_btnnext_pwd);
        mShowPwd = (Button) findViewById(R.id.mphonepwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.modifyclearpwd:
                mloginpwd.setText("");
                break;
            case R.id.modify_btnnext_pwd:
                next();
                break;
            case R.id.mphonepwd:
                // HideReturnsTransformationMethod shows the characters as typed and
                // PasswordTransformationMethod masks them; the icon swaps to match the new state.
                if(pwdHidden){
                    pwdHidden=false;
                    mloginpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowPwd.setBackgroundResource(R.drawable.pw_show_true);
                }else if(!pwdHidden){
                    pwdHidden = true;
                    mloginpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowPwd.setBackgroundResource(R.drawable.pw_show_false);
                }
                break;
                default:
                    break;
        }
    }
    @SuppressWarnings("rawtypes")
    public class PhonePwdTask extends AsyncTask{
        private String result=null;
        @Override
        protected Object doInBackground(Object... params) {
            // The cast works only because next() passes a real String[] to execute. A call with no
            // arguments would hand over an Object[] and throw ClassCastException here.
            return this.sendRequest((String[])params);
        }
        @Override
        protected void onPostExecute(Object result) {
            this.handleResponse((String)result);
        }
        /**
         * The varargs are unused, and the body is built from the outer fields. A JSONException
         * leaves result null, which onVerified treats like an empty reply.
         */
        protected String sendRequest(String...params){
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("mobile", oldPhone);
                jsonData.put("password",mPasswordMd5);
                jsonData.put("gukey", CommonUtils.getDeviceId2());
                String paramData = jsonData.toString();
                SoapService soap=new SoapService();
                result=soap.callSoap(paramData,ApiConstants.USER_ACTION,ApiConstants.SERVICE_URL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        protected void handleResponse(String result){
            onVerified(result);
        }
        private void onVerified(String result) {
            // Runs on the main thread. The dialog is hidden first so it closes on every path; an
            // empty reply, or one without a Code, then ends silently with no message.
            hideProgressDialog();
            if(!TextUtils.isEmpty(result)) {
                SelectLoginResponse response=JsonUtils.fromJson(result, SelectLoginResponse.class);
                if(response != null && !TextUtils.isEmpty(response.Code)) {
                    if(response.Code.equals("0000")) {
                        // Success hands the phone number and the processed password to the next
                        // screen. This activity is not finished, so going back returns here.
                        Intent intent =  new Intent(ModifyPhonePwdActivity.this, ModifyPhoneActivity.class);
                        intent.putExtra("oldPhone", oldPhone);
                        intent.putExtra("loginPwd", mPasswordMd5);
                        startActivity(intent);
                    } else {
                        showToast(response.Message);
                    }
                }
            }
        }
    }
    private void next(){
        try {
            String pwd = mloginpwd.getText().toString().trim();
            // Re-read on each press, so the field stays null if the launching Intent has no
            // "oldPhone" extra.
            oldPhone = this.getIntent().getStringExtra("oldPhone");
            // Text is trimmed, so "  abc123  " counts as six characters and passes; "abc12" has
            // five and shows modifynew_pwdtoast without sending anything.
            if(CommonUtils.hasNoSpaces(pwd) && pwd.length()>=6){
                mPasswordMd5 = CommonUtils.md5(pwd);
                new PhonePwdTask().execute(new String[0]);
                showProgressDialog(R.string.loading);
            }else{
                showToast(R.string.modifynew_pwdtoast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }
    @Override
    public void afterTextChanged(Editable s) {
        // An empty field disables the next button and hides the clear button; the clear click
        // lands here too, because setText fires the watcher.
        if(TextUtils.isEmpty(mloginpwd.getText().toString())){
            mBtnnext_pwd.setEnabled(false);
            mClearPwd.setVisibility(View.GONE);
            mBtnnext_pwd.setBackgroundResource(R.drawable.btn_round_conner_gray);
        }else{
            mBtnnext_pwd.setEnabled(true);
            mClearPwd.setVisibility(View.VISIBLE);
            mBtnnext_pwd.setBackgroundResource(R.drawable.btn_round_conner_orange);
        }
    }
}
