package com.normenia.exception;

/**
 * Signatura ne pase
 *
 */
public class SignatureMismatch extends Exception {


}
