/*
 * Generic background fetch. doInBackground downloads params[0] through HttpGetContent and lets the
 * ProcessResponse build the typed result off the UI thread. onPostExecute then hands a non-null
 * result to process on the UI thread. Any failure, including JSON parsing inside
 * createObjectDoInBackground, ends as a null result, so the processor is never called for it.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.normenia.exception.ErrorException;
import com.normenia.util.HttpGetContent;

public class AcquireResponseTask<T> extends AsyncTask<String, String, T> {


    private Class<T> type;
    private ProcessResponse<T> func;
    private Context context;
    private Exception exception;
    private static final String TAG = "AcquireResponseTask";


    public AcquireResponseTask(Class<T> type, ProcessResponse<T> f) {
        this.type = type;
        func = f;
        Log.i(TAG, "Konstruktor");
    }


    /* Hands a non-null result over to the response processor. */
    @Override
    protected void onPostExecute(T response) {
        Log.i(TAG, "onPostExecute");
        if (response != null) {
            func.process(response);
        }

    }


    /* Fetches the response for the given URL and lets the processor build the result object. */
    @Override
    protected T doInBackground(String... params) {
        Log.i(TAG, "doInBackground");
        try {
            String responseString = new HttpGetContent(context).getContent(params[0]);
            // Parsing runs on the background thread, so createObjectDoInBackground must not touch
            // views.
            return func.createObjectDoInBackground(responseString);
        } catch (ErrorException error) {
            // The ErrorException is only kept in the field; like any other exception, it ends in a
            // null result below.
            exception = error;
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("mreza", "nije ukljucena");
        }
        return null;
    }
}
