/*
 * Sends a reservation-change request to a caller-supplied URL and parses the reply as a JSON
 * object. The caller must call execute with the URL. A captured ErrorException is reported first,
 * through onReserveVehicleCompleted with its message, then a null result as networkProblem,
 * otherwise the parsed change.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;

import com.normenia.exception.ErrorException;
import com.normenia.util.HttpGetContent;

import org.json.JSONObject;

public class ChangeReservationAsyncTask extends AsyncTask<String, String, JSONObject> {

    private Context context;
    private Exception exception;
    private OnChangeReservationCompleted listener;


    public ChangeReservationAsyncTask(Context context, OnChangeReservationCompleted listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            String responseString = new HttpGetContent(context).getContent(params[0]);
            return new JSONObject(responseString);

        } catch (ErrorException error) {
            // The return below then yields null. onPostExecute checks this field before the null
            // result, so the error message is not lost.
            exception = error;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        if (exception != null) {
            // The result is always null on this branch, and the message carries the error.
            listener.onReserveVehicleCompleted(result, exception.getMessage());
        } else if (result == null) {
            listener.networkProblem();
        } else {
            listener.onChangeReservationCompleted(result);
        }
    }
}
