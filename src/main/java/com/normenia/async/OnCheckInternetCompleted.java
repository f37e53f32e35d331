/*
 * Callback that receives the outcome of the connectivity check.
 */
package com.normenia.async;

public interface OnCheckInternetCompleted extends  OnNetworkProblem {
    void onCheckInternetCompleted(Boolean hasInternetAccess);
}
