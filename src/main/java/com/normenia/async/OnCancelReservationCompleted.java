/*
 * Callback for cancellation replies, including server errors reported with a message.
 */
package com.normenia.async;

import org.json.JSONObject;

public interface OnCancelReservationCompleted extends OnNetworkProblem {
    void onReserveVehicleCompleted(JSONObject reserveVehicle, String message);
    void onCancelReservationCompleted(JSONObject cancelReservation);
}
