/*
 * Checks that UpAddService reports location fixes to the server only while it runs. A fix during
 * the first run must reach the message log and a fix after destroy must not. A fix after a new
 * start must reach the log again. message wraps the checked exceptions of lastMessage so it can be
 * used inside waitFor lambdas. at builds a GPS fix at longitude 113.9.
 */
package com.jallevel.tcl;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.jallevel.tcl.service.UpAddService;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class UpAddServiceTest extends AppTestBase {

	@Test
	public void sendsLocationWhileRunningOnly() throws Exception {
		loginAs("13800000010");
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted to the application before the service is created.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Creates the service and delivers one start command with flags 0 and start id 0.
		ServiceController<UpAddService> service = Robolectric.buildService(UpAddService.class).create().startCommand(0, 0);
		// the message log outlives runs, so each run reports latitudes of its own
		double lat = 22 + new Random().nextInt(100000) / 1e6;
		shadowOf(lm).simulateLocation(at(lat));
		// The expected prefix embeds lat as Java prints a double, for example 22.012345, so it
		// matches only a report that carries those same digits.
		waitFor(() -> "113.9".equals(message("LOC 9 " + lat + " ")));

		service.destroy();
		// past the 30 s update interval, so a listener left registered would get the next fix
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		// This fix arrives while no service is running.
		shadowOf(lm).simulateLocation(at(lat + 0.5));
		// A fresh service instance; the destroyed controller is not reused.
		Robolectric.buildService(UpAddService.class).create().startCommand(0, 0);
		shadowOf(lm).simulateLocation(at(lat + 1));
		waitFor(() -> "113.9".equals(message("LOC 9 " + (lat + 1) + " ")));
		// This runs only after the later fix is in the log, so a report of the +0.5 fix made
		// before then would already show.
		assertNull(message("LOC 9 " + (lat + 0.5) + " "));
	}

	/**
	 * Checked exceptions become AssertionErrors so the call can sit inside lambdas without a
	 * throws clause.
	 */
	private static String message(String prefix) {
		try {
			return lastMessage(prefix);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Location at(double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(113.9);
		// Wall-clock and elapsed-realtime stamps are set to now, so every fix carries current
		// times.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}
}
