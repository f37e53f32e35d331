package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;

import com.normenia.R;
import com.normenia.exception.ErrorException;
import com.normenia.util.HttpGetContent;

import org.json.JSONObject;

/**
 * Reports a reservation request; the listener always gets the parsed JSON, or null on failure,
 * together with a message.
 */
public class ReserveVehicleAsyncTask extends AsyncTask<String, String, JSONObject> {

    private Context context;
    private OnReserveVehicleCompleted listener;
    private Exception exception;

    public ReserveVehicleAsyncTask(Context context, OnReserveVehicleCompleted listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            String responseString = new HttpGetContent(context).getContent(params[0]);
            JSONObject json = new JSONObject(responseString);
            return json;
        } catch (ErrorException ex) {
            this.exception = ex;
        } catch (Exception e) {
            e.printStackTrace();
            // Called from the background thread, and after it onPostExecute still runs with null
            // and reports success text.
            listener.networkProblem();
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // An ErrorException leaves jsonObject null, so listeners must not read the JSON when the
        // message is an error.
        if (exception != null) {
            listener.onReserveVehicleComlpeted(jsonObject,exception.getMessage());
        } else {
            listener.onReserveVehicleComlpeted(jsonObject, context.getString(R.string.reservation_request_success));
        }
    }
}
