/*
 * Shows a dialog that cannot be cancelled, offering retry and exit when connectivity is lost, but
 * only while the app is in the foreground; otherwise the service stops itself. onCreate builds the
 * empty dialog once, and each start command fills it and shows it. Retry shows a progress bar for
 * 500 ms; then, if the network is available, it starts CheckConnectivityService to ping again and
 * stops this service. Exit or Back stops the service and finishes every activity on the stack, and
 * onDestroy closes the dialog.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.R;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.ActivityStackManager;

public class ConnectivityAlertService extends Service {
	/**
	 * Created once in onCreate and reused by every start command; each showDialog call replaces
	 * its content view.
	 */
	private AlertDialog dialog;

	public ConnectivityAlertService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This R is the support design library's, imported above, which supplies the dialog theme;
		// the app's own layouts and ids are referenced through the fully qualified app R.
		dialog = new AlertDialog.Builder(this,
				R.style.Theme_AppCompat_Light_Dialog_Alert).create();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showDialog();
		return super.onStartCommand(intent, flags, startId);
	}

	private void showDialog() {
		// Execution continues after stopSelf(), so return before the dialog is built and shown.
		// onDestroy dismisses it when the service ends.
		if (!CommonUtils.isAppInForeground()) {
			stopSelf();
			return;
		}
		// Because the dialog cannot be cancelled, an outside touch does not close it; Back is
		// handled by the key listener below instead.
		dialog.setCancelable(false);
		final View contentView = LayoutInflater.from(this).inflate(
				com.elvelin.vip.logistics.R.layout.dialog_connectivity, null);
		contentView.findViewById(com.elvelin.vip.logistics.R.id.retry_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hides the buttons and shows the spinner while the delayed check is
						// pending.
						contentView.findViewById(com.elvelin.vip.logistics.R.id.retry_layout)
								.setVisibility(View.INVISIBLE);
						contentView.findViewById(com.elvelin.vip.logistics.R.id.retry_progressbar)
								.setVisibility(View.VISIBLE);
						// The Handler is created on the main thread inside the click callback, so
						// handleMessage runs there after 500 ms and can update the views.
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								contentView.findViewById(com.elvelin.vip.logistics.R.id.retry_layout)
										.setVisibility(View.VISIBLE);
								contentView
										.findViewById(com.elvelin.vip.logistics.R.id.retry_progressbar)
										.setVisibility(View.INVISIBLE);

								// If the network is still unavailable, the buttons come back and
								// the dialog stays up for another retry.
								if (CommonUtils.isNetworkAvailable()) {
									startService(new Intent(
											ConnectivityAlertService.this,
											CheckConnectivityService.class));
									stopSelf();
								}
							}
						}.sendEmptyMessageDelayed(0, 500);
					}
				});
		contentView.findViewById(com.elvelin.vip.logistics.R.id.retry_exit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stop();
					}
				});
		dialog.setView(contentView);
		// The system-alert window type lets a Service, which has no activity window, display the
		// dialog.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the key-up event of Back calls stop, so one press acts once; returning
				// false leaves the event to the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					stop();
				}
				return false;
			}

		});
		dialog.show();
	}

	/**
	 * Stopping the service closes the dialog through onDestroy, and finishing all activities
	 * leaves no app screen open.
	 */
	private void stop() {
		stopSelf();
		ActivityStackManager.getInstance().finishAllActivities();
	}

	@Override
	public void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
