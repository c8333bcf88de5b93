/*
 * Collects a new delivery address and submits it to a SOAP service: recipient name, mobile number,
 * a region picked in a dialog, a detail address, a default flag and an SMS verification code.
 * Tapping the get-code button shows a progress dialog and runs SendCodeTask. A non-null reply
 * posts message 0 to the local handler, which starts the 60-second countdown that locks the
 * button. The submit button checks the fields in order, then runs SubmitAddressTask. That task
 * builds JSON from the fields, the citycodes/citystrings arrays filled by the picker and the
 * isDefault flag. On a success reply the built AddressEntity is returned with RESULT_OK and the
 * activity finishes.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.http.response.IntegerResponse;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.widget.CityPicker;
import com.elvelin.framework.widget.UISwitchButton;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The picker arrays, isDefault and the code field are read inside SubmitAddressTask's background
 * work, so the request uses whatever values they hold when the task runs.
 */
public class EdtAddAddressActivity extends SuperActivity implements View.OnClickListener{
	//构建收货地址模型
	TextView address_provinceTv;//所在地区
	EditText addressee_nameEv;
	EditText addressee_phoneEv;
	EditText detailadressEv;
	Button submitBtn;//提交
	UISwitchButton mySelfSwitchButton;//默认开关
	//添加地址验证
	private EditText addaddress_edit;//输入验证码
	private Button addcode_btn;//获取短信验证码
	private ResendCountDownTimer time;//验证码倒计时
	private CityPicker cityPicker;
	/**
	 * Index 0 is the province, 1 the city and 2 the area, as submitAddress reads them; both arrays
	 * hold three nulls until the picker dialog's confirm button replaces them.
	 */
	String[] citycodes = new String[3];
	String[] citystrings = new String[3];
	//default 字段取值（0表示否，1表示是）
	String isDefault="0";
	
	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edt_address_activity);
		Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
    	setSupportActionBar(toolbar);
    	getSupportActionBar().show();
    	
    	// The custom view fills the action bar and DISPLAY_SHOW_CUSTOM shows it in place of the
    	// default title; its back view is routed to this activity's onClick.
    	ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(   
	            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
    	View actionbar_view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
    	getSupportActionBar().setCustomView(actionbar_view, layoutParams);
    	getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	findViewById(R.id.actionbar_back).setOnClickListener(this);
    	((TextView)findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_order_new_user_address);
    	
		// initView must run first, because addlistener attaches listeners to the views it looks
		// up.
		initView();//初始化控件
		addlistener();
	}
	private void initView(){
		//初始化控件
		address_provinceTv = (TextView) findViewById(R.id.edt_address_activity_address_province);
		submitBtn = (Button) findViewById(R.id.edt_address_activity_addressee_submitBtn);
		addressee_nameEv = (EditText) findViewById(R.id.edt_address_activity_addressee_nameEv);
		addressee_phoneEv = (EditText) findViewById(R.id.edt_address_activity_addressee_phoneEv);
		detailadressEv = (EditText) findViewById(R.id.edt_address_activity_addressee_detailadressEv);
		addaddress_edit = (EditText)findViewById(R.id.addaddress_editcode);
		addcode_btn = (Button)findViewById(R.id.addaddress_getcode_btn);
		addcode_btn.setOnClickListener(this);
    	// Ticks once a second for 60 s; it is created here but only started by the handler after a
    	// code request returns.
    	time = new ResendCountDownTimer(60*1000,1000);//60秒倒计时
    	mySelfSwitchButton = (UISwitchButton) findViewById(R.id.edt_address_activity_addressee_detailadress_MySelfSwitchButton);
    	// Starts unchecked so the switch agrees with isDefault's initial "0".
    	mySelfSwitchButton.setChecked(false);
	}
	private void addlistener(){
		//默认开关监听事件
		mySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isDefault="1";
				}else {
					isDefault="0";
				}
			}
		});
		//提交
		submitBtn.setOnClickListener(new View.OnClickListener() {
			// Checks stop at the first failure, so one message shows per tap. Order: name, mobile,
			// region, detail address, then code. The four strings become params 0–3 of
			// SubmitAddressTask, which takes the region from the picker arrays rather than from
			// params[2].
			@Override
			public void onClick(View v) {
				//收货人
				String name=((EditText)findViewById(R.id.edt_address_activity_addressee_nameEv)).getText().toString();
				if(TextUtils.isEmpty(name)){
					// Empty-field errors go through the application-wide handler as what 0 with
					// the text as obj; the special-character checks call showToast directly.
					MaisidiApplication.getInstance().handler.obtainMessage(0, "收件人不能为空").sendToTarget();
					return;
				}
				if(CommonUtils.hasNoWordCharacters(name)){
					showToast("姓名不能包含特殊符号");
					return;
				}
				//手机号
				String phone=((EditText)findViewById(R.id.edt_address_activity_addressee_phoneEv)).getText().toString();
				if(TextUtils.isEmpty(phone)){
					MaisidiApplication.getInstance().handler.obtainMessage(0, "手机不能为空").sendToTarget();
					return;
				}
				//手机号验证
				if(!CommonUtils.isMobileNumber(phone)){
					MaisidiApplication.getInstance().handler.obtainMessage(0, "手机号码格式不正确").sendToTarget();
					return;
				}
				//收件地址
				String area = ((TextView)findViewById(R.id.edt_address_activity_address_province)).getText().toString();
				if(TextUtils.isEmpty(area)){
					MaisidiApplication.getInstance().handler.obtainMessage(0, "所在地区不能为空").sendToTarget();
					return;
				}
				if(CommonUtils.hasNoWordCharacters(area)){
					showToast("姓名不能包含特殊符号");
					return;
				}
				//详细地址
				String detailAddress=((EditText)findViewById(R.id.edt_address_activity_addressee_detailadressEv)).getText().toString();
				if(TextUtils.isEmpty(detailAddress)){
					MaisidiApplication.getInstance().handler.obtainMessage(0, "详细地址不能为空").sendToTarget();
					return;
				}
				if(CommonUtils.hasNoWordCharacters(detailAddress)){
					showToast("姓名不能包含特殊符号");
					return;
				}
				//验证是否填写验证码
				if(TextUtils.isEmpty(addaddress_edit.getText().toString())){
					showToast(getString(R.string.dt_shanghu_yzm));
					return;
				}
				new SubmitAddressTask().execute(name,phone,area,detailAddress);
			}
		});
		address_provinceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("InflateParams")
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(EdtAddAddressActivity.this);
			    final View textEntryView = factory.inflate(R.layout.citypicker_dialog, null);
			    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EdtAddAddressActivity.this);
			    cityPicker = (CityPicker) textEntryView.findViewById(R.id.citypicker);
			    cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
				
					@Override
					public void selected(boolean selected) {
					}
			    });
			    dialogBuilder.setTitle("选择城市列表");    
			    dialogBuilder.setView(textEntryView);
			    dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    	   
					@Override
					public void onClick(DialogInterface dialog, int which) {
						citycodes = cityPicker.getCity_code_strings();
						citystrings = cityPicker.getCity_strings();
						// The label is the three names joined with no separator, province then
						// city then area.
						address_provinceTv.setText(citystrings[0]+citystrings[1]+citystrings[2]);
					}
			    });
			    dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    	   
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
			    });
			    dialogBuilder.show();// 显示对话框  
			}
		});
	}




	@Override
	public void onClick(View v) {
		// Back finishes without setting a result; the get-code branch opens a progress dialog that
		// SendCodeTask's handleResponse hides.
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.addaddress_getcode_btn:
			showProgressDialog(R.string.loading);
			new SendCodeTask().execute();
			break;
		default:
			break;
		}
	}
	/**倒计时*/
	class ResendCountDownTimer extends CountDownTimer {  
		
		public ResendCountDownTimer(long millisInFuture, long countDownInterval) {  
			super(millisInFuture, countDownInterval);  
		}  
		
		@Override  
		public void onFinish() {  
			// Restores the label and makes the button clickable again once the 60 s run out.
			addcode_btn.setText(R.string.resgin_getcode); 
			addcode_btn.setClickable(true);
		}  
		
		@Override  
		public void onTick(long millisUntilFinished) {  
			// Integer division shows whole seconds left, e.g. 59400 ms gives "59秒"; the button
			// stays unclickable while ticking.
			addcode_btn.setClickable(false);
			addcode_btn.setText((millisUntilFinished / 1000) + "秒");  
		}  
	}  
	/**发送短信验证码*/
	public class SendCodeTask extends AsyncTask<String,String,String>{
		private String result = null; 
		@Override
		protected String doInBackground(String... params) {
			return requestCode(params);  
		}
		@Override
		protected void onPostExecute(final String result) {  
			handleResult(result);  
		}
		/**
		 * Sends the action "send_validcode" with the client id stored under "cloudId", or an empty
		 * string if none is stored.
		 */
		protected String requestCode(String... params){
			try {
			JSONObject paramObject = new JSONObject();
			paramObject.put("addressAction", "send_validcode");
			paramObject.put("clientid",PreferenceHelper.getInstance().getPreferences().getString("cloudId", ""));
			String param = paramObject.toString();
			SoapService service = new SoapService();
			// On JSONException this assignment is skipped, result stays null, and handleResponse
			// shows dataerr.
			result = service.callSoap(param,
					ApiConstants.ADDRESS_SERVICE,
					ApiConstants.SERVICE_NAMESPACE);
			} catch (JSONException e) {
				e.printStackTrace();  
			}  
			return result; 
		}
		protected void handleResult(String result) {  
			handleResponse(result);  
		} 
		private void handleResponse(String result) {
			// Hides the progress dialog first, on every path.
			hideProgressDialog(); 
			try {
				if (result != null) {  
					// Posted for any non-null reply, before the JSON is parsed or Code is checked,
					// so the countdown starts whatever Code the server returns.
					handler.sendEmptyMessage(0);  
					JSONObject jsonResult = new JSONObject(result);  
					// getString throws JSONException if Code or Message is missing; the catch only
					// logs it.
					String code = jsonResult.getString("Code");  
			        String message = jsonResult.getString("Message");  
			        // Only "0000" takes the success branch; any other code shows the server's
			        // Message.
			        if (code.equals("0000")) {  
			        	jsonResult.getString("Data");  
					} else {
						showToast(message);
		      		}  
				} else {  
					showToast(R.string.dataerr);
				} 
			} catch (JSONException e) {  
				e.printStackTrace();  
			}  
		}
	}
	/**
	 * Created during construction on the UI thread, so it runs there; message 0 uses time, which
	 * initView assigns, so it must arrive after onCreate.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {  
			switch (msg.what) {  
			case 0:  
				time.start();  
				break;  
			default:  
				break;  
			}  
		}  
	}; 
	/**提交收货地址*/
	public class SubmitAddressTask extends AsyncTask<String,Void,String>{

		/**
		 * Filled in the background and read in handleResponse to return it to the caller on
		 * success.
		 */
		private AddressEntity address;
		@Override
		protected String doInBackground(String... params) {

			return submitAddress(params);
		}
		
		@Override
		protected void onPostExecute(final String res) {
			handleResponse(res);
		}
		protected String submitAddress(String... params){
			String data = null;
			// The entity takes name, mobile and detail from params 0, 1 and 3 and the region from
			// the picker arrays; its ID is set only after a success reply.
			address=new AddressEntity();
			address.setAcceptName(params[0]);
			address.setMobile(params[1]);
			address.setProvince(citycodes[0]);
			address.setCity(citycodes[1]);
			address.setArea(citycodes[2]);
			address.setProvince_name(citystrings[0]);
			address.setCityName(citystrings[1]);
			address.setAreaName(citystrings[2]);
			address.setAddress(params[3]);
			try {
				boolean mobileConnected = CommonUtils.isMobileConnected();
				boolean networkAvailable = CommonUtils.isNetworkAvailable();
				// With neither mobile nor other network available it warns and returns null, so
				// handleResponse only sends superHandler message 1.
				if(!mobileConnected&&!networkAvailable){//检测是否有网络
					MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦").sendToTarget();
					return data;
				}
				JSONObject paramObject = new JSONObject();
				paramObject.put("addressAction", "adduser_address");
				paramObject.put("validcode",addaddress_edit.getText().toString());
				JSONObject addressJson = new JSONObject();
				
				//收货人
				addressJson.put("accept_name", params[0]);
				// zip, telphone and country are sent as the constant 1, not taken from input.
				addressJson.put("zip", 1);
				addressJson.put("telphone", 1);
				addressJson.put("country", 1);
				addressJson.put("province", citycodes[0]);//省代码
				addressJson.put("city", citycodes[1]);//城市代码
				addressJson.put("area", citycodes[2]);//區域代碼
				addressJson.put("address", params[3]);//詳細地址
				addressJson.put("mobile", params[1]);//电话号码
				addressJson.put("default",isDefault);//0表示否，1表示是
				paramObject.put("Address", addressJson);
				String param = paramObject.toString();
				// superHandler message 0 with text is posted before the call; handleResponse
				// always posts message 1 first.
				superHandler.obtainMessage(0, "正在保存").sendToTarget();
				SoapService service = new SoapService();
				data = service.callSoap(param,
						ApiConstants.ADD_ADDRESS_METHOD,
						ApiConstants.SERVICE_NAMESPACE);
			} catch (Exception e) {
				e.printStackTrace();
				MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.data_error).sendToTarget();
			}
			return data;
		
		}
		protected void handleResponse(String res) {
			superHandler.sendEmptyMessage(1);
			// An empty or null reply ends here with no message beyond superHandler message 1.
			if(!TextUtils.isEmpty(res)){  
				// A null result from JsonUtils.fromJson means the reply could not be mapped and is
				// reported as data_format_error.
				IntegerResponse result = JsonUtils.fromJson(res, IntegerResponse.class);  
				if(result==null){
					MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.data_format_error).sendToTarget();
					return;
				}
				if(!TextUtils.isEmpty(result.Code)&&result.Code.equals("0000")) {
					// On "0000" the returned Data becomes the new address ID; the result Intent
					// carries the entity under "AddressEntity" and position 0.
					address.setID(String.valueOf(result.Data));
					Intent intent=new Intent();
					intent.putExtra("AddressEntity", address);
					intent.putExtra("position", 0);
					EdtAddAddressActivity.this.setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					// Falls back to data_error when the server sends no Message.
					String message=TextUtils.isEmpty(result.Message)?getString(R.string.data_error):result.Message;
					MaisidiApplication.getInstance().handler.obtainMessage(0, message).sendToTarget();
				} 
			} 
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further ticks from touching the button after the activity is destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
}
