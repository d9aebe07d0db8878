// Stand-in for the Baidu location SDK (a device service, not served): hands on to Android's
// LocationManager, with the city and district from android.location.Geocoder where it answers.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = option.mode == LocationClientOption.LocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            // Android takes a scan span of 0 as no minimum interval and keeps updating, while
            // Baidu's SDK treats 0 as a single fix.
            manager.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
        } catch (RuntimeException e) {
            Log.e("LocationClient", "no location from " + provider, e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        String city = null;
        String district = null;
        if (option.needAddress) {
            try {
                List<Address> addresses = new Geocoder(context)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    city = addresses.get(0).getLocality();
                    district = addresses.get(0).getSubLocality();
                }
            } catch (Exception e) {
                Log.e("LocationClient", "no address", e);
            }
        }
        // Coordinates pass on as Android gives them and are not converted to a Baidu coordinate
        // type, as the SDK does.
        BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(), city, district);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
