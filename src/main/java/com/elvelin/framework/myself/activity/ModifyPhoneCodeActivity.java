/*
 * Second step of changing the account's mobile number. It requests a verification code for the new
 * number, takes a six-digit code from the user, and submits the old number, new number, code and
 * password to the server. onCreate builds a 60-second CodeCountDownTimer and immediately fires
 * GetCodeTask. When that task finishes, handler message 0 starts the countdown, which keeps the
 * get-code button unclickable until it ends. The finish button runs modifyMobile, which starts
 * ModifyMobileTask; on success that task wipes the stored login data, stops the notification
 * services and restarts the app.
 */
package com.elvelin.framework.myself.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.elvelin.framework.service.AlarmNotificationService;
import com.elvelin.framework.service.FlickNotificationService;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapService;
import com.elvelin.vip.ActivityStackManager;
import com.elvelin.vip.AccountCleaner;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;
import com.elvelin.vip.wxapi.WXEntryActivity;
import com.farsunset.cim.client.android.e;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  修改手机号之验证码
 */
public class ModifyPhoneCodeActivity extends SuperActivity implements TextWatcher,View.OnClickListener {

   private  Button mGetmobcode;//获取验证码按钮
   private  EditText mNew_phoneCode;//验证码输入框
   private  Button mModify_btn_mobile;//完成按钮
   private  Button mModify_clearcode;//清除按钮
   private   TextView mOld_phone;//旧手机号
   /**
    * Set by modifyMobile on the main thread just before ModifyMobileTask starts, and read by that
    * task's background request.
    */
   private   String  getCode; //验证码


