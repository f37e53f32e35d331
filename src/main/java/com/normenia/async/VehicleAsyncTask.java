/*
 * Fetches a URL in the background, parses the body as a JSON array and reports to the listener in
 * onPostExecute. The listener gets the array on success, a credential problem when the fetch threw
 * ErrorException, and a network problem for any other failure. As an AlertDialogCallback, a retry
 * dialog can start the task with a URL.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.normenia.dialogs.AlertDialogCallback;
import com.normenia.exception.ErrorException;
import com.normenia.util.HttpGetContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;

public class VehicleAsyncTask extends AsyncTask<String, String, JSONArray>
        implements AlertDialogCallback<String> {

    private Context context;
    private OnVehicleCompleted listener;
    /**
     * Written in doInBackground and read in onPostExecute, where a non-null value picks
     * credentialProblem over networkProblem.
     */
    private Exception exception;
    private static final String ERROR = "error";

    public VehicleAsyncTask(Context context, OnVehicleCompleted listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected JSONArray doInBackground(String... params) {
        try {
            String responseString = new HttpGetContent(context).getContent(params[0]);
            JSONArray jsonArray = new JSONArray(responseString);
            return jsonArray;
        } catch (ErrorException ex) {
            this.exception = ex;
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("mreza", "nije ukljucena");
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONArray result) {

        if (result == null) {
            if (exception != null) {
                listener.credentialProblem();
            } else {
                listener.networkProblem();
            }
        } else {
            listener.onVehicleCompleted(result);
        }
    }

    /**
     * Reads up to len chars, over as many reads as the stream needs.
     */
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        int read = 0;
        // Each pass fills the buffer's unfilled tail; with len 10 and reads of 4 then 6 it stops
        // at 10, and if the stream ends after 4 the result holds just those 4 chars.
        for (int n; read < len && (n = reader.read(buffer, read, len - read)) != -1; ) {
            read += n;
        }
        return new String(buffer, 0, read);
    }

    @Override
    public void alertDialogCallback(String ret) {
        // An AsyncTask instance can execute only once, so this works only on a task not yet
        // started; the string becomes params[0], the URL fetched.
        this.execute(ret);
    }

}
