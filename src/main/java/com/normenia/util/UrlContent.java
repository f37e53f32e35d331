/*
 * Reports whether the device has a connected active network. The check is static and reads only
 * the context passed to it, not the one the instance holds.
 */
package com.normenia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UrlContent {

    private Context context;

    public UrlContent(Context context) {
        this.context = context;
    }

    /* True when the active network is connected; no outside host is pinged. */
    public static boolean hasActiveInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
