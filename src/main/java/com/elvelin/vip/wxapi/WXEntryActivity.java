/*
 * Drives a login screen that accepts a phone number and password and also offers WeChat, QQ and
 * Weibo sign-in. For the phone path, onClick saves the typed account to history and calls
 * UserLogin, which checks the network and today's login count. getLogin then posts the account and
 * an uppercase MD5 password, and its callback stores the session in PreferenceHelper and opens
 * either the organization picker or the main tabs. Each third-party path fetches a user profile
 * into an entity field, then runs an AsyncTask that sends the openid and a device key over SOAP;
 * code "0000" logs in, while the unbound-account message opens registration with that entity.
 * Fields such as loginphone, mdpassword, QQOpenId and the three entities are written by one
 * callback and read by a later task, so they must be set before that task starts. The text and
 * focus listeners keep the clear buttons, the history dropdown and the login button's enabled
 * state in step with the inputs.
 */
package com.elvelin.vip.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.activity.InitPswActivity;
import com.elvelin.framework.activity.TabTransitionActivity;
import com.elvelin.framework.activity.response.SelectLoginResponse;
import com.elvelin.framework.adapter.HistoryRecordAdapter;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.db.RecordDao;
import com.elvelin.framework.db.columns.RecordEntity;
import com.elvelin.framework.entry.ClientOrgans;
import com.elvelin.framework.entry.EmptyEntry;
import com.elvelin.framework.entry.QQUserEntity;
import com.elvelin.framework.entry.SinaUserEntity;
import com.elvelin.framework.entry.WeiXinUserEntity;
import com.elvelin.framework.http.JsonStringRequest;
import com.elvelin.framework.login.LoginRecordManager;
import com.elvelin.framework.util.AppVersionUtils;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.DialogUtil;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.util.UriPathUtils;
import com.elvelin.framework.util.XmlStringUtils;
import com.elvelin.framework.welcome.AutoLoginActivity;
import com.elvelin.framework.welcome.ModifyPasswordActivity;
import com.elvelin.framework.welcome.ResginActivity;
import com.elvelin.framework.welcome.ResginAgreementActivity;
import com.elvelin.framework.welcome.SelectLoginActivity;
import com.elvelin.vip.AccountCleaner;
import com.elvelin.vip.ActivityStackManager;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TextWatcher, click listener and focus listener. onClick therefore tells
 * the registered views apart by id, and afterTextChanged tells the three EditTexts apart by which
 * one has focus.
 */
