/*
 * Runs a location client that reports about once a second and saves accepted fixes to preferences,
 * broadcasting ACTION_LOCATION after each save. onCreate registers the listener and sets the
 * client options once. Each start command sets isLocating and starts the client. Unless "keep" is
 * true, the listener clears isLocating after the first accepted fix and stops the service, whose
 * onDestroy stops the client.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvelin.framework.util.PreferenceHelper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService extends Service {
	private LocationClient mLocationClient;
	private LocationReceiver mLocationListener;
	/**
	 * Gates the listener: it is cleared after a one-shot fix and in onDestroy, so callbacks that
	 * arrive afterwards change nothing.
	 */
	private boolean isLocating;
	/**
	 * Persists across start commands; a start without the "keep" extra leaves the earlier value in
	 * place.
	 */
	private boolean keep;

	public LocationService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationListener = new LocationReceiver();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		// A 1000 ms scan span produces repeated callbacks until the client is stopped.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.hasExtra("keep")) {
				keep = intent.getBooleanExtra("keep", false);
			}
		}

		isLocating = true;
		mLocationClient.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		isLocating = false;
		mLocationClient.stop();
		super.onDestroy();
	}

	class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (isLocating) {
				if (location != null) {
					// Only accept the location result types treated as successful
					if (location.getLocType() == 61
							|| location.getLocType() == 161
							|| location.getLocType() == 66
							|| location.getLocType() == 65) {
						// In one-shot mode the flag is cleared first, so the saves and the
						// broadcast still happen and the check below then stops the service.
						if (!keep) {
							isLocating = false;
						}
						String city = location.getCity();
						double latitude = location.getLatitude();
						double longitude = location.getLongitude();
						float radius = location.getRadius();
						float direction = location.getDirection();
						String addrLoaction = location.getAddrStr();

						PreferenceHelper.getInstance().put("city", city);
						// Latitude and longitude are stored as strings, with longitude under the
						// key "lontitude"; readers must use that exact key.
						PreferenceHelper.getInstance().put("latitude", String.valueOf(latitude));
						PreferenceHelper.getInstance().put("lontitude", String.valueOf(longitude));
						// Radius and direction are stored as floats, not strings.
						PreferenceHelper.getInstance().put("radius", radius);
						PreferenceHelper.getInstance().put("direction", direction);
						PreferenceHelper.getInstance().put("addrLoaction", addrLoaction);

						sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_LOCATION"));
						// stopSelf leads to onDestroy, which stops the location client.
						if (!isLocating) {
							stopSelf();
						}
					}
				}
			}
		}
	}
}
