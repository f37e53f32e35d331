/*
 * Base class for the app tests. Before each test it starts an ApiServer on a free port, routes
 * HTTPS through it with the proxy properties and its SSL socket factory, and queues AsyncTask work
 * on a paused executor. The helpers drive the app from start through login to the map screen.
 * start, logIn, openMap and confirmDialog each call settle, so network replies are applied before
 * the test asserts.
 */
package com.normenia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import carsharing.ApiServer;

import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the stand-in API server, reached through the proxy setting, with the
 * background tasks run when a test settles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected ApiServer server;
    /**
     * AsyncTask work waits here instead of running at once, so a test decides when background
     * requests run.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which is read back for the proxy setting.
        server = new ApiServer(0, Paths.get("stubs/server/data.txt"));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.ssl.getSocketFactory());
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /* Runs the background tasks and the main looper until neither has work left. */
    protected void settle() {
        // One pass is not enough: a task's result is posted to the main looper, and its handlers
        // may execute new tasks. The loop repeats until runAll finds nothing queued.
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    protected MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    protected MainActivity logIn(String username, String password) {
        MainActivity main = start();
        ((EditText) main.findViewById(R.id.editText1)).setText(username);
        ((EditText) main.findViewById(R.id.editText2)).setText(password);
        main.findViewById(R.id.button1).performClick();
        settle();
        return main;
    }

    /* Logs in and opens the map screen that the login starts. */
    protected ActivityController<VehicleMapsActivity> openMap(String username, String password) {
        MainActivity main = logIn(username, password);
        ActivityController<VehicleMapsActivity> controller =
                Robolectric.buildActivity(VehicleMapsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        return controller;
    }

    protected GoogleMap map(Activity activity) {
        return ((SupportMapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    protected Marker marker(Activity activity, String title) {
        // Returns the first marker whose title matches exactly, or null when none does.
        for (Marker marker : map(activity).getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }

    protected AlertDialog dialog() {
        // Returns the newest alert shown anywhere, which after several dialogs may not be the one
        // a given step opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    protected void confirmDialog() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