public class WXEntryActivity extends SuperActivity implements TextWatcher,
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Request code for InitPswActivity. onActivityResult retries getLogin only when this code
	 * comes back with RESULT_OK.
	 */
	private static final int REQ_CODE_INIT_PSW = 123;
	private String tag = this.getClass().getName();

	public Vibrator mVibrator;
	/**
	 * Set by UserLogin and read by getLogin and its parseLogin callback. onActivityResult also
	 * reloads it from the "Account_Login" preference after the first-login password change.
	 */
	private String loginphone = null;
	/**
	 * Uppercase or lowercase MD5 hex of the trimmed password, set by UserLogin. After a password
	 * reset it is reloaded from the already uppercased "epwd" preference.
	 */
	private String mdpassword = null;
	EditText mLogin_phone;
	private EditText mLogin_password;
	private EditText mLogin_code; // 短信验证码
	private Button mBtn_login;
	private Button mLogin_rsgin;// 注册
	private Button mLogin_get_code;// 获取短信验证码
	private Button mClearPhone;
	private Button mClearpwd;
	private Button mLogin_clearcode;// 清除短信输入
	private LinearLayout mLinearLayout4;
	private ListView recordListView;// 查询历史记录
	private Button mIsPwdBut;// 显示密码
	private ImageView GetImgCode;
	private String Random;
	private Button mLoginModify_password;// 忘记密码
	private LinearLayout mWelWeiXin;// 微信
	private LinearLayout mWelQQ;// QQ
	private LinearLayout mWelWeoBo;// 微博
	/**
	 * Both up_sell_id and taskid are filled by parseXml from the <id> and <taskid> tags of
	 * R.xml.config.
	 */
	private String up_sell_id;
	private String taskid;

	/**
	 * CheckAccess_token reads getAccess_token, getrefreshtoken and getopenid to build the WeChat
	 * userinfo and refresh_token URLs.
	 */
	private String getAccess_token;
	private Button mHistoryRecordBut;
	private String getrefreshtoken;
	private String getopenid;
	@SuppressWarnings("unused")
	private String timeZone;
	/**
	 * Holds the phone text last saved on login or last sent to RecordQueryTask.
	 */
	private String keyword;
	HistoryRecordAdapter hRecordAdapter;
	private Activity activity;
	/**
	 * Assigned in initOpenidAndToken, then reused as the openid of qqUserEntity, in the
	 * QQLoginTask payload and for several saveLoginInfo arguments.
	 */
	private String QQOpenId;
	/**
	 * Static, so it is shared across instances. onClickLogin and BaseUiListener.onCancel both
	 * reset it to false.
	 */
	private static boolean isServerSideLogin = false;
	/**
	 * Created in initView. It is handed to mTencent.login and to Tencent.handleResultData in
	 * onActivityResult.
	 */
	private IUiListener loginListener;
	QQUserEntity qqUserEntity;
	SinaUserEntity sinaUserEntity;
	/**
	 * One-shot flag. When true, the next phone text change in afterTextChanged only closes the
	 * history list instead of running a new query. The history item click sets it just before
	 * setText for that reason.
	 */
	boolean isRecord = true;
	/**
	 * True while the password is masked; the ispwdbut click flips it.
	 */
	private boolean isPwd = true;
	EmptyEntry userIdEntity = new EmptyEntry();

	/**
	 * Built by GetUserAccess_token. It is read by WeixinLoginTask on a background thread and
	 * passed to ResginActivity when the account is unbound.
	 */
	WeiXinUserEntity wXinUserEntity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStatusBarTrans(false);
		setContentView(R.layout.activity_mobile_phone_login);

		// Makes the toolbar the action bar and replaces its contents with actionbar_view at full
		// width. DISPLAY_SHOW_CUSTOM on its own leaves only the custom view shown.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customNav = getLayoutInflater().inflate(
				R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(customNav, lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		customNav.setBackgroundResource(R.drawable.index_color);
		((TextView) this.findViewById(R.id.actionbar_title))
				.setText(R.string.login);

		// The back arrow is hidden because this screen's back press exits the app rather than
		// navigating back.
		findViewById(R.id.actionbar_back).setVisibility(View.GONE);

		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				VIBRATOR_SERVICE);

		// initView must run first, because initEvent and TextChanged register listeners on the
		// views it looks up. Text that initView puts in the phone field is set before the watchers
		// exist, so it does not open the history list.
		initView();
		initEvent();
		TextChanged();

		// Loads up_sell_id and taskid from the config XML before any login can start.
		parseXml();
		// Any non-empty intent action hands control to AutoLoginActivity, and this screen
		// finishes.
		if (!TextUtils.isEmpty(getIntent().getAction())) {
			this.autoLogin();// 自动登录
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// On relaunch, the class name is passed to ActivityStackManager.finishAllExcept so that
		// the activities opened above this login screen are closed.
		ActivityStackManager.getInstance().finishAllExcept(this.getClass().getName());
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never just finishes this activity; exitApp is requested
		// instead.
		ActivityStackManager.getInstance().exitApp();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every button, plus linearLayout4, routes to the one onClick. The three input fields share
	 * onFocusChange. linearLayout4 has no case in onClick, so its clicks fall to default.
	 */
	private void initEvent() {
		mWelWeiXin.setOnClickListener(this);
		mWelQQ.setOnClickListener(this);
		mWelWeoBo.setOnClickListener(this);
		mClearPhone.setOnClickListener(this);
		mHistoryRecordBut.setOnClickListener(this);

		mLoginModify_password.setOnClickListener(this);// 忘记密码事件
		mLogin_rsgin.setOnClickListener(this);
		mBtn_login.setOnClickListener(this);
		mClearpwd.setOnClickListener(this);
		mIsPwdBut.setOnClickListener(this);
		mLogin_clearcode.setOnClickListener(this);
		mLogin_get_code.setOnClickListener(this);

		mLogin_phone.setOnFocusChangeListener(this);
		mLogin_password.setOnFocusChangeListener(this);
		mLogin_code.setOnFocusChangeListener(this);
		mLinearLayout4.setOnClickListener(this);
	}

	/**
	 * 输入框内容改变监听器
	 */
	private void TextChanged() {
		// All three fields share afterTextChanged, which works out the source field from focus
		// because the callback does not pass the view.
		mLogin_phone.addTextChangedListener(this);
		mLogin_password.addTextChangedListener(this);
		mLogin_code.addTextChangedListener(this);
	}

	/**
	 * 初始化布局控件
	 */
	private void initView() {
		// The "phone" extra is applied after the saved "Account_Login" value, so it wins when both
		// are present.
		Intent intent = getIntent();
		String phone = intent.getStringExtra("phone");
		mWelWeiXin = (LinearLayout) findViewById(R.id.wel_weixin);
		mWelQQ = (LinearLayout) findViewById(R.id.wel_qq);
		mWelWeoBo = (LinearLayout) findViewById(R.id.wel_weibo);
		mLinearLayout4 = (LinearLayout) findViewById(R.id.linearLayout4);
		mLogin_phone = (EditText) findViewById(R.id.login_phone);
		mLogin_password = (EditText) findViewById(R.id.login_password);
		mLogin_rsgin = (Button) findViewById(R.id.login_rsgin);
		mLoginModify_password = (Button) findViewById(R.id.loginModify_password);
		mBtn_login = (Button) findViewById(R.id.btn_login);
		mClearPhone = (Button) findViewById(R.id.clearphone);
		mClearpwd = (Button) findViewById(R.id.clearpwd);
		mHistoryRecordBut = (Button) findViewById(R.id.historyrecord);
		mIsPwdBut = (Button) findViewById(R.id.ispwdbut);
		mIsPwdBut = (Button) findViewById(R.id.ispwdbut);
		mLogin_clearcode = (Button) findViewById(R.id.login_clearcode);
		mLogin_get_code = (Button) findViewById(R.id.Login_get_code);
		mLogin_code = (EditText) findViewById(R.id.login_code);
		GetImgCode = (ImageView) findViewById(R.id.GetImgCode);

		timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		// "Account_Login" is written by parseLogin on success and in the first-login branch, so
		// the last account used is prefilled.
		if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getPreferences()
				.getString("Account_Login", ""))) {
			mLogin_phone.setText(PreferenceHelper.getInstance()
					.getPreferences().getString("Account_Login", ""));
			
		}

		recordListView = (ListView) findViewById(R.id.recordlist);
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click whose position equals the record count, one past the last record, acts
				// as "clear history". It empties the adapter at once and deletes the stored rows
				// on a background thread through ClearRecordTask. Any lower position picks that
				// record.
				if (position == hRecordAdapter.getList().size()) {
					hRecordAdapter.getList().clear();
					hRecordAdapter.notifyDataSetChanged();
					new ClearRecordTask().execute();
				} else {
					// Set before setText so that afterTextChanged closes the list instead of
					// querying again with the chosen record.
					isRecord = true;
					String record = hRecordAdapter.getList().get(position).record;
					if (!TextUtils.isEmpty(record)) {
						mLogin_phone.setText(record);
						// Puts the cursor after the inserted account; for example, with
						// "13800000000" the selection is at 11.
						mLogin_phone.setSelection(record.length());
					}
				}
			}
		});
		hRecordAdapter = new HistoryRecordAdapter(this);
		recordListView.setAdapter(hRecordAdapter);

		if (!TextUtils.isEmpty(phone))
			mLogin_phone.setText(phone);

		// Only non-empty QQ login responses reach onUserInfo, because BaseUiListener.onComplete
		// filters null and empty JSON. Those responses go to initOpenidAndToken.
		loginListener = new BaseUiListener() {
			@Override
			protected void onUserInfo(JSONObject response) {
				LogUtil.log("SDKQQAgentPref",
						"AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
				initOpenidAndToken(response);

			}
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Clearing the phone also hides the history dropdown, since there is no prefix left to
		// match.
		case R.id.clearphone:
			mLogin_phone.setText("");
			mClearPhone.setVisibility(View.GONE);
			recordListView.setVisibility(View.GONE);
			break;
		case R.id.clearpwd:
			mLogin_password.setText("");
			mClearpwd.setVisibility(View.GONE);
			break;
		// HideReturnsTransformationMethod shows the password in plain text and
		// PasswordTransformationMethod masks it again. The button background is swapped so the
		// icon matches the new state.
		case R.id.ispwdbut:
			if (isPwd) {
				isPwd = false;
				mLogin_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				mIsPwdBut.setBackgroundResource(R.drawable.pw_show_true);
			} else if (!isPwd) {
				isPwd = true;
				mLogin_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				mIsPwdBut.setBackgroundResource(R.drawable.pw_show_false);
			}
			break;
		case R.id.btn_login:// 点击底部登陆
			// "Source_Login" records the channel used: "5" here and "1" in the WeChat branch.
			PreferenceHelper.getInstance().put("Source_Login","5");
			keyword = mLogin_phone.getText().toString();
			// The account is written to history before the login is checked, so failed attempts
			// are also remembered. The history row is written from the raw text, while UserLogin
			// trims it.
			this.saveRecord(keyword);
			recordListView.setVisibility(View.GONE);
			UserLogin();
			break;
		case R.id.login_clearcode:
			mLogin_code.setText("");
			mLogin_clearcode.setVisibility(View.INVISIBLE);
			break;
		case R.id.login_rsgin:
			startActivity(new Intent(getApplicationContext(),
					ResginAgreementActivity.class));
			break;
		case R.id.loginModify_password:
			startActivity(new Intent(getApplicationContext(),
					ModifyPasswordActivity.class));
			break;
		// 微信登录
		case R.id.wel_weixin:
			PreferenceHelper.getInstance().put("Source_Login","1");
			// The WeChat request is sent only if the com.tencent.mm package is installed. It asks
			// for the snsapi_userinfo scope and sets state to this class name, which WeChat
			// returns with the authorization response.
			if (AppVersionUtils.isPackageInstalled("com.tencent.mm")) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = this.getClass().getName();
				MaisidiApplication.getInstance().api.sendReq(req);
			} else {
				showToast(R.string.noweixin);
			}
			break;
		case R.id.wel_qq:
			QQLogin();
			// QQ登录
			break;
		case R.id.wel_weibo:
			// 微博登录
			SinaLogin();
			break;
		default:
			break;
		}

	}

	/**
	 * QQ登录
	 */
	private void QQLogin() {
	}

	/**
	 * 微博登录
	 */
	private void SinaLogin() {
	}

	/**
	 * 用户点击底部登陆跳到下一个页面
	 */

	private void UserLogin() {

		// Both inputs are trimmed, so leading or trailing spaces in the password are not part of
		// the hash. If md5 throws, mdpassword keeps its previous value.
		loginphone = mLogin_phone.getText().toString().trim();
		String password = mLogin_password.getText().toString().trim();
		try {
			mdpassword = CommonUtils.md5(password);// 进行加密
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean netconection = CommonUtils.isNetworkAvailable();
		CommonUtils.isMobileNumber(loginphone);
		
		// Proceeds only when the network is up and at most 5 login records exist for today. For
		// example, a count of 5 still logs in, while 6 shows the accountfail toast. parseLogin
		// dismisses the loading dialog opened here when the response arrives.
		if (netconection) {
			// 进行登录验证   //新增帐号允许登录次数,超过次数则提示
			if (LoginRecordManager.getInstance().countTodayRecords() <= 5) {
				getLogin();
				DialogUtil.show(this, "正在加载，请稍后...");
			} else {
				showToast(R.string.accountfail);
			}
		} else {
			showToast(R.string.networkerr);
		}
	}

	/**
	 * @param resp
	 *            微信登录
	 */

	private void GetWXLogin(BaseResp resp) {
	}

	// 判断access_token是否过期
	private void CheckAccess_token(String url) {

		// The response's "errmsg" decides the next step: "ok" goes on to fetch the user profile
		// with the stored token, and anything else goes on to exchange the refresh token. A
		// missing key or non-JSON body is caught and ends the chain silently, and the VolleyError
		// argument is not consulted.
		JsonStringRequest sr = new JsonStringRequest(Request.Method.GET,
				url.toString(), new JsonStringRequest.onResponseListener() {

					@Override
					public void onResponse(String response, VolleyError error) {
						try {
							JSONObject json = new JSONObject(response);
							String isPass = json.getString("errmsg");
							if (isPass.equals("ok")) {
								String GetUserInfoAccess_token = "https://api.weixin.qq.com/sns/userinfo?access_token="
										+ getAccess_token
										+ "&openid="
										+ getopenid;
								// 获取用户信息
								GetUserAccess_token(GetUserInfoAccess_token);
							} else {
								String Getrefresh_token = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="
										+ "WECHAT_APP_ID"
										+ "&grant_type=refresh_token&refresh_token="
										+ getrefreshtoken;
								// 更新access_token
								CheckRefresh_token(Getrefresh_token);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		MaisidiApplication.getInstance().addToRequestQueue(sr);
	}

	// 更新access_token
	private void CheckRefresh_token(String url) {
		JsonStringRequest sr2 = new JsonStringRequest(Request.Method.GET,
				url.toString(), new JsonStringRequest.onResponseListener() {

					@Override
					public void onResponse(String response, VolleyError error) {
						try {
							JSONObject json = new JSONObject(response);
							// These locals shadow the fields of the same names, so the fields stay
							// unchanged. The new values are saved under the "access_token",
							// "openid" and "refresh_token" preferences and used directly for the
							// profile request.
							String getAccess_token = json.getString("access_token");
							String getopenid = json.getString("openid");
							String getrefreshtoken = json.getString("refresh_token");

							PreferenceHelper.getInstance().put("access_token", getAccess_token);
							PreferenceHelper.getInstance().put("openid", getopenid);
							PreferenceHelper.getInstance().put("refresh_token",getrefreshtoken);

							String GetUserInfoAccess_token = "https://api.weixin.qq.com/sns/userinfo?access_token="
									+ getAccess_token
									+ "&openid="
									+ getopenid;
							GetUserAccess_token(GetUserInfoAccess_token);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		MaisidiApplication.getInstance().addToRequestQueue(sr2);

	}

	// 获取用户信息
	private void GetUserAccess_token(String url) {
		JsonStringRequest sr3 = new JsonStringRequest(Request.Method.GET,
				url.toString(), new JsonStringRequest.onResponseListener() {

					@Override
					public void onResponse(String response, VolleyError error) {
						try {
							JSONObject json = new JSONObject(response);
							wXinUserEntity = new WeiXinUserEntity();
							wXinUserEntity.setCity(json.getString("city"));
							String headimgurl = json.getString("headimgurl")
									.replace("\\/", "/");
							wXinUserEntity.setHeadimgurl(headimgurl);
							// Takes the nickname's characters as ISO-8859-1 bytes and decodes them
							// as UTF-8, which reverses UTF-8 text that was read as Latin-1. For
							// example, "Ã©" (bytes C3 A9) becomes "é". Invalid XML characters are
							// then stripped because the name later travels in a SOAP body.
							String nickName = new String((json
									.getString("nickname").getBytes(
									"ISO-8859-1")), "utf-8");
							wXinUserEntity.setNickname(XmlStringUtils
									.removeInvalidXmlChars(nickName));
							wXinUserEntity
									.setOpenid(json.getString("openid"));
							wXinUserEntity.setProvince(json
									.getString("province"));
							wXinUserEntity.setSex(json.getString("sex"));
							wXinUserEntity.setUnionid(json
									.getString("unionid"));
							// The task starts only after every field has been set, because its
							// doInBackground reads wXinUserEntity. A missing key throws before
							// this point, so no task runs.
							WeixinLoginTask wt = new WeixinLoginTask();
							wt.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

		MaisidiApplication.getInstance().addToRequestQueue(sr3);
	}

	/**
	 *
	 * 使用手机登录
	 */
	private void getLogin() {
		try {
			JSONObject jsonObject = new JSONObject();

			// Body is {"Account": phone, "Password": uppercase MD5}. It is sent through request3
			// with the method name "LoginLogi" to LOGIN_SERVICE_URL.
			jsonObject.put("Account", loginphone);
			jsonObject.put("Password", mdpassword.toUpperCase());
			String postData = jsonObject.toString();
			new AsyncHttpUtils().request3(postData, "LoginLogi", ApiConstants.LOGIN_SERVICE_URL,
					new AsyncHttpUtils.OnResponseListener() {

						@Override
						public void onResponse(int resultCode,
								String responseBody, Throwable error) {
							try {
								// resultCode and error are ignored; a failed call is seen only as
								// a null body, which parseLogin reports with the dataerr toast.
								parseLogin(responseBody);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@SuppressWarnings("unchecked")
						private void parseLogin(String responseBody)
								throws JSONException {
							DialogUtil.dismiss();
							if (null == responseBody) {
								showToast(R.string.dataerr);
							} else {
								SelectLoginResponse resp = JsonUtils.fromJson(
										responseBody, SelectLoginResponse.class);
								if (resp != null) {
									// On "0000", the session is stored only when
									// resp.Data.isNormal() holds; otherwise the state message from
									// Data is shown.
									if ("0000".equals(resp.Code)) {// 登录成功
										if (resp.Data.isNormal()) {// 正常
											// Saves the account, the uppercase hash as "epwd" and
											// the token. onActivityResult later reads
											// "Account_Login" and "epwd" back to repeat the login.
											PreferenceHelper.getInstance().put(
													"Account_Login",
													loginphone);
											PreferenceHelper.getInstance().put(
													"euserName", loginphone);
											PreferenceHelper.getInstance().put(
													"epwd", mdpassword.toUpperCase());
											PreferenceHelper.getInstance().put(
													"Token_Login",
													resp.Data.Token);

											// When SelectLoginActivity.group yields more than one
											// group, the user must choose. The ungrouped ListOrgan
											// list is passed as the "Data" extra with SelectType
											// "1".
											List<ClientOrgans> mUserOrgans = SelectLoginActivity.group(resp.Data.ListOrgan);
											if (mUserOrgans != null && mUserOrgans.size() > 1) {
												PreferenceHelper.getInstance()
														.put("SelectType", "1");
												startActivity(new Intent(
														WXEntryActivity.this,
														SelectLoginActivity.class)
														.putExtra("Data",
																(Serializable) resp.Data.ListOrgan));
												finish();
											} else {
												// With zero or one group, the default organ is
												// cleared and the client id and name come from the
												// first group, or "" when there is none. SelectType
												// is then set to "0" before going to the main
												// screen; for example, one group stores that group's
												// ClientID.
												PreferenceHelper.getInstance()
														.put("SelectUserDefaultOrgan",
																"");
												PreferenceHelper
														.getInstance()
														.put("SelectUserDefaultClient",
																(mUserOrgans != null && mUserOrgans.size() != 0 ? mUserOrgans
																		.get(0).ClientID
																		: ""));
												PreferenceHelper
														.getInstance()
														.put("SelectUserDefaultClientName",
																(mUserOrgans != null && mUserOrgans.size() != 0 ? mUserOrgans
																		.get(0).ClientName
																		: ""));

												PreferenceHelper
														.getInstance()
														.put("SelectType", "0");
												ToUser();
											}
										} else {
											showToast(resp.Data.getStateMsg());
										}
									} else if ("9989".equals(resp.Code)) {//首次登录修改密码
										PreferenceHelper.getInstance().put(
												"Account_Login", loginphone);
										startActivityForResult(new Intent(WXEntryActivity.this, InitPswActivity.class), REQ_CODE_INIT_PSW);
									} else {
										// Any other code shows the server's Message. A response
										// that parses to null shows nothing, though the dialog has
										// already been dismissed.
										showToast(resp.Message);
									}
								}
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/****************************************** 以下是第三方授权代码 ************************************************/

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// Finishing keeps the login screen out of the back stack behind AutoLoginActivity.
		Intent intent = new Intent(this, AutoLoginActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	private void onClickLogin() {
		// Starts the QQ login only when there is no valid session. The result comes back through
		// onActivityResult and Tencent.handleResultData into loginListener.
		if (!MaisidiApplication.getInstance().mTencent.isSessionValid()) {
			MaisidiApplication.getInstance().mTencent.login(this, "all",
					loginListener);
			isServerSideLogin = false;
			LogUtil.log("SDKQQAgentPref",
					"FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		}
	}

	/**
	 * Reads access_token, expires_in and openid, and assigns QQOpenId before validating it. The
	 * token is installed on the shared Tencent instance and the profile is fetched only when all
	 * three are non-empty; a missing key throws and is swallowed with no message.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			QQOpenId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(QQOpenId)) {
				MaisidiApplication.getInstance().mTencent.setAccessToken(token,
						expires);
				MaisidiApplication.getInstance().mTencent.setOpenId(QQOpenId);
				onClickUserInfo();
			}
		} catch (Exception e) {
		}

	}

	private void onClickUserInfo() {
		// ready guards getUserInfo so it is not called without a session and an openid.
		if (ready(this)) {
			MaisidiApplication.getInstance().mInfo
					.getUserInfo(new QQAuthListener(this, "get_simple_userinfo"));
		}

	}

	/**
	 * Returns false when the Tencent instance is null, the session is invalid or the token has no
	 * openid; otherwise it returns true.
	 */
	public static boolean ready(Context context) {
		if (MaisidiApplication.getInstance().mTencent == null
				|| !MaisidiApplication.getInstance().mTencent.isSessionValid()
				|| MaisidiApplication.getInstance().mTencent.getQQToken()
						.getOpenId() == null) {
			return false;
		}
		return true;
	}

	// QQ用户信息回调，转到主线程处理
	public class QQAuthListener implements IUiListener {
		/**
		 * The context is used to show the error dialog and the cancel toast. tag is kept from the
		 * constructor but is not read in the handler.
		 */
		private Context context;
		private String tag;
		private boolean cancelled;

		public QQAuthListener(Context context, String tag) {
			this.context = context;
			this.tag = tag;
		}

		@Override
		public void onComplete(Object response) {
			// Each callback returns early once cancelled is true, so no message is posted after
			// that.
			if (cancelled) {
				return;
			}
			// Results are handed to messageHandler instead of being handled inline, so the UI work
			// runs on the Looper that created this listener.
			Message msg = messageHandler.obtainMessage();
			msg.what = HANDLE_MSG_RESPONSE;
			msg.obj = response;
			messageHandler.sendMessage(msg);
		}

		@Override
		public void onError(UiError e) {
			if (cancelled) {
				return;
			}
			Message msg = messageHandler.obtainMessage();
			msg.what = HANDLE_MSG_UI_ERROR;
			msg.obj = e;
			messageHandler.sendMessage(msg);
		}

		@Override
		public void onCancel() {
			if (cancelled) {
				return;
			}
			Message msg = messageHandler.obtainMessage();
			msg.what = HANDLE_MSG_CANCEL;
			messageHandler.sendMessage(msg);
		}

		/**
		 * Handler() without arguments binds to the Looper of the thread that constructs the
		 * listener, which is where onClickUserInfo runs.
		 */
		private Handler messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Builds qqUserEntity from "figureurl_qq_2", "nickname" with invalid XML
				// characters removed, and "gender". The openid comes from QQOpenId, not from the
				// response. QQLoginTask starts before the progress dialog is shown, and
				// parseQQLogin hides it; a missing key breaks out without starting the task.
				case HANDLE_MSG_RESPONSE:
					JSONObject jsonObject = (JSONObject) msg.obj;
					qqUserEntity = new QQUserEntity();
					try {
						qqUserEntity.setCity(jsonObject.getString("city"));
						String headimgurl = jsonObject.getString(
								"figureurl_qq_2").replace("\\/", "/");
						qqUserEntity.setHeadimgurl(headimgurl);
						qqUserEntity.setNickname(XmlStringUtils
								.removeInvalidXmlChars(jsonObject
										.getString("nickname")));
						qqUserEntity.setProvince(jsonObject
								.getString("province"));
						qqUserEntity.setSex(jsonObject.getString("gender"));
						qqUserEntity.setOpenid(QQOpenId);// 保存OPENID
						QQLoginTask qt = new QQLoginTask();
						qt.execute();
						showProgressDialog(R.string.loading);
						break;
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}

				// Shows the SDK error message and detail in an alert and then calls dismissDialog.
				case HANDLE_MSG_UI_ERROR:
					UiError error = (UiError) msg.obj;
					UriPathUtils.showAlertDialog(
							context,
							"errorMsg:" + error.errorMessage + "errorDetail:"
									+ error.errorDetail, "onError");
					UriPathUtils.dismissDialog();
					break;
				case HANDLE_MSG_CANCEL:
					UriPathUtils.showToast((Activity) context, "onCancel");
					break;
				}
			}
		};
	}

	class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {

			// Null responses and empty JSON objects stop here, so onUserInfo only ever receives a
			// populated object.
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			onUserInfo((JSONObject) response);
		}

		/**
		 * Hook with an empty body; the instance created in initView overrides it.
		 */
		protected void onUserInfo(JSONObject response) {

		}

		@Override
		public void onError(UiError e) {
			UriPathUtils.dismissDialog();
		}

		@Override
		public void onCancel() {
			UriPathUtils.dismissDialog();
			if (isServerSideLogin) {
				isServerSideLogin = false;
			}
		}

	}

	/***************************************** 新浪微博认证 ***************************************/

	class SinaAuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Builds the Weibo token from the returned Bundle and stores it on the application.
			// When mAccessToken.a() is true, the token is saved through AccountCleaner and
			// updateTokenView runs; otherwise the Bundle's "code" value is shown as a toast.
			MaisidiApplication.getInstance().mAccessToken = com.sina.weibo.sdk.auth.b
					.a(values);
			if (MaisidiApplication.getInstance().mAccessToken.a()) {
				updateTokenView(false);
				AccountCleaner.saveToken(WXEntryActivity.this,
						MaisidiApplication.getInstance().mAccessToken);
			} else {
				String code = values.getString("code");
				showToast(code);

			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Even on an exception, the profile is requested through SinaUserInfo using the token
			// currently held by the application.
			SinaUserInfo();
		}
	}

	// Token 到期时间与当前时间相同时重新授权，否则获取新浪会员资料
	private void updateTokenView(boolean hasExisted) {
		// Formats the token's d() time and the current time as text and compares the two strings.
		// Only equal strings re-run authorization through mSsoHandler; any other case fetches the
		// Weibo profile.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new Date(MaisidiApplication.getInstance().mAccessToken
						.d()));
		String date1 = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss")
				.format(new Date());
		if (date.equals(date1)) {
			MaisidiApplication.getInstance().mSsoHandler
					.a(new SinaAuthListener());
		} else {
			SinaUserInfo();
		}

	}

	// 获取新浪会员资料
	private void SinaUserInfo() {
		// Places mAccessToken.c() in the access_token parameter and mAccessToken.b() in the uid
		// parameter of users/show.json.
		String GetSinaUserinfoUrl = "https://api.weibo.com/2/users/show.json?access_token="
				+ MaisidiApplication.getInstance().mAccessToken.c()
				+ "&uid="
				+ MaisidiApplication.getInstance().mAccessToken.b();
		GetSinaUserInfo(GetSinaUserinfoUrl);
	}

	//获取新浪会员资料
	private void GetSinaUserInfo(String url) {
		JsonStringRequest sr3 = new JsonStringRequest(Request.Method.GET,
				url.toString(), new JsonStringRequest.onResponseListener() {

					@Override
					public void onResponse(String response, VolleyError error) {
						try {
							JSONObject json = new JSONObject(response);
							// Maps the profile, using "idstr" as the openid. SinaLoginTask is
							// started only after all fields are set, and parseSinaLogin hides the
							// progress dialog shown next.
							sinaUserEntity = new SinaUserEntity();
							sinaUserEntity.setCity(json.getString("city"));
							String headimgurl = json
									.getString("profile_image_url");
							sinaUserEntity.setHeadimgurl(headimgurl);
							String nickName = json
									.getString("screen_name");
							sinaUserEntity.setNickname(nickName);
							sinaUserEntity
									.setOpenid(json.getString("idstr"));
							sinaUserEntity.setProvince(json
									.getString("province"));
							sinaUserEntity.setSex(json.getString("gender"));
							sinaUserEntity.setLocation(json
									.getString("location"));
							SinaLoginTask st = new SinaLoginTask();
							st.execute();
							showProgressDialog(R.string.loading);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		MaisidiApplication.getInstance().addToRequestQueue(sr3);
	}

	/****************************************** 以下是登录结果处理代码 ************************************************/

	/**
	 * 登录成功
	 */
	private void ToUser() {
		// finish keeps the login screen from staying under the main tabs.
		startActivity(new Intent(getApplicationContext(),TabTransitionActivity.class));
		finish();
	}

	/**
	 * These values are the message.what codes that QQAuthListener posts and its messageHandler
	 * switches on.
	 */
	private static final int HANDLE_MSG_RESPONSE = 0;
	private static final int HANDLE_MSG_UI_ERROR = 1;
	private static final int HANDLE_MSG_CANCEL = 2;

	/**
	 * Walks R.xml.config event by event. The text of each <id> goes to up_sell_id and each
	 * <taskid> to taskid, so a repeated tag keeps its last value. nextText leaves the parser on
	 * the END_TAG, and next() then moves past it. The parser is closed in finally even when
	 * parsing throws.
	 */
	private void parseXml() {
		XmlResourceParser xrp = null;
		try {
			xrp = getResources().getXml(R.xml.config);
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					String name = xrp.getName();
					if (name.equals("id")) {
						up_sell_id = xrp.nextText();
					} else if (name.equals("taskid")) {
						taskid = xrp.nextText();
					}
				}
				xrp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (xrp != null) {
				xrp.close();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10100 with result 10101 is passed to Tencent.handleResultData with
		// loginListener, and 10102 is ignored.
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				Tencent.handleResultData(data, loginListener);
			}
		} else if (requestCode == 10102) {
			// QQ分享回调，不处理
		} else if (requestCode == REQ_CODE_INIT_PSW && resultCode == RESULT_OK) {
			loginphone = PreferenceHelper.getInstance().getPreferences().getString("Account_Login", "");
			mdpassword = PreferenceHelper.getInstance().getPreferences().getString("epwd", "");
			getLogin();
		} else {
			// Every remaining request code goes to the Weibo SSO handler when one exists. This
			// includes REQ_CODE_INIT_PSW with a result other than RESULT_OK.
			if (MaisidiApplication.getInstance().mSsoHandler != null) {
				MaisidiApplication.getInstance().mSsoHandler.a(requestCode, resultCode, data);
			}
		}

	}

	// QQ登录，分发用户信息
	public class QQLoginTask extends AsyncTask<String, Void, String> {

		/**
		 * Set in requestQQLogin; it stays null when building the payload throws, which
		 * parseQQLogin then reports as a failure.
		 */
		private String result = null;

		@Override
		protected String doInBackground(String... params) {
			// doInBackground keeps the SOAP call off the main thread, and onPostExecute parses the
			// result back on the UI thread.
			return requestQQLogin(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String requestQQLogin(String... params) {

			try {
				JSONObject postData = new JSONObject();
				// The payload is the QQ openid plus a device key from CommonUtils.getDeviceId2,
				// sent as JSON through callSoap with QQ_LOGIN.
				postData.put("openid", QQOpenId);
				postData.put("gukey", CommonUtils.getDeviceId2());
				
				String objString = postData.toString();
				SoapService soapService = new SoapService();
				result = soapService.callSoap(objString, ApiConstants.QQ_LOGIN, ApiConstants.SOAP_SERVICE_URL);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleResponse(String result) {
			parseQQLogin(result);
		}

		private void parseQQLogin(String result) {
			hideProgressDialog();
			try {
				if (null != result) {
					JSONObject resultObject = new JSONObject(result);
					// "Message" is read before "Code" is checked, so a reply that lacks it throws
					// even on success and the catch swallows it.
					String code = resultObject.getString("Code");
					String message = resultObject.getString("Message");
					if (code.equals("0000")) {

						JSONObject d = new JSONObject(
								resultObject.getString("Data"));
						String id = d.getString("id");

						// Refuses only when today already holds exactly 5 records and none belongs
						// to this id. For example, 5 records including this id still logs in.
						// Every allowed login adds a record for the id.
						if (LoginRecordManager.getInstance()
								.countTodayRecords() == 5
								&& LoginRecordManager.getInstance()
										.countTodayRecordsByAccount(id) == 0) {
							showToast(R.string.accountfail);
						} else {
							LoginRecordManager.getInstance().addLoginRecord(
									id);
							String seller_type = d.getString("seller_type");// 销售员类型
							String is_pass = d.getString("is_pass");
							// The login type passed here is "3", against "2" for WeChat and "4"
							// for Weibo.
							CommonUtils.saveLoginInfo("", QQOpenId, "3",
									QQOpenId, id, seller_type, QQOpenId, is_pass);
							ToUser();
						}

					} else if (message.equals("该账户未绑定")) {
						// For the unbound-account message, registration opens with isResgin "2"
						// and the QQ profile, so the account can be linked there.
						Intent intent = new Intent(WXEntryActivity.this,
								ResginActivity.class);
						intent.putExtra("isResgin", "2");
						intent.putExtra("QQUserEntity", qqUserEntity);
						startActivity(intent);
					} else {
						showToast(message);
					}
				} else {
					showToast("QQ登录失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 微信登录，分发用户信息
	public class WeixinLoginTask extends AsyncTask<String, Void, String> {

		/**
		 * Stays null if building the payload throws; parseWeixinLogin then shows its
		 * authorization-failed toast.
		 */
		private String result = null;

		@Override
		protected String doInBackground(String... params) {

			return requestWeixinLogin(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String requestWeixinLogin(String... params) {

			try {

				JSONObject postData = new JSONObject();
				// Sends both unionid and openid, unlike the QQ and Weibo tasks, which send only an
				// openid.
				postData.put("unionid", wXinUserEntity.getUnionid());
				postData.put("openid", wXinUserEntity.getOpenid());
				postData.put("gukey", CommonUtils.getDeviceId2());
				
				String objString = postData.toString();
				SoapService soapService = new SoapService();
				result = soapService.callSoap(objString, ApiConstants.WEIXIN_LOGIN, ApiConstants.SOAP_SERVICE_URL);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleResponse(String result) {
			parseWeixinLogin(result);
		}

		private void parseWeixinLogin(String result) {
			try {
				if (null != result) {
					JSONObject resultObject = new JSONObject(result);
					String code = resultObject.getString("Code");
					String message = resultObject.getString("Message");
					if (code.equals("0000")) {

						JSONObject d = new JSONObject(
								resultObject.getString("Data"));
						String id = d.getString("id");

						if (LoginRecordManager.getInstance()
								.countTodayRecords() == 5
								&& LoginRecordManager.getInstance()
										.countTodayRecordsByAccount(id) == 0) {
							// Uses the same daily limit as QQ: exactly 5 records today with none
							// for this id blocks the login.
							showToast(R.string.accountfail);
						} else {
							LoginRecordManager.getInstance().addLoginRecord(
									id);
							String seller_type = d.getString("seller_type");// 销售员类型
							String is_pass = d.getString("is_pass");
							// Saves the unionid and openid with login type "2", then goes to the
							// main screen.
							CommonUtils.saveLoginInfo("", wXinUserEntity.getUnionid(), "2",
									wXinUserEntity.getOpenid(), id, seller_type, "", is_pass);
							ToUser();
						}

					} else if (message.equals("该账户未绑定")) {
						Intent intent = new Intent(WXEntryActivity.this,
								ResginActivity.class);
						// isResgin "1" marks a WeChat registration, and the WeChat profile is
						// passed along.
						intent.putExtra("isResgin", "1");
						intent.putExtra("WeiXinUserEntity", wXinUserEntity);
						startActivity(intent);
					} else {
						showToast(message);
					}
				} else {
					showToast("授权登录失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 微博登录，分发用户信息
	public class SinaLoginTask extends AsyncTask<String, Void, String> {

		/**
		 * Stays null when the JSON payload cannot be built, which leads to the dataerr toast.
		 */
		private String result = null;

		@Override
		protected String doInBackground(String... params) {
			return requestSinaLogin(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String requestSinaLogin(String... params) {

			try {
				JSONObject postData = new JSONObject();
				
				// The Weibo idstr, stored as the entity's openid, is the only account key sent.
				postData.put("openid", sinaUserEntity.getOpenid());
				postData.put("gukey", CommonUtils.getDeviceId2());
				
				String objString = postData.toString();
				SoapService soapService = new SoapService();
				result = soapService.callSoap(objString,	ApiConstants.SINA_LOGIN, ApiConstants.SOAP_SERVICE_URL);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleResponse(String result) {
			parseSinaLogin(result);
		}

		private void parseSinaLogin(String result) {
			hideProgressDialog();
			try {
				if (null != result) {
					JSONObject resultObject = new JSONObject(result);
					String code = resultObject.getString("Code");
					String message = resultObject.getString("Message");
					if (code.equals("0000")) {

						JSONObject d = new JSONObject(
								resultObject.getString("Data"));
						String id = d.getString("id");

						if (LoginRecordManager.getInstance()
								.countTodayRecords() == 5
								&& LoginRecordManager.getInstance()
										.countTodayRecordsByAccount(id) == 0) {
							// Uses the same rule as the other channels: exactly 5 records today
							// and none for this id shows accountfail.
							showToast(R.string.accountfail);
						} else {
							LoginRecordManager.getInstance().addLoginRecord(
									id);
							String seller_type = d.getString("seller_type");// 销售员类型
							String is_pass = d.getString("is_pass");
							CommonUtils.saveLoginInfo("", sinaUserEntity.getOpenid(), "4",
									sinaUserEntity.getOpenid(), id, seller_type, "", is_pass);
							ToUser();
						}

					} else if (message.equals("该账户未绑定")) {
						Intent intent = new Intent(WXEntryActivity.this,
								ResginActivity.class);
						// isResgin "3" marks a Weibo registration, and the Weibo profile is passed
						// along.
						intent.putExtra("isResgin", "3");
						intent.putExtra("SinaUserEntity", sinaUserEntity);
						startActivity(intent);
					} else {
						showToast(message);
					}
				} else {
					showToast(R.string.dataerr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * No onPostExecute is needed because the item click has already emptied the adapter on the UI
	 * thread. This task only deletes the stored "record_account" rows.
	 */
	class ClearRecordTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			return clearRecords(params);
		}

		protected String clearRecords(String... params) {
			RecordDao.getInstance().deleteRecords("record_account");
			return null;
		}

	}

	class RecordQueryTask extends
			AsyncTask<String, Object, List<RecordEntity>> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask orders after the
		 * background work.
		 */
		private String keyword;

		@Override
		protected List<RecordEntity> doInBackground(String... params) {
			return queryRecords(params);
		}

		@Override
		protected void onPostExecute(List<RecordEntity> records) {
			showRecords(records);
		}

		protected List<RecordEntity> queryRecords(String... params) {
			keyword = params[0];
			// Looks up stored "record_account" entries using the typed text as the search keyword.
			return RecordDao.getInstance().findRecords("record_account", keyword);
		}

		protected void showRecords(List<RecordEntity> records) {
			// The adapter's list is replaced rather than appended to, and the dropdown is shown
			// only when at least one record matched.
			hRecordAdapter.setKeyword(keyword);
			hRecordAdapter.getList().clear();
			if (records != null && records.size() > 0) {
				hRecordAdapter.getList().addAll(records);

			}
			hRecordAdapter.notifyDataSetChanged();
			if (hRecordAdapter.getList().size() == 0) {
				recordListView.setVisibility(View.GONE);
			} else {
				recordListView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the focused field is handled, so text set programmatically on an unfocused field
		// changes nothing except the final all-filled check.
		if (mLogin_phone.hasFocus()) {
			if (!TextUtils.isEmpty(mLogin_phone.getText().toString())) {
				// A pending isRecord means the text came from a history pick, so the flag is used
				// up and the list closes. Typed text instead reopens the list and queries with the
				// new prefix.
				if (isRecord) { // 当有历史记录点击时关闭
					isRecord = false;
					recordListView.setVisibility(View.GONE);
				} else {
					recordListView.setVisibility(View.VISIBLE);
					keyword = mLogin_phone.getText().toString();
					new RecordQueryTask().execute(keyword);
				}
				mClearPhone.setVisibility(View.VISIBLE);
			} else {
				// An empty phone closes the history, greys out the button and disables login.
				isRecord = false;
				recordListView.setVisibility(View.GONE);// 历史记录
				mBtn_login.setBackgroundResource(R.drawable.btn_round_conner_gray);
				mBtn_login.setEnabled(false);
			}

		}
		if (mLogin_password.hasFocus()) {
			if (!TextUtils.isEmpty(mLogin_password.getText().toString())) {
				mClearpwd.setVisibility(View.VISIBLE);
			} else {
				mBtn_login
						.setBackgroundResource(R.drawable.btn_round_conner_gray);
				mBtn_login.setEnabled(false);
			}
		}
		if (mLogin_code.hasFocus()) {

			if (!TextUtils.isEmpty(mLogin_code.getText().toString())) {
				mLogin_clearcode.setVisibility(View.VISIBLE);
			} else {
				mBtn_login
						.setBackgroundResource(R.drawable.btn_round_conner_gray);
				mBtn_login.setEnabled(false);
			}
		}

		// The login button is re-enabled only when phone, password and SMS code are all non-empty.
		// For example, with the phone and password filled but the code empty, it stays disabled.
		if (!TextUtils.isEmpty(mLogin_phone.getText().toString())
				&& !TextUtils.isEmpty(mLogin_password.getText().toString())
				&& !TextUtils.isEmpty(mLogin_code.getText().toString())) {
			mBtn_login.setEnabled(true);
			mBtn_login.setBackgroundResource(R.drawable.index_color);

		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		// Gaining focus on a non-empty field shows its own clear button and hides the other two.
		// Losing focus hides its own button.
		case R.id.login_phone:

			if (hasFocus && !TextUtils.isEmpty(mLogin_phone.getText().toString())) {
				mClearPhone.setVisibility(View.VISIBLE);
				mClearpwd.setVisibility(View.GONE);
				mLogin_clearcode.setVisibility(View.INVISIBLE);
			} else {
				// Leaving the phone field also drops any pending isRecord and closes the history
				// list.
				isRecord = false;
				recordListView.setVisibility(View.GONE);
				mClearPhone.setVisibility(View.GONE);
			}
			break;
		case R.id.login_password:
			if (hasFocus && !TextUtils.isEmpty(mLogin_password.getText().toString())) {
				mClearpwd.setVisibility(View.VISIBLE);
				mClearPhone.setVisibility(View.GONE);
				mLogin_clearcode.setVisibility(View.INVISIBLE);
			} else {
				mClearpwd.setVisibility(View.GONE);
			}
			break;
		case R.id.login_code:
			if (hasFocus && !TextUtils.isEmpty(mLogin_code.getText().toString())) {
				mLogin_clearcode.setVisibility(View.VISIBLE);
				mClearPhone.setVisibility(View.GONE);
				mClearpwd.setVisibility(View.GONE);
			} else {
				mLogin_clearcode.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	// 实现保存历史记录
	private void saveRecord(final String account) {
		// A plain thread writes the account under "record_account" without blocking the click.
		// Nothing waits for it, so a query made right afterwards may not see the new row yet.
		new Thread() {
			public void run() {
				RecordDao.getInstance().saveRecord("record_account", account);
			};
		}.start();
	}

}
