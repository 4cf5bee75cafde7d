package com.jallevel.tcl.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.jallevel.tcl.util.MyAppUser;

/**
 * 上报车辆位置: while running, listens to the GPS and network providers (those the device has) and
 * sends each fix to the server with WebGSLService.upAddress on a worker thread. At most one fix
 * per provider every 30 s. Stops listening when destroyed.
 */
public class UpAddService extends Service {

	private static final long MIN_TIME = 30000;

	private LocationManager mLocationManager;

	private LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			new Thread() {
				public void run() {
					WebGSLService.upAddress(location.getLatitude(), location.getLongitude(),
							MyAppUser.my.getId());
				}
			}.start();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (mLocationManager.getAllProviders().contains(provider)) {
				try {
					mLocationManager.requestLocationUpdates(provider, MIN_TIME, 0, mListener);
				} catch (SecurityException e) {
					// 没有定位权限
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		mLocationManager.removeUpdates(mListener);
		super.onDestroy();
	}
}
