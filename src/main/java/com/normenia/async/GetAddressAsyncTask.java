/*
 * Reverse-geocodes the map activity's current position into the first address line in the
 * background, then passes the text back through refreshLocation. The caller must call execute; the
 * parameters are not used.
 */
package com.normenia.async;

import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.normenia.VehicleMapsActivity;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Locale;

public class GetAddressAsyncTask extends AsyncTask<String, String, String> {
    private VehicleMapsActivity listener;
    private Context context;

    public GetAddressAsyncTask(Context context, VehicleMapsActivity listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Uses the application context and the device locale, so the address language follows the
        // device setting.
        Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        String lokacija = "?";

        try {
                // The position is read from the activity on the background thread.
                LatLng position = listener.getPosition();
                // At most one result is requested. An empty list throws on get(0), and that is
                // caught below, leaving "?".
                lokacija = geocoder.getFromLocation(position.latitude, position.longitude, 1).get(0).getAddressLine(0).toString();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return lokacija;
    }

    @Override
    protected void onPostExecute(String lokacija) {
        // Called for every outcome, so the activity receives "?" when no address could be found.
        listener.refreshLocation(lokacija);
    }
}
