/*
 * Pings the host of the configured base service URL once and broadcasts a connectivity-alert
 * action if the ping does not succeed. onHandleIntent only starts a PingTask; the ping process
 * runs in doInBackground, and its exit code is checked in onPostExecute.
 */
package com.elvelin.framework.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.elvelin.framework.config.ApiConstants;

public class CheckConnectivityService extends IntentService {
	private static String tag = CheckConnectivityService.class.getSimpleName();

	public CheckConnectivityService() {
		super(tag);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		new PingTask().execute();
	}

	private void startConnectivityAlertService() {
		sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_CONNECTVITY_ALERT"));
	}

	class PingTask extends AsyncTask<String, Integer, Integer> {
		private String className = getClass().getSimpleName();

		@Override
		protected Integer doInBackground(String... params) {
			return pingServer(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handlePingResult(result);
		}

		protected Integer pingServer(String... params) {
			// Stays -1 when exec or waitFor throws, so a ping that could not run counts as a
			// failure.
			int result = -1;
			Process ping = null;
			try {
				ping = Runtime.getRuntime().exec(
						"ping -c 1 " + Uri.parse(ApiConstants.baseServiceUrl).getHost());
				// waitFor returns the exit status of the ping process; only 0 counts as reachable.
				result = ping.waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The process is destroyed in every path, including when waitFor was interrupted.
				if (ping != null)
					ping.destroy();
			}
			return result;
		}

		protected void handlePingResult(Integer result) {
			// Any result other than 0, including the -1 left by an exception, sends the alert
			// broadcast.
			if (result != 0)
				startConnectivityAlertService();
		}
	}
}
