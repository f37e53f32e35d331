/*
 * Sends an error report on a background thread. The stack-trace text given to execute becomes a
 * URL-encoded path segment, and the path is signed with calcHmac keyed by the stored password. The
 * task returns the response body, or null when any step throws.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.normenia.StorageContainer;
import com.normenia.Utils;
import com.normenia.util.HttpGetContent;

import java.net.URLEncoder;

/**
 * Salje stack trace greske serveru.
 */
public class ErrorReportAsyncTask extends AsyncTask<String, String, String> {

    private static final String TAG = "ErrorReportAsyncTask";
    private Context context;
    private Throwable exception;

    public ErrorReportAsyncTask(Context context, Throwable exception) {
        this.context = context;
        this.exception = exception;
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d(TAG, "greska", exception);
        try {
            // The signature covers everything from /api up to the username, and /signature/ is
            // appended after it, the same layout UrlAbstract builds.
            String stringUnsignedPart = "/api/folder/carsharing/model/error/method/report/message/" +
                    URLEncoder.encode(params[0], "UTF-8") +
                    "/ts/" +
                    Utils.getUnixTs() +
                    "/key/" +
                    StorageContainer.getUsername();
            String signature = Utils.calcHmac(stringUnsignedPart, StorageContainer.getPassword());
            String url = StorageContainer.host + stringUnsignedPart + "/signature/" + signature;
            return new HttpGetContent(context).getContent(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
