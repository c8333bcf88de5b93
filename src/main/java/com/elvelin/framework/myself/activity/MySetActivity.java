/*
 * Runs a settings screen. onCreate builds a custom action bar, registers a receiver for
 * update-check broadcasts, wires the views and asks CloudSignApi whether to show a
 * registration-protocol row. A background task recomputes the cache size on every resume and after
 * every cache clear. The help and about rows fetch a URL through a SOAP call on a background task
 * and open it in WebViewActivity. The version row starts CheckUpdateService, whose broadcast
 * result can raise an update dialog that downloads an APK and opens the installer. Logout ends
 * sessions, stops the notification services, blanks stored account keys and restarts the app; the
 * receiver is unregistered in onDestroy.
 */
package com.elvelin.framework.myself.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.sdk.SignetSDKInstance;

import com.elvelin.framework.advice.AdviceActivity;
import com.elvelin.framework.constant.ApiConstants;
import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.cloud_sign.Bean.CloudSignRegProtocalRes;
import com.elvelin.framework.cloud_sign.CloudSignApi;
import com.elvelin.framework.cloud_sign.CloudSignCommonwork;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.http.response.UpdateResponse;
import com.elvelin.framework.service.AlarmNotificationService;
import com.elvelin.framework.service.CheckUpdateService;
import com.elvelin.framework.service.FlickNotificationService;
import com.elvelin.framework.util.CacheManager;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.framework.widget.MySelfSwitchButton;
import com.elvelin.vip.AccountCleaner;
import com.elvelin.vip.ActivityStackManager;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;
import com.elvelin.vip.wxapi.WXEntryActivity;
import com.farsunset.cim.client.android.e;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class MySetActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Created by the update dialog's positive button just before DownloadUpdateTask runs; the task
	 * reads both to show and later dismiss download progress.
	 */
	private AppCompatDialog progressDialog;
	private View progressView;

	/**
	 * Clears the cache on a background thread, then on the main thread reports the outcome and
	 * refreshes the size label.
	 */
	public class ClearCacheTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return clearCache(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onCacheCleared(result);
		}

		protected Boolean clearCache(String... params) {
			return CacheManager.getInstance().clearCache();
		}

		protected void onCacheCleared(Boolean result) {
			if (result) {
				showToast("清除成功");
			} else {
				showToast("清除出现异常");
			}
			// A fresh task instance is needed because an AsyncTask can be executed only once.
			new CacheSizeTask().execute();
		}
	}

	/**
	 * Reads the cache size off the main thread; onPostExecute then writes it into the label on the
	 * main thread.
	 */
	public class CacheSizeTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return calculateCacheSize(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showCacheSize(result);
		}

		protected String calculateCacheSize(String... params) {
			return CacheManager.getInstance().getCacheSize();
		}

		protected void showCacheSize(String result) {
			((TextView) findViewById(R.id.setting_cachesize)).setText(result);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		getSupportActionBar().show();

        // Makes the custom view fill the action bar, with its content centered.
        ActionBar.LayoutParams lp  = new  ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
        View view =  getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view,lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title))
				.setText(R.string.myself_set);
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elvelin.vip.logistics.ACTION_APP_UPDATE");
		// Only senders holding the app's signature permission reach the update dialog.
		registerReceiver(receiver, intentFilter, "com.elvelin.vip.logistics.permission.APP_UPDATE", null);

		// initView must come first because initEvent uses the fields it assigns; initData only
		// reads views by id.
		initView();
		initEvent();
		initData();
	}

	private void initData() {
		// The protocol row is shown only when data.result is true; otherwise it is set to GONE.
		CloudSignApi.getRegisterProtocol(new ActivityCallback<CloudSignRegProtocalRes.Data>(this, null){
			@Override
			protected void handleResult(final CloudSignRegProtocalRes.Data data) {
				View view = findViewById(R.id.llyt_setting_reg_protocal);
				if(data.result){
					view.setVisibility(View.VISIBLE);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// data is captured by the listener, so the PDF opened is the
							// contenturl from this particular response.
							CloudSignCommonwork.openAuthPdf(MySetActivity.this , data.contenturl);
						}
					});
				}else{
					view.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Assigned in initView and then given listeners in initEvent.
	 */
	private LinearLayout mLlyt_setting_about, mLlyt_setting_pushset,
			mLlyt_setting_sug, mLlyt_setting_version, llyt_setting_help, llyt_setting_phone,llyt_setting_clear_cert;
	private Button mLogout;
	private MySelfSwitchButton timeswitch_btn;
	private TextView versiontxt;

	private void initEvent() {
		mLogout.setOnClickListener(this);
		mLlyt_setting_pushset.setOnClickListener(this);
		mLlyt_setting_about.setOnClickListener(this);
		mLlyt_setting_sug.setOnClickListener(this);
		mLlyt_setting_version.setOnClickListener(this);
		llyt_setting_help.setOnClickListener(this);
		llyt_setting_phone.setOnClickListener(this);
		llyt_setting_clear_cert.setOnClickListener(this);
		findViewById(R.id.llyt_setting_clearcache).setOnClickListener(this);
	}

	private void initView() {
		mLogout = (Button) findViewById(R.id.ll_setting_logout);
		mLlyt_setting_pushset = (LinearLayout) findViewById(R.id.llyt_setting_pushset);
		mLlyt_setting_about = (LinearLayout) findViewById(R.id.llyt_setting_about);
		mLlyt_setting_sug = (LinearLayout) findViewById(R.id.llyt_setting_sug);
		mLlyt_setting_version = (LinearLayout) findViewById(R.id.llyt_setting_version);
		llyt_setting_help = (LinearLayout) findViewById(R.id.llyt_setting_help);
		llyt_setting_phone = (LinearLayout) findViewById(R.id.llyt_setting_phone);
		llyt_setting_clear_cert = (LinearLayout) findViewById(R.id.llyt_setting_clear_cert);
		timeswitch_btn = (MySelfSwitchButton) findViewById(R.id.timeswitch_btn);
		versiontxt = (TextView) findViewById(R.id.version);
		// If the package lookup throws, the trace is printed and the version label keeps its
		// layout text.
		try {
			PackageInfo pinfo = MaisidiApplication
					.getInstance()
					.getPackageManager()
					.getPackageInfo(
							MaisidiApplication.getInstance().getPackageName(),
							0);
			String version = pinfo.versionName;
			versiontxt.setText(getText(R.string.version) + version);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The stored value is the string "true" or "false". When the key is absent, "true" is
		// written, but the switch keeps its layout state for this run.
		String key = "sign_timetick";
		String timetick = PreferenceHelper.getInstance().getPreferences().getString(key, null);
		if(timetick != null && !TextUtils.isEmpty(key)){
			// Any stored value other than "true" unchecks the switch.
			if(timetick .equals("true")){
				timeswitch_btn.setChecked(true);
			}else{
				timeswitch_btn.setChecked(false);
			}
		}else{
			PreferenceHelper.getInstance().put(key, "true");
		}

		// The listener is attached after the initial setChecked, so restoring the saved state does
		// not write it back.
		timeswitch_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							PreferenceHelper.getInstance().put("sign_timetick",
									"true");

						} else {
							PreferenceHelper.getInstance().put("sign_timetick",
									"false");

						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the label is refreshed after returning from other screens.
		new CacheSizeTask().execute();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;

		case R.id.llyt_setting_sug:
			intent = new Intent(getApplicationContext(), AdviceActivity.class);
			startActivity(intent);
			break;
		case R.id.llyt_setting_pushset:
			intent = new Intent(getApplicationContext(),
					MySetPushActivity.class);
			startActivity(intent);
			break;
		case R.id.llyt_setting_help:
			showProgressDialog(R.string.loading);
			// Type 1 requests the help URL and type 2 requests the about URL; the progress dialog
			// is hidden in openWebView once the call returns.
			new ShowUrlTask().execute(1);
			break;
		case R.id.llyt_setting_about:
			showProgressDialog(R.string.loading);
			new ShowUrlTask().execute(2);
			break;
		case R.id.llyt_setting_clearcache:
			new ClearCacheTask().execute();
			break;
		case R.id.llyt_setting_phone:
			intent = new Intent(getApplicationContext(), WebViewActivity.class);
			intent.putExtra("url", "http://www.store.example/functions/qrcode/contact.html");
			startActivity(intent);
			break;
		case R.id.llyt_setting_version:
			// The check result arrives later as the ACTION_APP_UPDATE broadcast, which is handled
			// by receiver.
			startService(new Intent(this, CheckUpdateService.class));
			break;
		case R.id.llyt_setting_clear_cert:
			// After the user confirms, an id is fetched with CloudSignApi.getMsspId and shown with
			// a loading message; the certificate for that id is then cleared locally.
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this
			).setTitle(R.string.myset_clear_cert)
					.setMessage(R.string.myset_clear_cert_info)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							CloudSignApi.getMsspId(false,new ActivityCallback<String>(MySetActivity.this, getString(R.string.loading)) {

								@Override
								protected void handleResult(String o) {
									clearCert(o);
								}

								protected void clearCert(String o) {
									CloudSignApi.logApiCall("本地注销证书");
									SignetSDKInstance.getInstance(
											"YOUR_SIGNET_APP_ID"
									).clearCert(
											MySetActivity.this, o);
								}


							});

						}
					})
					.setNegativeButton(R.string.cancel, null);
			builder2.show();
			break;
		case R.id.ll_setting_logout:

			e.a(this);
			LoginSampleHelper.getInstance().logout();
			// The logout on the application's mTencent field runs only when WXEntryActivity.ready
			// returns true.
			if (WXEntryActivity.ready(getApplicationContext())) {
				MaisidiApplication.getInstance().mTencent.logout(getApplicationContext());
			}

			AccountCleaner.clearToken(getApplicationContext());

			// Replaces the stored access token with a new, empty token object.
			MaisidiApplication.getInstance().mAccessToken =
					new com.sina.weibo.sdk.auth.Oauth2AccessToken();

			stopService(new Intent(this, AlarmNotificationService.class));
			stopService(new Intent(this, FlickNotificationService.class));

			PreferenceHelper.getInstance().put("userid", "");
			PreferenceHelper.getInstance().put("euserName", "");
			PreferenceHelper.getInstance().put("euserId", "");
			PreferenceHelper.getInstance().put("openid", "");
			PreferenceHelper.getInstance().put("unionid", "");
			PreferenceHelper.getInstance().put("epwd", "");
			// OrganID is reset with the int 0, while the other account keys are reset with empty
			// strings.
			PreferenceHelper.getInstance().put("OrganID", 0);
			// Runs last, after every preference write and service stop above.
			ActivityStackManager.getInstance().restartApp((Context) this);

			break;
		}
	}

	/**
	 * Sends a GetShowURL request with the stored cloudId (empty if absent) and the given type. On
	 * success it opens the returned URL in WebViewActivity; on failure it may show the server's
	 * message.
	 */
	private class ShowUrlTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			return requestShowUrl(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onFetchComplete(result);
		}

		protected String requestShowUrl(Integer... params) {
			String jsondata = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ActivityAction", "GetShowURL");
				jsonObject.put("client_id", PreferenceHelper.getInstance()
						.getPreferences().getString("cloudId", ""));
				jsonObject.put("type", params[0]);

				SoapService soapService = new SoapService();
				// Any exception while building or sending the request leaves jsondata null, and
				// the null is returned.
				jsondata = soapService.callSoap(jsonObject.toString(),
						ApiConstants.SERVICE_URL, ApiConstants.NAMESPACE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsondata;
		}

		protected void onFetchComplete(String result) {
			try {
				// Exceptions from parsing or starting the activity are only printed.
				// hideProgressDialog runs first inside openWebView, so the dialog is still hidden
				// in that case.
				openWebView(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void openWebView(String jsondata) throws Exception {
			hideProgressDialog();
			StringResponse response = JsonUtils.fromJson(
					jsondata, StringResponse.class);

			// Success requires Code "0000", and Data is then used as the URL. Otherwise a
			// non-empty Message is toasted; with no response or no message, nothing is shown.
			if (response != null && !TextUtils.isEmpty(response.Code)
					&& response.Code.equals("0000")) {
				startActivity(new Intent(MySetActivity.this, WebViewActivity.class)
						.putExtra("url", response.Data));
			} else if (response != null && !TextUtils.isEmpty(response.Message)) {
				showToast(response.Message);
			}
		}
	}

	/**
	 * 接收应用更新检查结果的广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Acts only when Code is "0000" and Data is non-null. An empty URL with a non-empty
		// Describe shows a toast; a non-empty URL opens the update dialog. If both are empty,
		// nothing happens.
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							"com.elvelin.vip.logistics.ACTION_APP_UPDATE")) {
				UpdateResponse updateResponse = null;
				if (intent.hasExtra("response")) {
					updateResponse = (UpdateResponse) intent
							.getSerializableExtra("response");
				}

				if (updateResponse != null
						&& !TextUtils.isEmpty(updateResponse.Code)
						&& updateResponse.Code.equals("0000")
						&& updateResponse.Data != null) {
					if (TextUtils.isEmpty(updateResponse.Data.URL)
							&& !TextUtils.isEmpty(updateResponse.Data.Describe)) {
						showToast(updateResponse.Data.Describe);
					} else {
						if (updateResponse.Data != null
								&& !TextUtils.isEmpty(updateResponse.Data.URL)) {
							showUpdateDialog(updateResponse.Data);
						}
					}
				}
			}
		}
	};

	/**
	 * 显示更新对话框
	 * @param updateEntry 更新信息对象
	 */
	private void showUpdateDialog(final UpdateResponse.UpdateEntity updateEntry) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Not cancelable by back or an outside tap. The negative button is added only when
		// IsUpdate is 0, so otherwise the update button is the only way out.
		alertDialog.setCancelable(false);
		alertDialog.setTitle(R.string.app_update_title);
		if (!TextUtils.isEmpty(updateEntry.Describe)) {
			alertDialog.setMessage(updateEntry.Describe);
		}
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.app_update_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new task is created on each click, since an AsyncTask instance runs
						// only once.
						final DownloadUpdateTask downloadTask = new DownloadUpdateTask(MySetActivity.this);

						// 初始化进度条对话框
						progressDialog = new AppCompatDialog(MySetActivity.this);
						progressDialog.setTitle(R.string.app_update_downloading);
						progressDialog.setCancelable(false);

						progressView = getLayoutInflater().inflate(R.layout.dialog_update, null);
						progressDialog.setContentView(progressView);
						// The cancel button shows only when IsDown is 0. Tapping it dismisses the
						// dialog and cancels the task, allowing its thread to be interrupted.
						progressView.findViewById(R.id.dialog_update_cancel).setVisibility(updateEntry.IsDown == 0? View.VISIBLE : View.GONE);
						progressView.findViewById(R.id.dialog_update_cancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								progressDialog.dismiss();
								downloadTask.cancel(true);
							}
						});
						progressDialog.show();

						// The second argument becomes the subdirectory name used by downloadFile
						// when it builds the save path.
						downloadTask.execute(updateEntry.URL, "Update");
					}
				});
		if (updateEntry.IsUpdate == 0) {
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}
		alertDialog.show();
	}

	/**
	 * contentLength comes from the response header, sizeText is its formatted form, and
	 * downloadedBytes accumulates the chunk sizes reported through publishProgress.
	 */
	class DownloadUpdateTask extends AsyncTask<String, Integer, String> {
		// 应用程序Context
		private Context context;
		private int contentLength;
		private String sizeText;
		private int downloadedBytes;

		public DownloadUpdateTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return downloadFile(params);
		}

		@Override
		protected void onPostExecute(String result) {
			installApk(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

        /**
         * Sizes below 0x100000 (1048576) become whole kilobytes, so 5000 gives "4K". Larger sizes
         * are divided by 1048576 and printed with up to two decimals, so 1572864 gives "1.5M".
         * Zero or negative sizes, such as an unknown content length of -1, return null.
         */
        private String formatSize(int size) {
			String result = null;
            if (size > 0 && size < 0x100000) {
                result = size / 0x400 + "K";
            } else if (size >= 0x100000) {
                result = new DecimalFormat(".##").format(size / 1.048576e6) + "M";
            }
			return result;
        }

		protected String downloadFile(String... params) {
			String result = null;
			HttpURLConnection conn = null;
			InputStream inStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				String urlStr = params[0];
				String relativePath = params[1];
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(1000 * 10);
				conn.connect();
				// Any status other than 200 returns null, and installApk then shows the download
				// error.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					contentLength = conn.getContentLength();
					sizeText = formatSize(contentLength);
					ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) progressView.findViewById(R.id.dialog_update_progressbar);
					progressBar.setMax(contentLength);
					inStream = conn.getInputStream();
					// The save path is chosen in this order: the external files dir for
					// relativePath plus the URL's file part; if that dir is null, a path built
					// under Android/data/<package>/files/<relativePath>; if storage is not
					// mounted, the internal files dir. A URL file part of /a/app.apk ends the path
					// with /a/app.apk.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						if (context.getExternalFilesDir(relativePath) != null)
							result = context.getExternalFilesDir(relativePath)
									.getPath() + url.getFile();
						else
							result = Environment.getExternalStorageDirectory()
									.getPath()
									+ "/Android/data/"
									+ MaisidiApplication.getInstance()
											.getPackageName()
									+ "/files"
									+ "/"
									+ relativePath
									+ url.getFile();
					} else
						result = getFilesDir().getPath() + url.getFile();
					File saveFile = new File(result);
					File dirFile = new File(saveFile.getParent());
					// mkdirs also creates the nested directories that come from the URL's path.
					dirFile.mkdirs();
					saveFile.createNewFile();
					// The body is read in 1024-byte chunks, and each chunk's length is published
					// as progress. The bytes are collected in memory and written to the file in
					// one call after the stream ends.
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buff = new byte[1024];
					int len = 0;
					while ((len = inStream.read(buff)) != -1) {
						publishProgress(len);
						outStream.write(buff, 0, len);
					}
					outStream.close();
					inStream.close();
					byte[] data = outStream.toByteArray();
					fileOutputStream = new FileOutputStream(
							saveFile);
					fileOutputStream.write(data);
					fileOutputStream.close();
				} else {
					result = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream and file are closed and the connection dropped whether the download
				// succeeded or threw.
				try { if (inStream != null) inStream.close(); } catch (Exception ignored) { }
				try { if (fileOutputStream != null) fileOutputStream.close(); } catch (Exception ignored) { }
				if (conn != null) conn.disconnect();
			}
			return result;
		}

		protected void updateProgress(Integer... values) {
			super.onProgressUpdate(values);
			downloadedBytes += values[0];
			// For example, 524288 of 1048576 bytes gives 50%. With an unknown length, the percent
			// stays 0, and because sizeText is then null the size text shows only the downloaded
			// amount.
			int percent = contentLength > 0 ? (int) ((double) downloadedBytes/contentLength*100) : 0;
			ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) progressView.findViewById(R.id.dialog_update_progressbar);
			progressBar.setProgress(downloadedBytes);
			((TextView)progressView.findViewById(R.id.dialog_update_percent)).setText(percent + "%");
			((TextView)progressView.findViewById(R.id.dialog_update_size)).setText(formatSize(downloadedBytes) + (sizeText != null ? "/" + sizeText : ""));
		}

		/**
		 * Dismisses the progress dialog first. A null or empty result posts the download-error
		 * string to the application's handler. An existing file is opened with an ACTION_VIEW
		 * intent of the APK MIME type, so the package installer handles it.
		 */
		protected void installApk(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				// 显示提示信息
				MaisidiApplication
						.getInstance()
						.handler
						.obtainMessage(0,
								R.string.app_update_download_error)
						.sendToTarget();
			} else {
				// 安装下载的apk
				File file = new File(result);
				if (file == null || !file.exists()) {
					return;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + result),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver that onCreate registered, once per activity instance.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
