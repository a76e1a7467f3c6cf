/*
 * Wraps the Android LocationManager to push location fixes to registered GpsInfoListener objects.
 * The constructor picks the best enabled provider for fine accuracy, altitude, bearing, no cost
 * and medium power, and setProvider may replace that choice. The chosen provider may be null,
 * which getGpsEnabled and startGpsInfoAccess both check. startGpsInfoAccess delivers the last
 * known fix at once, then subscribes for updates that flow through locationListener to every
 * listener until endGpsInfoAccess unsubscribes.
 */
package org.synero.android.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Vector;

/**
 * 控制GPS卫星信息接口
 * 
 */
public class GpsInfoAccess {

	LocationManager locationManager;
	Context mContext;
	String provider;
	Vector<GpsInfoListener> gpsInfoListeners;

	/**
	 * Forwards every new fix to the listeners; provider and status changes are ignored.
	 */
	LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			activateGpsInfoEvent(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

	private GpsInfoAccess(Context context, boolean autoSelectProvider) {
		provider = LocationManager.GPS_PROVIDER;
		gpsInfoListeners = new Vector<GpsInfoListener>();

		mContext = context;
		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		if (autoSelectProvider) {
			// 使用Criteria设置参数，选择provider
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(true);
			criteria.setBearingRequired(true);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
			provider = locationManager.getBestProvider(criteria, true);
		}
	}

	public GpsInfoAccess(Context context) {
		this(context, true);
	}

	/**
	 * 这个方法必须发生在startGpsInfoAccess()之前。
	 * 
	 * @param provider
	 */
	public void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * 跳转到gps设置对话框
	 */
	public void gotoSetting() {

		mContext.startActivity(new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	public boolean getGpsEnabled() {
		return provider != null && locationManager.isProviderEnabled(provider);
	}

	/**
	 * Requests updates at most every 60 s or 10 m of movement. The subscription is made before the
	 * null-location check, so it stays active even when this throws and must be ended with
	 * endGpsInfoAccess.
	 */
	public void startGpsInfoAccess() throws Exception {
		if (provider == null) {
			throw new Exception("GPS暂无信号");
		}

		Location location = locationManager.getLastKnownLocation(provider);

		// 通过locationListener收集Location Update
		locationManager.requestLocationUpdates(provider, 60000, 10.0f,
				locationListener);

		if (location == null) {
			throw new Exception("GPS暂无信号");
		} else {
			activateGpsInfoEvent(location);
		}
	}

	public synchronized void setOnGPSInfoAccessListener(GpsInfoListener gpsls) {

		gpsInfoListeners.addElement(gpsls);
	}

	public synchronized void removeGPSInfoAccessListener(GpsInfoListener gpsls) {
		gpsInfoListeners.removeElement(gpsls);
	}

	private void activateGpsInfoEvent(Location location) {
		synchronized (this) {
			// Iterates over a copy, so listeners added or removed during a callback do not disturb
			// the loop. The lock is held while the callbacks run.
			Vector tempVec = (Vector) gpsInfoListeners.clone();
			for (int i = 0; i < tempVec.size(); i++) {
				GpsInfoListener gpsls = (GpsInfoListener) tempVec
						.elementAt(i);
				gpsls.onGPSInfoListener(location);
			}
		}
	}

	public void endGpsInfoAccess() {

		locationManager.removeUpdates(locationListener);
	}
}
