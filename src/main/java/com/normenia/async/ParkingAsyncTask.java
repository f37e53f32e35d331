/*
 * Fetches the parking spots as a JSON array for an OnParkingSpotsCompleted. Building the task also
 * creates the signed URL and starts it, so callers only construct it. The URL carries timestamp
 * and username and ends with an HMAC of that path, keyed with the stored password hash. Failures
 * become null and are reported as networkProblem. The result is also kept for
 * getParkingSpotsJsonArray.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;

import com.normenia.StorageContainer;
import com.normenia.Utils;
import com.normenia.util.HttpGetContent;

import org.json.JSONArray;

public class ParkingAsyncTask extends AsyncTask<String, String, JSONArray> {

    private JSONArray parkingSpotsJsonArray;
    private Context context;
    private OnParkingSpotsCompleted listener;


    public ParkingAsyncTask(Context context, OnParkingSpotsCompleted listener) {
        this.context = context;
        this.listener = listener;

        // The task runs as soon as it is built. A second execute call would make AsyncTask throw.
        execute(getUrl());
    }

    public String getUrl() {
        long unixTs = Utils.getUnixTs();
        // The timestamp is taken at construction and is part of the signed path.
        String stringUnsignedPart = "/api/folder/carsharing/model/parking/method/get-spots/ts/" + unixTs + "/key/" + StorageContainer.getUsername();
        String signature = Utils.calcHmac(stringUnsignedPart, StorageContainer.getPassword());
        String urn = stringUnsignedPart + "/signature/" + signature;
        String url = StorageContainer.host + urn;
        return url;
    }

    @Override
    protected JSONArray doInBackground(String... params) {
        JSONArray jArray;
        try {
            String responseString = new HttpGetContent(context).getContent(params[0]);
            // A reply that is a JSON object rather than an array throws and is reported as a
            // network problem.
            jArray = new JSONArray(responseString);

        } catch (Exception e) {
            e.printStackTrace();
            jArray = null;
        }
        return jArray;
    }

    @Override
    protected void onPostExecute(JSONArray result) {

        // Each task runs once, so this simply keeps the result. The getter returns null until this
        // point, and stays null after a failed request.
        if (parkingSpotsJsonArray == null)
            parkingSpotsJsonArray = result;

        if (result == null) {
            listener.networkProblem();

        } else {
            listener.onParkingSpotsCompleted(result);
        }
    }

    public JSONArray getParkingSpotsJsonArray() {
        return parkingSpotsJsonArray;
    }
}
