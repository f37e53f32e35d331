/*
 * Callback that receives the parsed reply to an offer request.
 */
package com.normenia.async;

import org.json.JSONObject;

public interface OnCreateOfferCompleted extends OnNetworkProblem {
        void onCreateOfferCompleted(JSONObject result);

}
