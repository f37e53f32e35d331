/*
 * Posts an offer request to a caller-supplied URL and parses the reply as a JSON object for an
 * OnCreateOfferCompleted. The caller must call execute with the URL.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;

import com.normenia.util.HttpGetContent;

import org.json.JSONObject;

public class CreateOfferAsyncTask extends AsyncTask<String, String, JSONObject> {
    private Context context;
    private OnCreateOfferCompleted listener;

    public CreateOfferAsyncTask(Context context, OnCreateOfferCompleted listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jObject;
        try {
            String responseString = new HttpGetContent(context).getContent(params[0]);
            // A reply that is not a JSON object throws and is treated the same as a failed
            // download.
            jObject = new JSONObject(responseString);

        } catch (Exception e) {
            e.printStackTrace();
            jObject = null;
        }
        return jObject;
    }


    @Override
    protected void onPostExecute(JSONObject result) {

        // Both network and parsing failures arrive here as null.
        if (result == null) {
            listener.networkProblem();

        } else {

            listener.onCreateOfferCompleted(result);
        }
    }

}
