package com.normenia.async;

import org.json.JSONArray;

/* Callback receiving the vehicles available to the user's account. */
public interface OnVehicleCompleted extends OnCredentialProblem{
    void onVehicleCompleted(JSONArray result);
}
