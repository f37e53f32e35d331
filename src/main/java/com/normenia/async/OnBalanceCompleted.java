package com.normenia.async;

import org.json.JSONArray;

/* Callback receiving the result of BalanceAsyncTask once its onPostExecute runs. */

public interface OnBalanceCompleted extends OnNetworkProblem{
      void onBalanceCompleted(JSONArray result);
}
