/*
 * Subscribes to every enabled location provider when constructed, with no minimum time or distance
 * between updates. The first location that arrives goes to the context, which must implement
 * OnFetchCoordinatesCompleted. After that, updates from all providers stop.
 */
package com.normenia.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.normenia.async.OnFetchCoordinatesCompleted;

/**
 * Trazi lokaciju od ukljucenih provajdera i prvu predaje kontekstu.
 */
public class GPSTracker implements LocationListener {

    private Context context;
    private LocationManager locationManager;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("GPSTracker", location.toString());
        // Removing updates before handing the location on stops further callbacks from all
        // providers.
        locationManager.removeUpdates(this);
        ((OnFetchCoordinatesCompleted) context).onFetchCoordinatesCompleted(location);
    }
}
