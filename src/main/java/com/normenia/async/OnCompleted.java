/*
 * Marker callback adding nothing beyond the network-problem report.
 */
package com.normenia.async;

public interface OnCompleted extends OnNetworkProblem {

}
