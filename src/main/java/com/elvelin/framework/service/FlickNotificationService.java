/*
 * Posts one flick notification from a start intent's "title" and "text" extras and cancels it when
 * the service is destroyed. Each start carrying both extras posts under the same id, so it
 * replaces the previous notification and increments a per-instance count. Tapping the notification
 * opens TabActivity with a "flick" flag and the "platform" extra. onCreate must obtain the
 * NotificationManager before either posting or cancelling can work.
 */
package com.elvelin.framework.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.vip.logistics.R;

public class FlickNotificationService extends Service {
	private NotificationManager mNotificationManager;
	/**
	 * Counts the notifications posted since this instance was created and is shown as content
	 * info; it resets to 0 when the service is recreated.
	 */
	private int count;

	public FlickNotificationService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.hasExtra("title") && intent.hasExtra("text")) {
				// "platform" is optional; without it, getStringExtra returns null and the target
				// intent carries a null platform.
				showNotification(intent.getStringExtra("title"),
						intent.getStringExtra("text"), intent.getStringExtra("platform"));
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(String title, String text, String platform) {
		count++;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.stat_notify_chat);
		// Only below Lollipop are a large logo icon and a ticker added.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			builder.setLargeIcon(BitmapFactory.decodeResource(
					getResources(), R.drawable.logo));
			builder.setTicker(title);
		}
		builder.setContentInfo(String.valueOf(count));
		builder.setContentTitle(title);
		builder.setContentText(text);

		// Set the priority of this notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			builder.setPriority(Notification.PRIORITY_HIGH);

		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setAutoCancel(true);

		Intent targetIntent = new Intent();
		targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The "flick" flag lets TabActivity recognise that it was opened from this notification.
		targetIntent.putExtra("flick", true);
		targetIntent.putExtra("platform", platform);
		targetIntent.setClass(this, TabActivity.class);
		// Extras are not part of PendingIntent matching, so this notification's id is used as the
		// request code to keep its PendingIntent apart from the alarm notification's.
		PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.msg_type_flick,
				targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		// Repeated starts reuse this id and replace one notification, which onDestroy then
		// cancels.
		mNotificationManager.notify(R.string.msg_type_flick, builder.build());
	}

	@Override
	public void onDestroy() {
		cancelNotification();
		super.onDestroy();
	}

	private void cancelNotification() {
		mNotificationManager.cancel(R.string.msg_type_flick);
	}
}
