/*
 * A started service that offers no binding: onBind returns null, so clients cannot bind to it.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 时钟服务:ConnectivityReceiver 在它未运行时启动它。
 */
public class TimeTickService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
