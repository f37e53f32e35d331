/*
 * Callback receiving a checklist response body, plus the inherited network-problem callback.
 */
package com.normenia.async;

public interface OnCheckListCompleted extends OnNetworkProblem {
    void onCheckListCompleted(String result);
}
