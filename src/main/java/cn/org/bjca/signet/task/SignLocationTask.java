/*
 * Logs the user in automatically, then fetches a document's signing location and reports it to the
 * context through SignetCallBack. onPreExecute initialises SignetConfig and SignDataBuilder and
 * shows a progress dialog. doInBackground checks the service host and posts "m2/userlogin",
 * storing the returned token, user name and sign image in secure prefs. It then uses that token to
 * post "m2/getsignlocation" for docId. onPostExecute dismisses the dialog and either builds a
 * DocuInfoResultEntity from locationResponse or shows errMsg as a toast. The context must
 * implement SignetCallBack.
 */
package cn.org.bjca.signet.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.protocol.LocationRequest;
import cn.org.bjca.signet.helper.protocol.LocationResponse;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginRequest;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.sdk.DocuInfoResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;

public final class SignLocationTask extends AsyncTask{

	private Context context;
	private ProgressDialog progressDialog;
	private String msspId;
	private String docId;
    private String errMsg;
    private LocationRequest locationRequest;
    /**
     * Set only when the location call succeeds, and read only on the success path of
     * onPostExecute.
     */
    private LocationResponse locationResponse;
    private UserAutoLoginRequest loginRequest;
    private UserAutoLoginResponse loginResponse;
    
	public SignLocationTask(Context context,String msspId,String docId) {
		
		super();
		this.context = context;
		this.msspId = msspId;
		this.docId = docId;
	}
	
	private Boolean loginAndFetchLocation(){
		
		// Removes the "/MSSPServer/" segment so that only the host part is checked.
		String host = SignetConfig.getSignetConfigInfo("SERVICE_URL").replace("/MSSPServer/", "");
		
		// An unreachable host returns false with errMsg still null, so the generic network toast
		// is shown.
		if(!HttpUtils.isServiceAvailable(host)){
			return false;
		}
		
		loginRequest = new UserAutoLoginRequest();
		loginRequest.setAppId(SignetPrefs.getSecurePref(context, "KEY_APP_ID"));
		loginRequest.setMsspID(msspId);
		loginRequest.setDeviceInfo(AndroidUtils.getDeviceInfo(context));
		
		try{
			loginResponse = HttpUtils.post("m2/userlogin", JsonUtils.toJson(loginRequest), UserAutoLoginResponse.class);
			
			// Any errCode other than "0" stops the task with the server's message, and no prefs
			// are written.
			if(!loginResponse.getErrCode().equalsIgnoreCase("0")){
				this.errMsg = loginResponse.getErrMsg();
				return false;
			}
			
			// The prefs are written before the location request, so they stay even if that request
			// fails.
			SignetPrefs.putSecurePref(context,"KEY_MSSP_ID", msspId);
			SignetPrefs.putSecurePref(context,"KEY_ACCESS_TOKEN"+msspId, loginResponse.getAccessToken());
			SignetPrefs.putSecurePref(context,"KEY_USER_NAME"+msspId, loginResponse.getUserName());
            SignetPrefs.putSecurePref(context,"KEY_SIGN_IMAGE" + msspId, loginResponse.getSignImage());
										
		}catch (Exception e) {
			
			this.errMsg = e.getMessage();
			return false;
		}
		
		this.locationRequest = new LocationRequest();
		// The token is taken straight from the login response rather than read back from the
		// prefs.
		this.locationRequest.setAccessToken(this.loginResponse.getAccessToken());
		this.locationRequest.setId(this.docId);
		this.locationRequest.setVersion("2.0");
		this.locationRequest.setImage("");

		try {
			this.locationResponse = HttpUtils.post("m2/getsignlocation", JsonUtils.toJson(this.locationRequest), LocationResponse.class);

			if(!this.locationResponse.getErrCode().equalsIgnoreCase("0")){
				this.errMsg = this.locationResponse.getErrMsg();
				return false;
			}

		}catch (Exception e) {

			this.errMsg = e.getMessage();
			return false;
		}
		return true;
	}
	
	private void showResult(Boolean result){
		
		DialogUtils.dismissProgressDialog(this.progressDialog);
		
		if(result) {
			DocuInfoResultEntity resultEntity = new DocuInfoResultEntity();
            resultEntity.setDocuStatus(locationResponse.getDocuStatus());
            resultEntity.setViewURL(locationResponse.getViewURL());
			resultEntity.setLocation(locationResponse.getLocation());
			// The response's image data is prefixed to form a PNG data URI.
			resultEntity.setImage("data:image/png;base64,"+locationResponse.getImage());
            resultEntity.setMsg("SUCCESS");
            resultEntity.setRequestCode(1043);
            resultEntity.setStatus("0000");
			((SignetCallBack) context).getDocuInfoCallBack(resultEntity);
		}
		else {
			if(errMsg == null || "".equals(errMsg))
			Toast.makeText(context, "当前网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
			else
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
		}
		
		super.onPostExecute(result);
	}


	@Override
	protected final Object doInBackground(Object... params) {
		
		return loginAndFetchLocation();
	}

	@Override
	protected final void onPostExecute(Object result) {

		DialogUtils.dismissProgressDialog(this.progressDialog);
		
		if((Boolean) result) {
			DocuInfoResultEntity resultEntity = new DocuInfoResultEntity();
            resultEntity.setDocuStatus(locationResponse.getDocuStatus());
            resultEntity.setViewURL(locationResponse.getViewURL());
			resultEntity.setLocation(locationResponse.getLocation());
			resultEntity.setImage("data:image/png;base64,"+locationResponse.getImage());
            resultEntity.setMsg("SUCCESS");
            resultEntity.setRequestCode(1043);
            resultEntity.setStatus("0000");
			((SignetCallBack) context).getDocuInfoCallBack(resultEntity);
		}
		else {
			// A null or empty errMsg, such as from an exception without a message, falls back to
			// the generic network-unavailable text.
			if(errMsg == null || "".equals(errMsg))
			Toast.makeText(context, "当前网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
			else
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
		}
		
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {

		super.onPreExecute();
		// Runs on the UI thread before doInBackground, which reads "SERVICE_URL" through
		// SignetConfig.
		SignetConfig.init(context);
		SignDataBuilder.init(context);
		this.progressDialog = DialogUtils.showProgressDialog(this.context, "签名生成中...");
	}

}
