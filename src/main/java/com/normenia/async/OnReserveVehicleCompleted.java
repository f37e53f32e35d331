package com.normenia.async;

import org.json.JSONObject;

public interface OnReserveVehicleCompleted extends OnNetworkProblem {
    void onReserveVehicleComlpeted(JSONObject reserveVehicle, String message);
}
