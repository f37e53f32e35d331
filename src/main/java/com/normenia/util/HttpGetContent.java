package com.normenia.util;

import android.content.Context;
import android.util.Log;

import com.normenia.exception.ErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET zahtev ka serveru; vraca telo odgovora.
 */
public class HttpGetContent {

    private static final String TAG = "HttpGetContent";
    private Context context;

    public HttpGetContent(Context context) {
        this.context = context;
    }

    /**
     * A refusal (a status that is not 2xx) throws ErrorException with the text of the body's
     * "error" field; a network failure throws as it is.
     */
    public String getContent(String url) throws IOException, ErrorException, JSONException {
        Log.d(TAG, url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            // Any status outside 200–299, for example 401 or 500, takes the error branch.
            if (status / 100 != 2) {
                String body = read(connection.getErrorStream());
                // The error body must be JSON with a string "error" field, or a JSONException is
                // thrown instead.
                throw new ErrorException(new JSONObject(body).getString("error"));
            }
            return read(connection.getInputStream());
        } finally {
            // Runs on the return and on every throw alike.
            connection.disconnect();
        }
    }

    private String read(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads to the end of the stream; n may be smaller than the 4096-byte buffer.
        for (int n; (n = stream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        stream.close();
        // Decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
