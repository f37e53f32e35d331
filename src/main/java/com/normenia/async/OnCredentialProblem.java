/*
 * Callback for rejected credentials, besides the network-problem report.
 */
package com.normenia.async;

public interface OnCredentialProblem extends OnNetworkProblem{
    void credentialProblem();
}
