/*
 * Callback that receives the parking spots as a JSON array.
 */
package com.normenia.async;

import org.json.JSONArray;

public interface OnParkingSpotsCompleted extends OnNetworkProblem{
    void onParkingSpotsCompleted(JSONArray result);
}
