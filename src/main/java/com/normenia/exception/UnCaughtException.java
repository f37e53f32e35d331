package com.normenia.exception;

import android.content.Context;
import android.util.Log;

import com.normenia.async.ErrorReportAsyncTask;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

/**
 * Salje izvestaj o gresci sa stack trace-om, pa gresku predaje prethodnom handleru.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "UnCaughtException";
    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    public UnCaughtException(Context context) {
        this.context = context;
        // The handler found here is the one crashes go to once a report is sent.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Each activity installs one; the report is sent once, by the newest.
        if (previousHandler instanceof UnCaughtException) {
            // Each new instance takes over its predecessor's stored handler, so the chain stays
            // one level deep.
            previousHandler = ((UnCaughtException) previousHandler).previousHandler;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter sw = new StringWriter();
        // The whole stack trace, as text, is the report message.
        throwable.printStackTrace(new PrintWriter(sw));
        try {
            // Waits for the report, since the app ends once the previous handler has it.
            new ErrorReportAsyncTask(context, throwable).execute(sw.toString()).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // A timeout or failed send still falls through to the previous handler.
            Log.d(TAG, "izvestaj nije poslat", e);
        }
        // With no previous handler, nothing more is done here after the report.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
