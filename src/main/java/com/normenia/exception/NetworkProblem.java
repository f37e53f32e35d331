/*
 * Checked exception that carries no message or fields of its own.
 */
package com.normenia.exception;

public class NetworkProblem extends Exception {
}
