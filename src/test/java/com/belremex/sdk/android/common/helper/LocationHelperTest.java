/*
 * Checks that LocationHelper copies fixes from the system LocationManager into a caller's LatLong
 * until it is stopped, driving Robolectric's ShadowLocationManager. Permissions and an enabled GPS
 * provider are set before the request. Every simulated fix after the first is checked only after
 * the main looper is idled.
 */
package com.belremex.sdk.android.common.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.belremex.sdk.android.common.LatLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * Builds a GPS fix at the given coordinates, timestamped on both the wall clock and the
     * elapsed-realtime clock, with 1 metre accuracy.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setAccuracy(1f);
        return location;
    }

    @Test
    public void keepsALatLongUpToDateUntilUpdatesStop() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(at(32.77, -96.79));

        LatLong latLong = new LatLong();
        LocationHelper.requestLocationUpdates(app, latLong);
        // The fix simulated before the request is already in the LatLong when
        // requestLocationUpdates returns, without idling the looper.
        assertEquals(32.77, latLong.getLatitude(), 1e-9);

        locations.simulateLocation(at(30.26, -97.74));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(30.26, latLong.getLatitude(), 1e-9);

        // Stopping uses the same LatLong that was registered. After that, a third fix leaves the
        // latitude at the second fix's 30.26.
        LocationHelper.stopLocationUpdates(app, latLong);
        locations.simulateLocation(at(29.76, -95.36));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(30.26, latLong.getLatitude(), 1e-9);
    }
}
