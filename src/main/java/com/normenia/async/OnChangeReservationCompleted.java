/*
 * Callback for reservation-change replies; server errors arrive through onReserveVehicleCompleted.
 */
package com.normenia.async;

import org.json.JSONObject;

public interface OnChangeReservationCompleted extends OnNetworkProblem , OnReserveVehicleCompleted{
    public void onChangeReservationCompleted(JSONObject changeReservation);
}
