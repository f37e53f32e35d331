/*
 * Runs one HTTP GET in the background, parses the body as a JSON object and, in onPostExecute,
 * routes the outcome to the listener. The return value carries the data, and the exception field
 * tells onPostExecute which kind of failure happened.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;

import com.normenia.R;
import com.normenia.exception.ErrorException;
import com.normenia.util.HttpGetContent;

import org.json.JSONObject;

/**
 * Reports a reservation request; the listener gets the parsed JSON with a message, null with the
 * server's refusal text, or a network problem.
 */
public class ReserveVehicleAsyncTask extends AsyncTask<String, String, JSONObject> {

    private Context context;
    private OnReserveVehicleCompleted listener;
    /**
     * Set only when the fetch throws ErrorException; onPostExecute checks it before the result.
     */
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
            // Kept so that onPostExecute passes its message on rather than reporting a network
            // problem.
            this.exception = ex;
        } catch (Exception e) {
            // Any other failure, including an unparseable body or a missing URL argument, returns
            // null with no exception kept, which onPostExecute reports as a network problem.
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        if (exception != null) {
            listener.onReserveVehicleCompleted(jsonObject,exception.getMessage());
        } else if (jsonObject == null) {
            listener.networkProblem();
        } else {
            listener.onReserveVehicleCompleted(jsonObject, context.getString(R.string.reservation_request_success));
        }
    }
}
