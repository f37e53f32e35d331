/*
 * Sends a lock request to a caller-supplied URL and shows the server's message as a short toast.
 * The caller must call execute. Of the OnVehicleCompleted listener, only networkProblem is used,
 * and only when the download or parsing fails.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.normenia.util.HttpGetContent;

import org.json.JSONException;
import org.json.JSONObject;

public class LockAsyncTask extends AsyncTask<String, String, JSONObject> {
    private Context context;
    private OnVehicleCompleted listener;


    public LockAsyncTask(Context context, OnVehicleCompleted listener) {
        this.context = context;
        this.listener = listener;

    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jObject;
        try {
            String responseString = new HttpGetContent(context).getContent(params[0]);
            jObject = new JSONObject(responseString);

        } catch (Exception e) {
            e.printStackTrace();
            // Network and parsing failures both become null here.
            jObject = null;
        }
        return jObject;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        System.out.println(result);
        if (result == null) {
            listener.networkProblem();
            // The return keeps the message lookup below from running on a null result.
            return;
        }
            try {
                // If the reply has no "message" key, getString throws JSONException. The empty
                // catch swallows it, so no toast appears.
                String message = result.getString("message");

                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                System.out.println(message);

            } catch (JSONException e) {
            }
    }

}
