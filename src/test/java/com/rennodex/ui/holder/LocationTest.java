/*
 * Feeds a simulated network fix to the LocationManager and waits for LocationHolder's singleton to
 * report place and coordinates. @Config installs DeviceGeocoder as the Geocoder shadow, so any
 * reverse lookup the app makes returns one fixed city and district whatever the coordinates are.
 */
package com.rennodex.ui.holder;

import static com.rennodex.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.rennodex.AppCase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device's fixes reach LocationHolder through the location client. */
@Config(shadows = LocationTest.DeviceGeocoder.class)
public class LocationTest extends AppCase {

    /** The device's geocoding service: it knows the place of the test's fix. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Returns true so Geocoder.isPresent() reports the service as available.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            address.setSubLocality("西湖区");
            return Collections.singletonList(address);
        }
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Sets both wall time and elapsed realtime to now; Android treats a Location lacking
        // elapsed realtime as incomplete.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void fixGivesCityDistrictAndPosition() throws Exception {
        LocationHolder holder = LocationHolder.getInstance();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to the listeners registered with the manager.
        shadowOf(manager).simulateLocation(fix(30.25, 120.15));
        waitFor(() -> "杭州市 西湖区".equals(holder.getCity()));
        // Coordinates come back as strings, "30.25" and "120.15", with no extra digits.
        assertEquals("30.25", holder.getLatitude());
        assertEquals("120.15", holder.getLongitude());
    }
}
