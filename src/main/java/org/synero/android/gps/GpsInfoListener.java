/*
 * Callback that receives each location fix GpsInfoAccess dispatches to its listeners.
 */
package org.synero.android.gps;

import android.location.Location;

import java.util.EventListener;

/**
* 查看gps坐标，用于获取手机当前gps坐标后处理
*
*/
public interface GpsInfoListener extends EventListener {

	public void onGPSInfoListener(Location location);

}
