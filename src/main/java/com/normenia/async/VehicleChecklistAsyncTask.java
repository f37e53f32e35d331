/*
 * Sends a checklist request by HTTP GET in the background and hands the raw response text to the
 * listener without parsing it. Any exception is logged and becomes a null result, which
 * onPostExecute reports as a network problem.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;

import com.normenia.util.HttpGetContent;
import com.normenia.util.L;

public class VehicleChecklistAsyncTask extends AsyncTask<String, String, String> {

    private Context context;
    private OnCheckListCompleted listener;

    public VehicleChecklistAsyncTask(Context context, OnCheckListCompleted listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            System.out.println(params[0]);
            String responseString = new HttpGetContent(context).getContent(params[0]);

            return responseString;

        } catch (Exception e) {
            e.printStackTrace();
            L.d("mreza", "nije ukljucena");
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // The raw response text; null means the request failed.
        if (result == null) {
            listener.networkProblem();
        } else {
            listener.onCheckListCompleted(result);
        }
    }

}
