/*
 * Tests GpsInfoAccess through Robolectric's shadow LocationManager. setUp registers two listeners;
 * startGpsInfoAccess hands the last known GPS fix to both. Later simulated fixes reach only the
 * listeners still registered, and with no last known fix the start throws with a fixed message.
 */
package org.synero.android.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GpsInfoAccessTest {
	private ShadowLocationManager locations;
	private final List<Location> first = new ArrayList<Location>();
	private final List<Location> second = new ArrayList<Location>();
	/**
	 * Kept in a field so that removal is given the very object that was registered; a second
	 * method reference would be a different object.
	 */
	private final GpsInfoListener secondListener = second::add;
	private GpsInfoAccess access;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		access = new GpsInfoAccess(context);
		access.setOnGPSInfoAccessListener(first::add);
		// A second registration adds a listener alongside the first rather than replacing it,
		// since both hear the last known fix.
		access.setOnGPSInfoAccessListener(secondListener);
	}

	private static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void listenersHearTheLastKnownLocationThenUpdates() throws Exception {
		Location last = at(20.04, 110.35);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		access.startGpsInfoAccess();
		assertEquals(20.04, first.get(0).getLatitude(), 0);
		assertEquals(110.35, second.get(0).getLongitude(), 0);

		access.removeGPSInfoAccessListener(secondListener);
		locations.simulateLocation(at(19.2, 109.7));
		// Simulated updates are delivered through the main looper, so it has to be idled before
		// the lists are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, first.size());
		assertEquals(19.2, first.get(1).getLatitude(), 0);
		// Removed before the simulated fix, so the second listener still has only the last known
		// location.
		assertEquals(1, second.size());
	}

	@Test
	public void noLastKnownLocationThrows() {
		try {
			access.startGpsInfoAccess();
			fail();
		} catch (Exception e) {
			assertEquals("GPS暂无信号", e.getMessage());
		}
	}
}
