/*
 * Callback for reservation replies, paired with a message string.
 */
package com.normenia.async;

import org.json.JSONObject;

public interface OnReserveVehicleCompleted extends OnNetworkProblem {
    void onReserveVehicleCompleted(JSONObject reserveVehicle, String message);
}
