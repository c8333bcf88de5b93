/*
 * Before the main flow starts, a background thread checks that the configured service host answers
 * and uploads a crash log from the app's files directory. On the UI thread the task then either
 * continues through the callback's initFromIntent or shows a network dialog, whose close button
 * ErrorDialogListener handles. The Boolean result is false only when the host check fails. It is
 * true otherwise, even when the log is absent or its upload fails. The activity and requestCode
 * fields are package-visible so the listener can end the activity with an error result.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import cn.org.bjca.signet.SignetMainCallback;
import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.helper.protocol.ReportBugResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;

import java.io.File;
import java.io.FileInputStream;

public final class CrashLogUploadTask extends AsyncTask{

	Activity activity; 
	int requestCode;
	private SignetMainCallback callback;
	public CrashLogUploadTask(Activity activity, SignetMainCallback callback, int requestCode) {
		this.activity = activity;
		this.callback = callback;
		this.requestCode = requestCode;
	}

	private Boolean uploadCrashLogs(){
		
		// offline signing needs no server
		if(requestCode == 1051)
			return true;
		
		// Removing the "/MSSPServer/" segment from the configured URL leaves the host part that
		// the reachability check is run against.
		String host = SignetConfig.getSignetConfigInfo("SERVICE_URL").replace("/MSSPServer/", "");
		
		if(!HttpUtils.isServiceAvailable(host)){
			return false;
		}
		try {
			String filePath = activity.getFilesDir().getPath()+"/msspcrash.log";
			File errorFile = new File(filePath);
			if(errorFile.exists()){
				String strResult = "";
				FileInputStream fin = null;
				try {
					fin = new FileInputStream(errorFile);
					// At most 16 KiB (1024 * 16 = 16384 bytes) is read, sized from available(). A
					// longer log is sent truncated.
					int length = fin.available();
					int size = Math.min(length, 1024 * 16);
					byte[] buffer = new byte[size];
					fin.read(buffer, 0, size);
					fin.close();
					// The bytes are decoded with the platform default charset.
					strResult = new String(buffer);
					ReportBugResponse response = HttpUtils.post("m/reportbug", strResult, ReportBugResponse.class);
					// The log is deleted only when the server answers errCode "0". Any other
					// answer leaves the file in place.
					if (response.getErrCode().equals("0")) {
						errorFile.delete();
					}
				} catch (Exception e) {
					// Upload failures are only logged. The method still returns true, so the flow
					// continues.
					Log.e(this.getClass().getName(), "错误日志上传失败。",e);
				}
			} 
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "上传错误文件错误",e);
		}
		return true;
	}
	
	private void showResult(Boolean result){
		super.onPostExecute(result);
		if (result) {
			callback.initFromIntent();
		} else {
			ErrorDialogListener listener = new ErrorDialogListener(this);
			DialogUtils.showDialog(activity,"提示","当前网络不可用，请检查网络连接", "关闭",listener);
		}
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return uploadCrashLogs();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((Boolean) result);
		// True continues through initFromIntent. False means the host was unreachable, so a
		// network-unavailable dialog with a close button is shown.
		if ((Boolean) result) {
			callback.initFromIntent();
		} else {
			ErrorDialogListener listener = new ErrorDialogListener(this);
			DialogUtils.showDialog(activity,"提示","当前网络不可用，请检查网络连接", "关闭",listener);
		}
	}
}
