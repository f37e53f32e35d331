/*
 * Callback that receives the parsed geofence locations object.
 */
package com.normenia.async;

import org.json.JSONObject;

public interface OnGeofenceLocationsCompleted extends OnNetworkProblem {
    void onGeofenceLocationsCompleted(JSONObject result);
}
