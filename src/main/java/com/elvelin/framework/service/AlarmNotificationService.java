/*
 * Posts one alarm notification built from a start intent's extras and removes it when the service
 * is destroyed. onCreate fetches the NotificationManager, and both showNotification and
 * cancelNotification depend on it. Each start that carries both "title" and "text" posts under the
 * same notification id, so the new notification replaces the previous one while a running count
 * goes up. Tapping it opens TabActivity on the tab named by the "tabNum" extra.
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

public class AlarmNotificationService extends Service {
	private NotificationManager mNotificationManager;
	/**
	 * Counts the notifications posted by this service instance and is shown as the content info;
	 * it starts again at 0 whenever the service is recreated.
	 */
	private int count;

	public AlarmNotificationService() {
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
			// Both extras must be present, so a start without them, or a null intent on restart,
			// posts nothing; a missing "tabNum" falls back to 2.
			if (intent.hasExtra("title") && intent.hasExtra("text")) {
				showNotification(intent.getStringExtra("title"),
						intent.getStringExtra("text"), intent.getIntExtra("tabNum", 2));
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(String title, String text, int tabNum) {
		// Incremented before display, so the third start of one instance shows "3".
		count++;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.stat_notify_chat);
		// Below Lollipop the builder also gets the large logo icon and a ticker; newer versions
		// get neither.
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
		targetIntent.putExtra("tabNum", tabNum);
		targetIntent.setClass(this, TabActivity.class);
		// Request code 0 together with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose
		// "tabNum" extra is replaced by the newest value.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		// The string resource id serves as the notification id, which lets cancelNotification
		// remove exactly this notification.
		mNotificationManager.notify(R.string.msg_type_alarm, builder.build());
	}

	@Override
	public void onDestroy() {
		cancelNotification();
		super.onDestroy();
	}

	private void cancelNotification() {
		mNotificationManager.cancel(R.string.msg_type_alarm);
	}
}
