/*
 * Base callback that most task listeners extend to report failed requests.
 */
package com.normenia.async;

public interface OnNetworkProblem {
      void networkProblem();
}
