package com.normenia.async;

import org.json.JSONObject;

public interface OnCancelReservationCompleted extends OnNetworkProblem {
    void onReserveVehicleComlpeted(JSONObject reserveVehicle, String message);
    void onCancelReservationCompleted(JSONObject cancelReservation);
}
