/*
 * Fetches the geofence locations as a JSON object for an OnGeofenceLocationsCompleted. Building
 * the task also creates the signed URL and starts it, so callers only construct it. The URL is
 * signed like the other requests: timestamp and username in the path, then an HMAC of that path
 * keyed with the stored password hash. Failures from the network or from parsing become null and
 * are reported as networkProblem.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;

import com.normenia.StorageContainer;
import com.normenia.Utils;
import com.normenia.util.HttpGetContent;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeofenceAsyncTask extends AsyncTask<String, String, JSONObject> {

    private JSONArray parkingSpotsJsonArray;
    private Context context;
    private OnGeofenceLocationsCompleted listener;


    public GeofenceAsyncTask(Context context, OnGeofenceLocationsCompleted listener) {
        this.context = context;
        this.listener = listener;

        // The task runs as soon as it is built. A second execute call would make AsyncTask throw.
        execute(getUrl());
    }

    public String getUrl() {
        // The timestamp is taken at construction and becomes part of the signed path.
        long unixTs = Utils.getUnixTs();
        String stringUnsignedPart = "/api/folder/carsharing/model/geofence/method/get-locations/ts/" + unixTs + "/key/" + StorageContainer.getUsername();
        String signature = Utils.calcHmac(stringUnsignedPart, StorageContainer.getPassword());
        String urn = stringUnsignedPart + "/signature/" + signature;
        String url = StorageContainer.host + urn;
        return url;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jObject;
        try {
            String responseString = new HttpGetContent(context).getContent(params[0]);
            // A reply that is a JSON array rather than an object throws here and is reported as a
            // network problem.
            jObject = new JSONObject(responseString);

        } catch (Exception e) {
            e.printStackTrace();
            jObject = null;
        }
        return jObject;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        System.out.println(result);

        if (parkingSpotsJsonArray == null) {
        }

        // Exactly one of the two listener methods is called for each run.
        if (result == null) {
            listener.networkProblem();

        } else {
            listener.onGeofenceLocationsCompleted(result);
        }
    }

    public JSONArray getParkingSpotsJsonArray() {
        return parkingSpotsJsonArray;
    }
}
