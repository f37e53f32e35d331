/*
 * Callback that receives a fetched Location, without a network-problem report.
 */
package com.normenia.async;

import android.location.Location;

public interface OnFetchCoordinatesCompleted {
    void onFetchCoordinatesCompleted(Location location);
}
