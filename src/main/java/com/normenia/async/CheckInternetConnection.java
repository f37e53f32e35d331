/*
 * Checks reachability in the background through UrlContent and returns the yes-or-no answer on the
 * UI thread to an OnCheckInternetCompleted. The caller must call execute.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;

import com.normenia.util.UrlContent;

public class CheckInternetConnection extends AsyncTask<String, String, Boolean>{

    private Context context;
    private OnCheckInternetCompleted listener;

    public CheckInternetConnection(Context context, OnCheckInternetCompleted listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected Boolean doInBackground(String... params) {
        // Any Boolean the check returns is passed on unchanged.
        return (UrlContent.hasActiveInternetConnection(context))
                ? true :  false;
    }

    @Override
    protected void onPostExecute(Boolean internet) {

        if(!internet){
            System.out.println("NOOOOOOOOOOOOOOO");

        } else {
            System.out.println("YEEEEEEEEEEEEEES");
        }


         // The listener is called both when online and when offline; only what it does with the
         // answer differs.
         listener.onCheckInternetCompleted(internet);
    }
}
