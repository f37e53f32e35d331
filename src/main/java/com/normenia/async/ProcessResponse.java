/*
 * Contract for AcquireResponseTask: parse off the UI thread, then handle the result on it.
 */
package com.normenia.async;

import org.json.JSONException;

public interface ProcessResponse<T> {
    abstract T createObjectDoInBackground(String responseString) throws JSONException;
    abstract void process(T response);
}
