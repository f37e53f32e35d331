/*
 * Checked exception with a message, which the async tasks catch apart from other failures.
 */
package com.normenia.exception;

public class ErrorException extends Exception {
    public ErrorException(String message){
        super(message);
    }
}