     //获取页面值
    private  String  getOldPhone = null;
    /**
     * Both numbers come from the extras ModifyPhoneActivity puts under "OldPhone" and "NewPhone".
     * The code is requested for the new number, while the change request sends the old one as
     * "mobile".
     */
    private  String  getNewPhone = null;
   //倒计时
     private  CodeCountDownTimer   time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifycode_phone);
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
        // Built before the first code request because the handler that reacts to GetCodeTask calls
        // time.start(). With 60 * 1000 ms in 1000 ms steps, the label counts down about sixty
        // times.
        time = new CodeCountDownTimer(60 * 1000, 1000);
        oldGetCode(); //调用获取验证码
    }

    @Override
    public void onDestroy() {
        if (time != null) {
            time.cancel();
        }
        // Removes any pending message 0 so the countdown cannot be started after the activity is
        // gone; the timer itself is cancelled just above.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private  void initEvent(){
        //获取验证码
        mGetmobcode.setOnClickListener(this);
        //完成按钮
        mModify_btn_mobile.setOnClickListener(this);
        //清除文字按钮
        mModify_clearcode.setOnClickListener(this);
        //判断文本框是否有输入
        mNew_phoneCode.addTextChangedListener(this);
    }


    private void initView() {
        getOldPhone = getIntent().getStringExtra("OldPhone");//旧手机号
        getNewPhone = getIntent().getStringExtra("NewPhone");//新手机号
        //手机验证码文本框
        mNew_phoneCode = (EditText) findViewById(R.id.mnewpcode);
        //完成按钮
        mModify_btn_mobile = (Button) findViewById(R.id.modify_btn_mobile);
        //获取验证码
        mGetmobcode = (Button) findViewById(R.id.getmobcode);
        //清除按钮
        mModify_clearcode = (Button) findViewById(R.id.modify_clearcode);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.getmobcode:
                oldGetCode(); //获取验证码
                break;
            case R.id.modify_clearcode:
                mNew_phoneCode.setText(""); //清除文字
                break;
            //提交信息完成操作
            case R.id.modify_btn_mobile:
                modifyMobile();
                break;
        }
    }

    //更改手机号
    private void  modifyMobile(){

        //如果网络可用..
       boolean getNetwork = CommonUtils.isNetworkAvailable();
         if (getNetwork){
             getCode = mNew_phoneCode.getText().toString().trim();
             // Only a code that passes this six-digit check is sent. Anything else, including a
             // field that is empty after trimming, shows the code toast and makes no request.
             boolean getCodeL = CommonUtils.isDigitsOfLength(getCode,6);//验证码是否是6位
               if (getCodeL){
                   //修改手机号
                   ModifyMobileTask mTask = new ModifyMobileTask();
                   // The task reads the getCode assigned above, so that assignment must stay
                   // before execute.
                   mTask.execute(new String[0]);
                   showProgressDialog(R.string.loading);
               }else {
                   showToast(R.string.codetoast);//请输入正确的验证码
               }

         }else {
             showToast(R.string.networkerr);//网络不可...
         }
    }

   //获取验证码按钮
   private void  oldGetCode(){

      boolean getNetwork = CommonUtils.isNetworkAvailable();
       // Each call requests a fresh code for the new number. The countdown started after each
       // response keeps the button unclickable until onFinish.
       if (getNetwork){

           GetCodeTask mTask = new GetCodeTask();
           mTask.execute(new String[0]);
           showProgressDialog(R.string.loading);
       }else{
           showToast(R.string.networkerr);//网络不可..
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
        // Empty input hides the clear button and disables finish, so modifyMobile runs only when
        // some text is present. Its length and digits are checked there.
        if (TextUtils.isEmpty(mNew_phoneCode.getText().toString())) {
            mModify_clearcode.setVisibility(View.INVISIBLE);
            mModify_btn_mobile.setEnabled(false);
            mModify_btn_mobile.setBackgroundResource(R.drawable.btn_round_conner_gray);
        } else {
            mModify_clearcode.setVisibility(View.VISIBLE);
            mModify_btn_mobile.setEnabled(true);
            mModify_btn_mobile.setBackgroundResource(R.drawable.btn_round_conner_orange);
        }
    }




    //倒计时获取验证码
   class CodeCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture
         *            The number of millis in the future from the call to
         *            {@link #start()} until the countdown is done and
         *            {@link #onFinish()} is called.
         * @param countDownInterval
         *            The interval along the way to receive
         *            {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the button label and makes it clickable again, which allows another code
            // request.
            mGetmobcode.setText(R.string.resgin_getcode);
            mGetmobcode.setClickable(true);
       }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetmobcode.setClickable(false);
            // Integer division truncates, so 45300 ms left shows "45秒". Clickable is set false
            // again on every tick.
            mGetmobcode.setText(millisUntilFinished / 1000 + "秒");

        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there
     * and may touch views. Only what == 0 does anything.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0://获取验证码
                    time.start();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Same raw AsyncTask pattern as CheckMobileTask: the String[] cast holds because modifyMobile
     * passes new String[0], and the parameters are ignored.
     */
    public class ModifyMobileTask extends AsyncTask {
        private String result = null;

        @Override
        protected Object doInBackground(Object... params) {
            return requestModify((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        protected String requestModify(String... param) {
            //获取页面传过来的密码值
            Intent intent = getIntent();
            // The password comes from ModifyPhoneActivity's "loginPwd" extra and is sent in one
            // request with the old number, the code and the new number.
            String loginPwd = intent.getStringExtra("loginPwd");

            try {
                //soap预留的所有提交参数都放在这里

                JSONObject json = new JSONObject();
                json.put("sellerAction", "seller_change_mobile");
                json.put("mobile", getOldPhone);//原手机号
                json.put("checkcode", getCode);//验证码..
                json.put("new_mobile", getNewPhone);//新手机号..
                json.put("pwd", loginPwd);//密码

                String jsonStr = json.toString();
                //提交并获取结果
                result = new SoapService().callSoap(jsonStr, ApiConstants.METHOD_SELLER, ApiConstants.NAMESPACE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onResult(String result) {
            handleResponse(result);
        }

        private void handleResponse(String result) {
            hideProgressDialog();
            try {

                // A null result shows data_error. A response that is not valid JSON, or lacks Code
                // or Message, is only logged, so the user sees nothing once the dialog is hidden.
                if (result == null) {
                    showToast(R.string.data_error);
                } else {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("Code"); //获取代码
                    String message = obj.getString("Message");//验证错误信息


                    // On "0000" the local session is torn down: the stored token is cleared,
                    // mAccessToken is replaced with a new object, both notification services are
                    // stopped, the login preferences are blanked with OrganID set to 0, and
                    // restartApp runs last, after all of these.
                    if (code.equals("0000")) {
                        showToast("手机号修改" + message);
                        e.a(ModifyPhoneCodeActivity.this);

                        if(WXEntryActivity.ready(getApplicationContext())) {
                            MaisidiApplication.getInstance().mTencent.logout(getApplicationContext());
                        }
                        AccountCleaner.clearToken(getApplicationContext());
                        MaisidiApplication.getInstance().mAccessToken = new com.sina.weibo.sdk.auth.b();

                        stopService(new Intent(ModifyPhoneCodeActivity.this, AlarmNotificationService.class));//停止消息服务
                        stopService(new Intent(ModifyPhoneCodeActivity.this, FlickNotificationService.class));//停止消息服务
                        PreferenceHelper.getInstance().put("userid","");//用户id
                        PreferenceHelper.getInstance().put("euserName","");//用户名称
                        PreferenceHelper.getInstance().put("euserId","");//用户账号
                        PreferenceHelper.getInstance().put("openid", "");
                        PreferenceHelper.getInstance().put("unionid", "");
                        PreferenceHelper.getInstance().put("epwd","");//用户密码
                        PreferenceHelper.getInstance().put("OrganID", 0);//组织ID

                        ActivityStackManager.getInstance().restartApp((Context) ModifyPhoneCodeActivity.this);
                    } else {
                        // Any other code shows the server's Message text as it stands.
                        showToast(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

 //获取验证码任务类
 public class GetCodeTask extends AsyncTask {
     private String result = null;
     @Override
     protected Object doInBackground(Object... params) {
         return requestCode((String[]) params);
     }
     @Override
     protected void onPostExecute(Object result) {
         onResult((String) result);
     }
     protected String requestCode(String... param) {
         try {
             //soap预留的所有提交参数都放在这里

             JSONObject json = new JSONObject();
             json.put("sellerAction", "getcode_seller_change_mobile");
             json.put("mobile",getNewPhone);//新手机号
             // The value sent under the key "OrganID" is the stored "euserId" preference string,
             // or null if it was never stored.
             json.put("OrganID", PreferenceHelper.getInstance().getPreferences().getString("euserId",null));
             //组织ID
             String jsonStr = json.toString();
             //提交并获取结果
             result = new SoapService().callSoap(jsonStr, ApiConstants.METHOD_SELLER, ApiConstants.NAMESPACE);
         } catch (JSONException e) {
             e.printStackTrace();
         }
        return result;
     }
     protected void onResult(String result) {
         handleResponse(result);
     }

     private void handleResponse(String result) {
          hideProgressDialog();
         // Sent before the result is checked, so the countdown starts after every finished
         // request, whether it succeeded, failed or returned null.
         handler.sendEmptyMessage(0);

        try {

            if (result != null) {

                JSONObject obj = new JSONObject(result);
                String code = obj.getString("Code"); //获取代码
                String message = obj.getString("Message");//验证错误信息
                //获取验证码失败时提示
                if (!code.equals("0000")) {
                    showToast(message);
                }


            } else {
                showToast(R.string.data_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
 }


}
