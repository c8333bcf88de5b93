/*
 * Changes the account password. Three fields take the old password and the new one twice.
 * modifyPassSuc checks them locally and passes old and new through CommonUtils.md5. getModify then
 * posts both to the account endpoint through AsyncHttpUtils. Validation stores its results in
 * fields that getModify reads, so the two must run in that order. A reply with Code "0000"
 * finishes the activity with result code 11, other codes show the server's Message, and text and
 * focus listeners decide which clear button shows and when submit is enabled.
 */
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

    /**
     * Hold the CommonUtils.md5 results for the old and new passwords. modifyPassSuc sets them
     * before calling getModify, which upper-cases them and would fail on null if run first.
     */
    private String oldPwdMd5=null, newPwdMd5=null;
    private EditText  mOldpwd,mNewPwd1,mNewPwd2;
    private Button bClearoldPwd,bClearNewPwd,bClearNewPwd2,mModify_password_btn,mShowOldPwd,mShowNewPwd1,mShowNewPwd2;
    /**
     * Trimmed field values captured by modifyPassSuc. afterTextChanged uses same-named locals and
     * never updates these.
     */
    private String oldPwd = null, newPwd1=null,newPwd2=null;
    /**
     * One flag per field, true while that field masks its text; each eye button flips only its own
     * flag and icon.
     */
    private boolean oldPwdHidden = true, newPwd1Hidden = true, newPwd2Hidden = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        this.setContentView(R.layout.activity_myself_modifypassword);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().show();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbar = this.getLayoutInflater().inflate(R.layout.actionbar_view,null);
        this.getSupportActionBar().setCustomView(actionbar, layoutParams);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView actionbar_title = (TextView) this.findViewById(R.id.actionbar_title);
        actionbar_title.setText(R.string.myset_modfpass);
        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        initView();
        initEvent();
    }
    /**
     * All three fields report text and focus changes to this one activity. So afterTextChanged
     * tells them apart by focus, and onFocusChange by view id.
     */
    private void initEvent() {
        mModify_password_btn.setOnClickListener(this);
        mShowOldPwd.setOnClickListener(this);
        mShowNewPwd1.setOnClickListener(this);
        mShowNewPwd2.setOnClickListener(this);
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
        mShowOldPwd = (Button) findViewById(R.id.mpwd1);
        mShowNewPwd1 = (Button) findViewById(R.id.mpwd2);
        mShowNewPwd2 = (Button) findViewById(R.id.mpwd3);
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
                // setText("") fires afterTextChanged, but that callback never hides a clear
                // button, so the hide has to happen here.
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
                // HideReturnsTransformationMethod shows the characters and
                // PasswordTransformationMethod masks them; the same toggle repeats for the other
                // two fields.
                if(oldPwdHidden){
                    oldPwdHidden=false;
                    mOldpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowOldPwd.setBackgroundResource(R.drawable.pw_show_true);
                }else if(!oldPwdHidden){
                    oldPwdHidden = true;
                    mOldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowOldPwd.setBackgroundResource(R.drawable.pw_show_false);
                }
                break;
            case R.id.mpwd2:
                if(newPwd1Hidden){
                    newPwd1Hidden=false;
                    mNewPwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowNewPwd1.setBackgroundResource(R.drawable.pw_show_true);
                }else if(!newPwd1Hidden){
                    newPwd1Hidden = true;
                    mNewPwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowNewPwd1.setBackgroundResource(R.drawable.pw_show_false);
                }
                break;
            case R.id.mpwd3:
                if(newPwd2Hidden){
                    newPwd2Hidden=false;
                    mNewPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowNewPwd2.setBackgroundResource(R.drawable.pw_show_true);
                }else if(!newPwd2Hidden){
                    newPwd2Hidden = true;
                    mNewPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowNewPwd2.setBackgroundResource(R.drawable.pw_show_false);
                }
                break;
                default:
                    break;
        }
    }
    /**
     * Checks run in a fixed order, and only the first failure is reported: old password, first
     * new, second new, then equality. Each value must reach six characters after trimming and pass
     * CommonUtils.hasNoSpaces. For example, old "abc123" with new "qwerty" and "qwertz" passes
     * every length check but fails equality, so modifynew_pwderr shows and nothing is sent.
     */
    private void modifyPassSuc(){
        oldPwd = mOldpwd.getText().toString().trim();
        newPwd1 = mNewPwd1.getText().toString().trim();
        newPwd2 = mNewPwd2.getText().toString().trim();
        if (CommonUtils.hasNoSpaces(oldPwd) && oldPwd.length()>=6 ) {
            if (CommonUtils.hasNoSpaces(newPwd1)&& newPwd1.length()>=6) {
                if (CommonUtils.hasNoSpaces(newPwd2)&& newPwd2.length()>=6) {
                    if(newPwd1.equals(newPwd2)){
                        try {
                            newPwdMd5=CommonUtils.md5(newPwd1);
                            oldPwdMd5=CommonUtils.md5(oldPwd);
                            // The network is checked only after every input check, so bad input is
                            // reported even when offline.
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
    /**
     * Sends both processed passwords, upper-cased, as OldPWD and NewPWD through request3 with the
     * method name ChangePassword. The listener ignores the status code and error and uses only the
     * response text.
     */
    private void getModify(){
        try {
            JSONObject jsonData=new JSONObject();
            jsonData.put("OldPWD", oldPwdMd5.toUpperCase());
            jsonData.put("NewPWD", newPwdMd5.toUpperCase());
            String paramData=jsonData.toString();

            AsyncHttpUtils httpUtils=new AsyncHttpUtils();
            httpUtils.request3(paramData, "ChangePassword", ApiConstants.ACCOUNT_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String response, Throwable error) {
                    try {
                        // Any exception from parsing lands here and shows dataerr, such as a body
                        // that is not JSON or a missing Code or Message key. The dialog is already
                        // hidden by then, because parseResponse hides it before parsing.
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
                            // Result code 11 tells the caller the password changed. Any other Code
                            // shows the server's Message and keeps the screen open for another
                            // try.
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
        // Trimmed text, so a field of only spaces counts as empty here. Only the focused field can
        // disable submit, and the final check enables it once all three are non-empty. Example:
        // with the old field empty and focus in a filled new field, neither branch touches the
        // button, so it keeps its earlier state.
        String oldPwd = mOldpwd.getText().toString().trim();
        String newPwd1 = mNewPwd1.getText().toString().trim();
        String newPwd2 = mNewPwd2.getText().toString().trim();
        if(mOldpwd.hasFocus()){
            if(TextUtils.isEmpty(oldPwd)){
                mModify_password_btn.setEnabled(false);
                mModify_password_btn.setBackgroundResource(R.drawable.btn_round_conner_gray);
            }else{
                // Clear buttons are only ever shown here. Hiding them is left to onFocusChange and
                // the clear clicks.
                bClearoldPwd.setVisibility(View.VISIBLE);
            }
        }
        if(mNewPwd1.hasFocus()){
            if(TextUtils.isEmpty(newPwd1)){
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
       if(!oldPwd.equals("") && !newPwd1.equals("") && !newPwd2.equals("")){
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
