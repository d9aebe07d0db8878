/*
 * Keeps the latest Baidu location fix as strings for the rest of the app. A single lazily created
 * instance registers itself as the listener of a LocationClient in init. Each fix then overwrites
 * latitude, longitude and city, which the getters return.
 */
package com.rennodex.ui.holder;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHolder implements BDLocationListener {
    private static LocationHolder instance;

    private LocationHolder() {
    }

    /**
     * Synchronized so that two first callers cannot create two instances.
     */
    public static synchronized LocationHolder getInstance() {
        if (instance == null)
            instance = new LocationHolder();
        return instance;
    }

    /**
     * Volatile because the location callback writes these fields and other code reads them without
     * a lock. Both coordinates read "0" until the first fix.
     */
    private volatile String latitude = "0";
    private volatile String longitude = "0";
    private volatile String city = "来自火星";

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    /**
     * Each call creates, configures and starts its own client. Passing the application context
     * keeps the client from holding on to the caller's context.
     */
    public void init(Context context) {
        LocationClient client = new LocationClient(context.getApplicationContext());
        client.registerLocationListener(this);
        configure(client);
        client.start();
    }

    public void configure(LocationClient client) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        // Asks for a fix every 5000 ms in battery-saving mode, in bd09ll coordinates. Address
        // lookup is on so that the city and district can be filled.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        client.setLocOption(option);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // City and district are joined by one space. A fix without an address keeps the city.
        if (bdLocation.getCity() != null) {
            city = bdLocation.getCity() + " " + bdLocation.getDistrict();
        }
        // Coordinates are refreshed on every fix, even one with no city. A latitude of 39.9 is
        // stored as "39.9".
        latitude = String.valueOf(bdLocation.getLatitude());
        longitude = String.valueOf(bdLocation.getLongitude());
    }

}
