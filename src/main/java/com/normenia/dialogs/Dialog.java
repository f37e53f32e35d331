/*
 * Builds the app's modal error dialogs: a no-internet alert cached in static fields, a general
 * message alert, and two no-internet alerts whose try-again button calls an AlertDialogCallback.
 * All are non-cancelable, so the back key and outside taps don't dismiss them, and the positive
 * button cancels the dialog. None of these methods shows its dialog, so callers must call show on
 * the returned AlertDialog.
 */
package com.normenia.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.normenia.R;

/**
 * Poziva dialog neuspesnog povezivanja na server
 *
 */
public class Dialog {

    /**
     * Lazily created singleton; every method here is static, so the instance holds no state of its
     * own.
     */
    private static Dialog dialog;
    /**
     * The no-internet alert and the context that it was built for, held so that failures while it
     * shows don't stack a second one.
     */
    private static AlertDialog alertDialog;
    private static Context alertContext;

    private Dialog() {
    }

    public static Dialog getInstance() {
        if (dialog == null) {
            dialog = new Dialog();
        }
        return dialog;
    }

    /**
     * Dialog ako je nema interneta
     */
    public static AlertDialog alert(Context context) {
        // Built anew unless the alert for this same context is still showing.
        if (alertDialog == null || !alertDialog.isShowing() || alertContext != context) {
            // Recorded so that the next call can tell whether the cached alert was built for the
            // same context.
            alertContext = context;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(R.string.no_internet).setTitle(R.string.error);
            alertDialogBuilder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.setCancelable(false);
            alertDialog = alertDialogBuilder.create();
        }
        // A second failure on the same screen while the alert still shows gets the same instance
        // back; once it is dismissed, isShowing is false and the next call builds a fresh one.
        return alertDialog;
    }

    public static AlertDialog alertWithMessage(Context context, String message, String title) {
        String positiveButton;
        // A null title is treated as an error: the title becomes the error string and the button
        // reads try again, while a given title gets a plain OK button.
        if (title == null) {
            title = context.getString(R.string.error);
            positiveButton = context.getString(R.string.try_again);
        } else {
            positiveButton = context.getString(R.string.ok);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message).setTitle(title);
        alertDialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setCancelable(false);
        // Unlike alert, nothing is cached, so each call returns a new dialog.
        return alertDialogBuilder.create();
    }

    public static AlertDialog alertWithPositiveCallback(Context context, final AlertDialogCallback<String> callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(R.string.no_internet).setTitle(R.string.error);
        alertDialogBuilder.setPositiveButton(R.string.try_again,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Hands back an empty string; alertWithPositiveCallbackAsync is the
                        // variant that returns a URL to the callback.
                        callback.alertDialogCallback("");
                    }
                });
        alertDialogBuilder.setCancelable(false);
        return alertDialogBuilder.create();
    }

    public static AlertDialog alertWithPositiveCallbackAsync(Context context, final AlertDialogCallback<String> callback, final String url) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(R.string.no_internet).setTitle(R.string.error);
        alertDialogBuilder.setPositiveButton(R.string.try_again,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The captured url goes back to the callback, so a VehicleAsyncTask given
                        // as the callback runs its request with that url.
                        callback.alertDialogCallback(url);
                    }
                });
        alertDialogBuilder.setCancelable(false);
        return alertDialogBuilder.create();
    }


}
