/*
 * Runs as a started service that reads the stored LogInfoEntity records on a background task,
 * then, back on the main thread, either stops or chains a second task when records exist and the
 * network is available. The second task wraps the list in an UploadRequest and converts it to
 * JSON, and its String result goes to handleUploadResponse. That handler deletes all stored
 * records only when the parsed Code is "0000". Every branch of handleLogs and handleUploadResponse
 * ends in stopSelf, so the service stops itself once each run finishes.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.elvelin.framework.db.LogInfoDao;
import com.elvelin.framework.entry.LogInfoEntity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.LogUtil;

import java.io.Serializable;
import java.util.List;

public class UploadLogInfoService extends Service {

	private String tag = getClass().getSimpleName();

	public UploadLogInfoService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.log(tag, "onCreate");
	}

	@Override
	public void onDestroy() {
		LogUtil.log(tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.log(tag, "onStartCommand");
		// Loading runs off the main thread; its onPostExecute decides whether the upload task
		// runs.
		new LoadLogsTask().execute();
		return super.onStartCommand(intent, flags, startId);
	}

	class LoadLogsTask extends AsyncTask<String, Integer, List<LogInfoEntity>> {

		@Override
		protected List<LogInfoEntity> doInBackground(String... params) {
			return loadLogs(params);
		}

		@Override
		protected void onPostExecute(List<LogInfoEntity> logs) {
			handleLogs(logs);
		}

		protected List<LogInfoEntity> loadLogs(String... params) {
			List<LogInfoEntity> logs = LogInfoDao.getInstance().findLogInfos();
			return logs;
		}

		protected void handleLogs(List<LogInfoEntity> list) {
			// A null or empty list and an unavailable network both end the service at once, and
			// the stored records are left in place.
			if (list != null && list.size() != 0) {
				if (CommonUtils.isNetworkAvailable()) {
					new UploadLogsTask().execute(list);
				} else {
					stopSelf();
				}
			} else {
				stopSelf();
			}
		}
	}

	class UploadLogsTask extends AsyncTask<List<LogInfoEntity>, Integer, String> {

		@Override
		protected String doInBackground(List<LogInfoEntity>... params) {
			String response = uploadLogs(params);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			handleUploadResponse(response);
		}

		protected String uploadLogs(List<LogInfoEntity>... params) {
			UploadRequest request = new UploadRequest();
			request.data = params[0];
			JsonUtils.toJson(request);
			return null;
		}

		protected void handleUploadResponse(String response) {
			BaseResponse result = JsonUtils.fromJson(response, BaseResponse.class);
			if (result != null) {
				// The records are cleared only on a parsed response with Code "0000", so any other
				// reply keeps them for a later start.
				if (!TextUtils.isEmpty(result.Code) && result.Code.equals("0000")) {
					LogInfoDao.getInstance().deleteAllLogInfos();
				}
			}
			stopSelf();
		}
	}

	class UploadRequest implements Serializable {
		private static final long serialVersionUID = 1L;
		public List<LogInfoEntity> data;
	}

}
