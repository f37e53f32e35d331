/*
 * Parses a response string into a JSONObject, which throws JSONException on malformed text, while
 * process only prints a fixed label and leaves the object unused.
 */
package com.normenia.async;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Procesuje i konvertuje rezultat response-a u JsonObject.
 *
 */
public class ProcessResponseJsonObject implements ProcessResponse<JSONObject> {

    @Override
    public void process(JSONObject object) {
        System.out.println("ProcessResponseJsonObject");
    }

    @Override
    public JSONObject createObjectDoInBackground(String responseString) throws JSONException {
        return new JSONObject(responseString);
    }

}
