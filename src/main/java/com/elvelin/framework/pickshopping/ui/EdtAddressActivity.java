/*
 * Lets the user edit a saved shipping address passed in through the "AddressEntity" intent extra,
 * confirm the change with an SMS verification code, and save it through SOAP calls. onCreate reads
 * the extras, prefills the form and wires the listeners, in that order. SendCodeTask requests the
 * code, and its reply starts the 60-second countdown on the code button. SaveAddressTask copies
 * the form and the region arrays into the entity, then posts them as JSON. On code "0000" it
 * returns the entity as an OK result and finishes. The region arrays and the isDefault flag are
 * shared between the form, the picker dialog and the save task.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.widget.CityPicker;
import com.elvelin.framework.widget.UISwitchButton;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑地址
 *
 */
public class EdtAddressActivity extends SuperActivity implements View.OnClickListener {
    /**
     * The address being edited, read from the intent in getData. saveAddress overwrites its
     * fields, and on success the same object is put back in the result intent.
     */
    AddressEntity addressEntity;
    private CityPicker cityPicker;
    /**
     * Province, city and area codes at indexes 0, 1 and 2. initView seeds them from the entity,
     * the picker dialog replaces the whole array, and saveAddress sends them as
     * province/city/area.
     */
    String[] citycodes = new String[3];
    /**
     * Display names in the same index order as citycodes. Their concatenation is what the region
     * TextView shows.
     */
    String[] citystrings = new String[3];
    EditText addressee_nameEv, addressee_phoneEv, detailadressEv;
    TextView address_provinceTv;
    Button submitBtn;
    UISwitchButton mySelfSwitchButton;
    LinearLayout default_rl;
    /**
     * Holds "1" or "0". It is set in initView, kept in sync with the switch, and sent as the
     * "default" field.
     */
    String isDefault;
    /**
     * Read from the "Num" extra, defaulting to 0. A value of 1 hides the option_text action in the
     * toolbar.
     */
    int Num;
    private EditText addaddress_edit;
    private Button addcode_btn;
    /**
     * Counts down on the code button. It is started only by message 0 on this activity's handler
     * and cancelled in onDestroy.
     */
    private CodeCountDownTimer time;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edt_address_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // The custom action bar view fills the whole bar. DISPLAY_SHOW_CUSTOM makes it the only
        // thing shown, so the title and back controls come from actionbar_view.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(mActionBarView, lp);
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.option_text).setOnClickListener(this);
        findViewById(R.id.option_text).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_order_address_et);
        ((TextView) findViewById(R.id.option_text)).setText(R.string.myshop_shoppingManage_goods_del);
        // getData must run before initView, because initView dereferences addressEntity and reads
        // Num. addlistener must come after initView, because it attaches to the views found there.
        getData();
        initView();
        addlistener();
    }

    private void getData() {
        Intent intent = getIntent();
        addressEntity = (AddressEntity) intent.getSerializableExtra("AddressEntity");
        Num = intent.getIntExtra("Num", 0);
    }


    private void initView() {
        address_provinceTv = (TextView) findViewById(R.id.edt_address_activity_address_province);
        submitBtn = (Button) findViewById(R.id.edt_address_activity_addressee_submitBtn);
        addressee_nameEv = (EditText) findViewById(R.id.edt_address_activity_addressee_nameEv);
        addressee_phoneEv = (EditText) findViewById(R.id.edt_address_activity_addressee_phoneEv);
        detailadressEv = (EditText) findViewById(R.id.edt_address_activity_addressee_detailadressEv);
        default_rl = (LinearLayout) findViewById(R.id.edt_address_activity_addressee_detailadress_default_rl);
        mySelfSwitchButton = (UISwitchButton) findViewById(R.id.edt_address_activity_addressee_detailadress_MySelfSwitchButton);
        addaddress_edit = (EditText) findViewById(R.id.addaddress_editcode);
        addcode_btn = (Button) findViewById(R.id.addaddress_getcode_btn);
        addcode_btn.setOnClickListener(this);
        // Runs 60000 ms with a tick every 1000 ms. onTick divides by 1000 with truncation, so
        // 45500 ms remaining shows as "45秒".
        time = new CodeCountDownTimer(60 * 1000, 1000);


        // An address that is already the default gets a checked switch and its default_rl row
        // hidden, so it cannot be switched off here. Any other value shows the row unchecked with
        // isDefault "0".
        if ("1".equals(addressEntity.getDefault())) {
            isDefault = "1";
            default_rl.setVisibility(View.GONE);
            mySelfSwitchButton.setChecked(true);
        } else {
            isDefault = "0";
            default_rl.setVisibility(View.VISIBLE);
            mySelfSwitchButton.setChecked(false);
        }
        if (Num == 1) {
            ((TextView) findViewById(R.id.option_text)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.option_text)).setVisibility(View.VISIBLE);
        }
        String name = addressEntity.getAcceptName();
        String phone = addressEntity.getAddress();
        // Province, city and area names are joined with no separator. For example "A" + "B" + "C"
        // shows as "ABC" in the region field.
        String detailadress = addressEntity.getProvince_name() + addressEntity.getCityName() + addressEntity.getAreaName();
        if (!TextUtils.isEmpty(name) && !"".equals(name)) {
            addressee_nameEv.setText(name);
        }
        if (!TextUtils.isEmpty("") && !"".equals("")) {
            addressee_phoneEv.setText("");
        }
        if (!TextUtils.isEmpty(phone) && !"".equals(phone)) {
            detailadressEv.setText(phone);
        }
        if (!TextUtils.isEmpty(detailadress) && !"".equals(detailadress)) {
            address_provinceTv.setText(detailadress);
        }
        // Seeding from the entity means that if the picker is never opened, the save still sends
        // the address's existing region codes and names.
        citycodes[0] = addressEntity.getProvince();
        citycodes[1] = addressEntity.getCity();
        citycodes[2] = addressEntity.getArea();
        citystrings[0] = addressEntity.getProvince_name();
        citystrings[1] = addressEntity.getCityName();
        citystrings[2] = addressEntity.getAreaName();
    }

    private void addlistener() {
        // The switch is the only place isDefault changes after initView. The save task reads it
        // when it builds the request.
        mySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isDefault = "1";
                } else {
                    isDefault = "0";
                }
            }
        });
        // Checks run in a fixed order: name, phone, region, detail and verification code. The
        // first failure shows a message and returns, so SaveAddressTask starts only when every
        // check passes. Some messages go through the application handler and others through
        // showToast.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ((EditText) findViewById(R.id.edt_address_activity_addressee_nameEv)).getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showToast("收件人不能为空");
                    return;
                }else if(CommonUtils.hasNoWordCharacters(name)){
                    showToast("姓名不能包含特殊符号");
                    return;
                }
                String phone = ((EditText) findViewById(R.id.edt_address_activity_addressee_phoneEv)).getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast("手机不能为空");
                    return;
                } else if (!CommonUtils.isMobileNumber(phone)) {
                    showToast("手机号码格式不正确");
                    return;
                }

                String province = ((TextView) findViewById(R.id.edt_address_activity_address_province)).getText().toString();
                if (TextUtils.isEmpty(province)) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "所在地区不能为空").sendToTarget();
                    return;
                }else if(CommonUtils.hasNoWordCharacters(name)){
                    showToast("地址不能包含特殊符号");
                    return;
                }
                String detailadress = ((EditText) findViewById(R.id.edt_address_activity_addressee_detailadressEv)).getText().toString();
                if (TextUtils.isEmpty(detailadress)) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "详细地址不能为空").sendToTarget();
                    return;
                }else if(CommonUtils.hasNoWordCharacters(detailadress)){
                    showToast("详细地址不能包含特殊符号");
                    return;
                }
                String code = addaddress_edit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    showToast(getString(R.string.dt_shanghu_yzm));
                    return;
                }
                // saveAddress reads params 0 (name), 1 (phone) and 3 (detail). The region text at
                // index 2 is passed but not used, because the codes and names come from citycodes
                // and citystrings.
                new SaveAddressTask().execute(name, phone, province, detailadress);
            }
        });
        address_provinceTv.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {

                // A new picker view and dialog are built on every tap, so the picker starts fresh
                // and cityPicker points at the latest instance.
                View outerView = LayoutInflater.from(EdtAddressActivity.this).inflate(R.layout.citypicker_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(EdtAddressActivity.this);
                cityPicker = (CityPicker) outerView.findViewById(R.id.citypicker);
                cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
                    @Override
                    public void selected(boolean selected) {

                    }
                });
                builder.setTitle("选择城市列表");
                builder.setView(outerView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming replaces both arrays with the picker's arrays and rewrites
                        // the region text. Cancelling leaves the previous codes, names and text
                        // untouched.
                        citycodes = cityPicker.getCity_code_strings();
                        citystrings = cityPicker.getCity_strings();
                        TextView city = (TextView) findViewById(R.id.edt_address_activity_address_province);
                        city.setText(citystrings[0] + citystrings[1] + citystrings[2]);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.addaddress_getcode_btn:
                // The progress dialog shown here is hidden in showCodeResult once the request
                // returns, whether the result is null or not.
                showProgressDialog(R.string.loading);
                new SendCodeTask().execute();
                break;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, if the focused view is an EditText and the touch falls outside it, the
        // soft keyboard is hidden first. The event is then dispatched normally. Other actions go
        // to the window, falling back to onTouchEvent when the window does not consume them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns false for a null or non-EditText view. Otherwise it tests the event coordinates
     * against the view's rectangle in the window, using strict inequalities. For example, a view
     * at left=20, top=100, 200 wide and 40 tall spans x 20–220 and y 100–140; a touch at (30,150)
     * is outside, so this returns true, and a touch exactly on an edge also counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送手机验证码任务
     */

    public class SendCodeTask extends AsyncTask<String, Void, String> {
        /**
         * Stays null when building the JSON throws, so onPostExecute then receives null.
         */
        private String result = null;

        @Override
        protected String doInBackground(String... params) {
            return sendValidCode(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleCodeResponse(result);
        }

        protected String sendValidCode(String... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("addressAction", "send_validcode");
                // The client id is the "cloudId" preference, or an empty string when that
                // preference is missing.
                jsonObject.put("clientid", PreferenceHelper.getInstance().getPreferences().getString("cloudId", ""));
                String jsonString = jsonObject.toString();
                SoapService sservice = new SoapService();
                // Runs on the AsyncTask background thread. The raw reply string is returned
                // unparsed, and parsing happens in onPostExecute on the UI thread.
                result = sservice.callSoap(jsonString, ApiConstants.SEND_CODE, (ApiConstants.ADDRESS_URL));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 显示手机验证码结果
         */
        protected void handleCodeResponse(String result) {
            showCodeResult(result);
        }

        private void showCodeResult(String result) {
            hideProgressDialog();
            try {
                if (result != null) {
                    // Any non-null reply starts the countdown before it is parsed, so the button
                    // is locked whatever the Code says. A JSONException from missing keys is
                    // caught after the timer has already started.
                    handler.sendEmptyMessage(0);
                    JSONObject jsonObject = new JSONObject(result);
                    String Code = jsonObject.getString("Code");
                    String Message = jsonObject.getString("Message");
                    // "0000" is treated as success. Any other code shows the server's Message as a
                    // toast.
                    if (Code.equals("0000")) {
                        jsonObject.getString("Data");
                    } else {
                        showToast(Message);
                    }
                } else {
                    showToast(R.string.dataerr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class SaveAddressTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            return saveAddress(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSaveResponse(result);
        }

        protected String saveAddress(String... params) {
            // The entity is modified before the network check, so its in-memory fields hold the
            // edited values even when the request is never sent or fails.
            addressEntity.setAcceptName(params[0]);
            addressEntity.setMobile(params[1]);
            addressEntity.setProvince(citycodes[0]);
            addressEntity.setCity(citycodes[1]);
            addressEntity.setArea(citycodes[2]);
            addressEntity.setProvince_name(citystrings[0]);
            addressEntity.setCityName(citystrings[1]);
            addressEntity.setAreaName(citystrings[2]);
            addressEntity.setAddress(params[3]);
            try {
                // 判断是否可以联网
                boolean isHasMobile = CommonUtils.isMobileConnected();
                boolean isHasWifi = CommonUtils.isNetworkAvailable();

                // With neither connection available, a message is posted and null is returned.
                // handleSaveResponse then ignores the null apart from signalling superHandler.
                if (!isHasMobile && !isHasWifi) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦").sendToTarget();
                    return null;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("addressAction", "updateuser_address");
                // The code typed into addaddress_edit is read here, while the request is built,
                // not when submit is pressed.
                jsonObject.put("validcode", addaddress_edit.getText().toString());

                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id", addressEntity.getID());
                jsonObject1.put("accept_name", params[0]);
                // zip, telphone and country are always sent as the constant 1. The form has no
                // inputs for them.
                jsonObject1.put("zip", 1);
                jsonObject1.put("telphone", 1);
                jsonObject1.put("country", 1);
                jsonObject1.put("province", citycodes[0]);
                jsonObject1.put("city", citycodes[1]);
                jsonObject1.put("area", citycodes[2]);
                jsonObject1.put("address", params[3]);
                jsonObject1.put("mobile", params[1]);
                jsonObject1.put("default", isDefault);
                jsonObject.put("Address", jsonObject1);
                // Posted to superHandler just before the blocking SOAP call. Any exception while
                // building or sending is caught and the method returns null.
                superHandler.obtainMessage(0, "正在保存").sendToTarget();
                return new SoapService().callSoap(jsonObject.toString(), ApiConstants.UPDATE_ADDRESS, (ApiConstants.ADDRESS_URL));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleSaveResponse(String result) {
            // Message 1 goes to superHandler for every reply, including null or empty ones. Beyond
            // that, an empty result causes no further action.
            superHandler.sendEmptyMessage(1);
            if (!TextUtils.isEmpty(result)) {
                // JsonUtils.fromJson returning null is reported as a data-format error, and the
                // activity stays open.
                BaseResponse response = JsonUtils.fromJson(result, BaseResponse.class);
                if (response == null) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.data_format_error).sendToTarget();
                    return;
                }
                // On "0000" the edited entity is returned under the same "AddressEntity" key it
                // arrived with, with RESULT_OK, and the activity finishes. Otherwise the server
                // Message is shown, or the data_error string when that Message is empty.
                if (!TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                    Intent intent = new Intent();
                    intent.putExtra("AddressEntity", addressEntity);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, TextUtils.isEmpty(response.Message) ? getString(R.string.data_error) : response.Message).sendToTarget();
                }
            }
        }
    }

    /**
     * Each tick disables the code button and shows the whole seconds left. onFinish restores the
     * button's label and makes it clickable again.
     */
    class CodeCountDownTimer extends CountDownTimer {


        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            addcode_btn.setText(R.string.resgin_getcode);
            addcode_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            addcode_btn.setClickable(false);
            addcode_btn.setText(millisUntilFinished / 1000 + "秒");

        }

    }

    @Override
    public void onDestroy() {
        // Cancelling here stops pending ticks from updating addcode_btn after the activity is
        // destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    time.start();
                    break;
            }
        }
    };
}
