/*
 * Fetches the account credit balance as a JSON array and reports to an OnBalanceCompleted.
 * Creating the task builds the signed URL and starts it at once, so callers only construct it. Any
 * failure, from the network or from parsing, becomes a null result that is reported as
 * networkProblem.
 */
package com.normenia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.normenia.StorageContainer;
import com.normenia.Utils;
import com.normenia.util.HttpGetContent;

import org.json.JSONArray;

public class BalanceAsyncTask extends AsyncTask<String, String, JSONArray> {
    private Context context;
    private OnBalanceCompleted listener;

    public BalanceAsyncTask(Context context, OnBalanceCompleted listener) {
        this.context = context;
        this.listener = listener;
        // The task runs as soon as it is built. Calling execute on it again would make AsyncTask
        // throw IllegalStateException.
        execute(getUrl());
    }

    public String getUrl() {
        // The timestamp is taken when the task is constructed, and it is part of the signed path.
        long unixTs = Utils.getUnixTs();
        String stringUnsignedPartBalance = "/api/folder/carsharing/model/account/method/get-credits-per-account/ts/" + unixTs + "/key/" + StorageContainer.getUsername();
        // HMAC of the unsigned path, keyed with the stored password hash, appended as the last
        // path segment.
        String signatureBalance = Utils.calcHmac(stringUnsignedPartBalance, StorageContainer.getPassword());
        String urnBalance = stringUnsignedPartBalance + "/signature/" + signatureBalance;
        String urlBalance = StorageContainer.host + urnBalance;
        return urlBalance;
    }

    @Override
    protected JSONArray doInBackground(String... params) {
        JSONArray jArray;
        try {
            String responseString = new HttpGetContent(context).getContent(params[0]);
            // A reply that is a JSON object rather than an array throws here and is reported as a
            // network problem.
            jArray = new JSONArray(responseString);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("mreza", "nije ukljucena");
            jArray = null;
        }
        return jArray;
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        if (result == null) {
            listener.networkProblem();

        } else {
            listener.onBalanceCompleted(result);
        }
    }
}
