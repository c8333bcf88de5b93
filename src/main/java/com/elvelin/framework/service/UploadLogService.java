package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.elvelin.framework.db.LogDao;
import com.elvelin.framework.entry.LogEntity;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.LogUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Same load-then-check flow as UploadLogInfoService, but for LogEntity records read through
 * LogDao.
 */
public class UploadLogService extends Service {

	private String tag = getClass().getSimpleName();

	public UploadLogService() {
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
		// The database read runs in an AsyncTask to keep it off the main thread.
		new LoadLogsTask().execute();
		return super.onStartCommand(intent, flags, startId);
	}

	class LoadLogsTask extends AsyncTask<String, Integer, List<LogEntity>> {

		@Override
		protected List<LogEntity> doInBackground(String... params) {
			return loadLogs(params);
		}

		@Override
		protected void onPostExecute(List<LogEntity> logs) {
			handleLogs(logs);
		}

		protected List<LogEntity> loadLogs(String... params) {
			List<LogEntity> logs = LogDao.getInstance().findLogs();
			return logs;
		}

		protected void handleLogs(List<LogEntity> list) {
			// Stops itself on every path: nothing stored, no network, or logs it cannot send.
			if (list != null && list.size() != 0) {
				if (!CommonUtils.isNetworkAvailable()) {
					stopSelf();
				} else {
					// No upload address is known for these logs, so they stay stored for a later
					// start and the service stops here too.
					stopSelf();
				}
			} else {
				stopSelf();
			}
		}
	}

	/**
	 * Serializable wrapper holding the list of log entities under the field data.
	 */
	class UploadRequest implements Serializable {
		private static final long serialVersionUID = 1L;
		public List<LogEntity> data;
	}

}
