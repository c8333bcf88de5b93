package com.elvelin.framework.myself.activity;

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
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfModifyPasswordActivity extends SuperActivity implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener {

    private String oldpassword=null, newpassword=null;
    private EditText  mOldpwd,mNewPwd1,mNewPwd2;
    private Button bClearoldPwd,bClearNewPwd,bClearNewPwd2,mModify_password_btn,mpwd1,mpwd2,mpwd3;
    private String oldPwd = null, newPwd1=null,newPwd2=null;
    private boolean isPwd = true, isPwd2 = true, isPwd3 = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        this.setContentView(R.layout.activity_myself_modifypassword);
        Toolbar toolbar_wallet = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar_wallet);
        this.getSupportActionBar().show();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(-1,-1, Gravity.CENTER);
        View actionbar = this.getLayoutInflater().inflate(R.layout.actionbar_view,null);
        this.getSupportActionBar().setCustomView(actionbar, layout);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView actionbar_title = (TextView) this.findViewById(R.id.actionbar_title);
        actionbar_title.setText(R.string.myset_modfpass);
        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        initView();
        initEvent();
    }
    private void initEvent() {
        mModify_password_btn.setOnClickListener(this);
        mpwd1.setOnClickListener(this);
        mpwd2.setOnClickListener(this);
        mpwd3.setOnClickListener(this);
        mOldpwd.addTextChangedListener(this);
        mNewPwd1.addTextChangedListener(this);
        mNewPwd2.addTextChangedListener(this);
        bClearoldPwd.setOnClickListener(this);
        bClearNewPwd.setOnClickListener(this);
        bClearNewPwd2.setOnClickListener(this);
        mOldpwd.setOnFocusChangeListener(this);
        mNewPwd1.setOnFocusChangeListener(this);
        mNewPwd2.setOnFocusChangeListener(this);
    }
    private void initView() {
        mOldpwd = (EditText) findViewById(R.id.oldpwd);
        mNewPwd1 = (EditText) findViewById(R.id.newpwd);
        mNewPwd2 = (EditText) findViewById(R.id.newpwd2);
        bClearoldPwd = (Button) findViewById(R.id.clearoldPwd);
        bClearNewPwd = (Button) findViewById(R.id.clearNewPwd1);
        bClearNewPwd2 = (Button) findViewById(R.id.clearNewPwd2);
        mModify_password_btn = (Button) findViewById(R.id.myself_modifypwd_btn);
        mpwd1 = (Button) findViewById(R.id.mpwd1);
        mpwd2 = (Button) findViewById(R.id.mpwd2);
        mpwd3 = (Button) findViewById(R.id.mpwd3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.myself_modifypwd_btn:
                modifyPassSuc();
                break;
            case R.id.clearoldPwd:
                mOldpwd.setText("");
                bClearoldPwd.setVisibility(View.INVISIBLE);
                break;
            case R.id.clearNewPwd1:
                mNewPwd1.setText("");
                bClearNewPwd.setVisibility(View.INVISIBLE);
                break;
            case R.id.clearNewPwd2:
                mNewPwd2.setText("");
                bClearNewPwd2.setVisibility(View.INVISIBLE);
                break;
            case R.id.mpwd1:
                if(isPwd){
                    isPwd=false;
                    mOldpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mpwd1.setBackgroundResource(R.drawable.pw_show_true);
                }else if(!isPwd){
                    isPwd = true;
                    mOldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mpwd1.setBackgroundResource(R.drawable.pw_show_false);
                }
                break;
            case R.id.mpwd2:
                if(isPwd2){
                    isPwd2=false;
                    mNewPwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mpwd2.setBackgroundResource(R.drawable.pw_show_true);
                }else if(!isPwd2){
                    isPwd2 = true;
                    mNewPwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mpwd2.setBackgroundResource(R.drawable.pw_show_false);
                }
                break;
            case R.id.mpwd3:
                if(isPwd3){
                    isPwd3=false;
                    mNewPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mpwd3.setBackgroundResource(R.drawable.pw_show_true);
                }else if(!isPwd3){
                    isPwd3 = true;
                    mNewPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mpwd3.setBackgroundResource(R.drawable.pw_show_false);
                }
                break;
                default:
                    break;
        }
    }
    private void modifyPassSuc(){
        oldPwd = mOldpwd.getText().toString().trim();
        newPwd1 = mNewPwd1.getText().toString().trim();
        newPwd2 = mNewPwd2.getText().toString().trim();
        if (CommonUtils.hasNoSpaces(oldPwd) && oldPwd.length()>=6 ) {
            if (CommonUtils.hasNoSpaces(newPwd1)&& newPwd1.length()>=6) {
                if (CommonUtils.hasNoSpaces(newPwd2)&& newPwd2.length()>=6) {
                    if(newPwd1.equals(newPwd2)){
                        try {
                            newpassword=CommonUtils.md5(newPwd1);
                            oldpassword=CommonUtils.md5(oldPwd);
                            if(CommonUtils.isNetworkAvailable()) {
                                getModify();
                                showProgressDialog(R.string.loading);
                            }else {
                                showToast(R.string.networkerr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        showToast(R.string.modifynew_pwderr);
                    }
                }else{
                    showToast(R.string.resgin_passwordtwos);
                }
            }else{
                showToast(R.string.passwordnew);
            }
        }else{
            showToast(R.string.passwordyuan);
        }
    }
    private void getModify(){
        try {
            JSONObject jsonData=new JSONObject();
            jsonData.put("OldPWD", oldpassword.toUpperCase());
            jsonData.put("NewPWD", newpassword.toUpperCase());
            String paramData=jsonData.toString();

            AsyncHttpUtils httpUtils=new AsyncHttpUtils();
            httpUtils.request3(paramData, "ChangePassword", ApiConstants.ACCOUNT_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String response, Throwable error) {
                    try {
                        parseResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.dataerr);
                    }

                }

                private void parseResponse(String response)throws JSONException {
                    hideProgressDialog();
                    if(response == null){
                        showToast(R.string.dataerr);
                    }else{
                        JSONObject json = new JSONObject(response);
                        String code = json.getString("Code");
                        if(code.equals("0000")){
                            setResult(11);
                            finish();
                        }else {
                            showToast(json.getString("Message"));
                        }
                    }
                }
            });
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
        String strOrig = mOldpwd.getText().toString().trim();
        String newPwd = mNewPwd1.getText().toString().trim();
        String newPwd2 = mNewPwd2.getText().toString().trim();
        if(mOldpwd.hasFocus()){
            if(TextUtils.isEmpty(strOrig)){
                mModify_password_btn.setEnabled(false);
                mModify_password_btn.setBackgroundResource(R.drawable.btn_round_conner_gray);
            }else{
                bClearoldPwd.setVisibility(View.VISIBLE);
            }
        }
        if(mNewPwd1.hasFocus()){
            if(TextUtils.isEmpty(newPwd)){
                mModify_password_btn.setEnabled(false);
                mModify_password_btn.setBackgroundResource(R.drawable.btn_round_conner_gray);
            }else{
                bClearNewPwd.setVisibility(View.VISIBLE);
            }
        }
        if(mNewPwd2.hasFocus()){
            if(TextUtils.isEmpty(newPwd2)){
                mModify_password_btn.setEnabled(false);
                mModify_password_btn.setBackgroundResource(R.drawable.btn_round_conner_gray);
            }else{
                bClearNewPwd2.setVisibility(View.VISIBLE);
            }
        }
       if(!strOrig.equals("") && !newPwd.equals("") && !newPwd2.equals("")){
           mModify_password_btn.setEnabled(true);
           mModify_password_btn.setBackgroundResource(R.drawable.btn_round_conner_orange);
       }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        switch (id){
            case R.id.oldpwd:
                if(hasFocus){
                    if(TextUtils.isEmpty(mOldpwd.getText().toString())){
                        bClearoldPwd.setVisibility(View.INVISIBLE);
                    }else{
                        bClearoldPwd.setVisibility(View.VISIBLE);
                        bClearNewPwd.setVisibility(View.INVISIBLE);
                        bClearNewPwd2.setVisibility(View.INVISIBLE);
                    }
                }else{
                    bClearoldPwd.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.newpwd:
                if(hasFocus){
                    if(TextUtils.isEmpty(mNewPwd1.getText().toString())){
                        bClearNewPwd.setVisibility(View.INVISIBLE);
                    }else{
                        bClearNewPwd.setVisibility(View.VISIBLE);
                        bClearoldPwd.setVisibility(View.INVISIBLE);
                        bClearNewPwd2.setVisibility(View.INVISIBLE);
                    }
                }else{
                    bClearNewPwd.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.newpwd2:
                if(hasFocus){
                    if(TextUtils.isEmpty(mNewPwd2.getText().toString())){
                        bClearNewPwd2.setVisibility(View.INVISIBLE);
                    }else{
                        bClearNewPwd2.setVisibility(View.VISIBLE);
                        bClearNewPwd.setVisibility(View.INVISIBLE);
                        bClearoldPwd.setVisibility(View.INVISIBLE);
                    }
                }else{
                    bClearNewPwd2.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
