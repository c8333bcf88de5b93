/*
 * Lets the user set a new nickname. The current name is shown from the launching Intent's
 * "username" extra. The trimmed entry is checked locally, then sent on a background task as a
 * seller_set_nickname action to the seller endpoint of the SOAP service. modifyUserName stores the
 * name in newName before it starts UserNameTask, and the task reads it for both the request and
 * the result. On Code "0000" the screen finishes with RESULT_OK and a "SellerName" extra; the back
 * button finishes with result code 2 instead.
 */
package com.elvelin.framework.myself.activity;

import android.app.Activity;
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

public class ModifyUserNameActivity extends SuperActivity implements TextWatcher,View.OnClickListener{

    private TextView oldname;
    private EditText mNew_UserName;
    private Button mModify_btn_username;
    private Button mModify_clearname;
    /**
     * Set by modifyUserName before the task starts. The task reads it on its worker thread and
     * again when it builds the result Intent.
     */
    private String newName=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_name);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().show();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbar = this.getLayoutInflater().inflate(R.layout.actionbar_view,null);
        this.getSupportActionBar().setCustomView(actionbar, layoutParams);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView actionbar_title = (TextView) this.findViewById(R.id.actionbar_title);
        actionbar_title.setText(R.string.modifyname);
        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        initView();
        initEvent();
    }
    private void initEvent() {
        mModify_btn_username.setOnClickListener(this);
        mModify_clearname.setOnClickListener(this);
        mNew_UserName.addTextChangedListener(this);
    }
    private void initView() {
        mModify_btn_username = (Button) findViewById(R.id.modify_btn_username);
        mNew_UserName = (EditText) findViewById(R.id.mnewusername);
        mModify_clearname = (Button) findViewById(R.id.modify_clearname);
        oldname = (TextView) findViewById(R.id.oldname);
        String username = this.getIntent().getStringExtra("username");
        oldname.setText(username);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                // Result code 2 lets the caller tell a plain back press apart from the RESULT_OK
                // sent after a successful change.
                this.setResult(2);
                finish();
                break;
            case R.id.modify_btn_username:
                modifyUserName();
                break;
            case R.id.modify_clearname:
                mNew_UserName.setText("");
                mModify_clearname.setVisibility(View.INVISIBLE);
                break;
                default:
                    break;
        }
    }
    @SuppressWarnings("rawtypes")
    public class UserNameTask extends AsyncTask{
        private String result=null;
        @Override
        protected Object doInBackground(Object... params) {
            // This cast works only because modifyUserName passes a real String[]. A no-argument
            // execute would pass an Object[], and the cast would throw.
            return this.sendRequest((String[])params);
        }
        @Override
        protected void onPostExecute(Object result) {
            this.handleResponse((String)result);
        }
        protected String sendRequest(String...params){
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("sellerAction", "seller_set_nickname");
                jsonData.put("nick_name",newName);
                String paramData = jsonData.toString();
                SoapService soap=new SoapService();
                result=soap.callSoap(paramData,ApiConstants.SELLER_ACTION,ApiConstants.SERVICE_URL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        protected void handleResponse(String result){
            handleResult(result);
        }
        /**
         * Runs on the main thread. Code and Message are both read with getString before Code is
         * tested, so a reply missing either key goes to the catch and shows dataerr, even a
         * successful one. A null reply shows dataerr as well.
         */
        private void handleResult(String result){
            hideProgressDialog();
            try {
                if(result != null){
                    JSONObject json = new JSONObject(result);
                    String code=json.getString("Code");
                    String message=json.getString("Message");
                    if(code.equals("0000")){
                        // The Intent only carries the new name back to the caller through
                        // setResult. finish() then returns to whichever activity started this one.
                        Intent intent=new Intent(ModifyUserNameActivity.this,MyUserActivity.class);
                        intent.putExtra("SellerName", newName);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }else{
                        showToast(message);
                    }
                }else{
                    showToast(R.string.dataerr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(R.string.dataerr);
            }
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported: punctuation, then
     * network, then emptiness, then length. With no network, an empty entry shows networkerr
     * rather than inputname.
     */
    private void modifyUserName(){
        boolean networkAvailable = CommonUtils.isNetworkAvailable();
        newName = mNew_UserName.getText().toString().trim();
        boolean hasPunctuation = CommonUtils.isPunctuation(newName);
        if(!hasPunctuation){
            if(networkAvailable){
                if(!TextUtils.isEmpty(newName)){
                    // Length is counted in chars after trimming. A ten-letter name is sent; an
                    // eleven-letter one shows create_username.
                    if(newName.length() <= 10){
                        new UserNameTask().execute(new String[0]);
                        showProgressDialog(R.string.loading);
                    }else{
                        showToast(R.string.create_username);
                    }
                }else{
                    showToast(R.string.inputname);
                }
            }else{
                showToast(R.string.networkerr);
            }
        }else{
            showToast(R.string.usernametoast);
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
        // Uses the raw, untrimmed text. A field holding only spaces enables the button, yet
        // modifyUserName trims that text and reports it as empty.
        if(TextUtils.isEmpty(mNew_UserName.getText().toString())){
            mModify_clearname.setVisibility(View.INVISIBLE);
            mModify_btn_username.setBackgroundResource(R.drawable.btn_round_conner_gray);
            mModify_btn_username.setEnabled(false);
        }else{
            mModify_clearname.setVisibility(View.VISIBLE);
            mModify_btn_username.setBackgroundResource(R.drawable.btn_round_conner_orange);
            mModify_btn_username.setEnabled(true);
        }
    }
}
