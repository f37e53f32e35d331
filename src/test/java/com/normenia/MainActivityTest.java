/*
 * Tests the login screen. Stored credentials skip the form and open the map. A correct login
 * stores the username and a SHA-256 of username plus password, and passes vehicles and account
 * JSON to the map. A wrong password shows the server's refusal text as a toast, and no
 * connectivity shows a retry dialog.
 */
package com.normenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppHarness {

    /**
     * Opens MyPref, the preference file where the app keeps the username and the password hash.
     */
    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @Test
    public void storedCredentialsGoStraightToTheMap() {
        // The stored password is sha256 of the username followed by the password, here pera plus
        // pera123.
        preferences().edit().putString("username", "pera").putString("password", Utils.sha256("perapera123")).commit();
        MainActivity main = start();
        // A missing login field shows the form was never inflated.
        assertNull(main.findViewById(R.id.editText1));
        assertEquals(VehicleMapsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Refused, they leave the login form; the server out of reach, the retry alert.
        preferences().edit().putString("password", Utils.sha256("perapogresna")).commit();
        main = start();
        assertEquals("Pogrešni parametri pristupa", ShadowToast.getTextOfLatestToast());
        assertNotNull(main.findViewById(R.id.editText1));
        // With the server stopped, the request fails at the network level, which the app treats as
        // no internet rather than as a refusal.
        server.stop();
        main = start();
        assertEquals(main.getString(R.string.no_internet), dialogMessage());
    }

    @Test
    public void loginStoresCredentialsAndOpensTheMapWithVehiclesAndAccount() throws Exception {
        MainActivity main = logIn("pera", "pera123");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VehicleMapsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("BG 123-AA", new JSONArray(intent.getStringExtra("vehicles")).getJSONObject(0).getString("licence_plate"));
        assertEquals(120, new JSONArray(intent.getStringExtra("account")).getJSONObject(0).getInt("available_credits"));
        assertEquals("pera", preferences().getString("username", null));
        // Only the hash is stored, not the plain password.
        assertEquals(Utils.sha256("perapera123"), preferences().getString("password", null));
    }

    @Test
    public void wrongPasswordIsRefusedWithAToast() {
        MainActivity main = logIn("pera", "pogresna");
        assertEquals("Pogrešni parametri pristupa", ShadowToast.getTextOfLatestToast());
        // A refused login starts no activity and stores no credentials.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(preferences().getString("username", null));
    }

    @Test
    public void noConnectionShowsTheDialogWhoseRetryChecksAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the connectivity check report offline before any
        // request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = start();
        assertEquals(main.getString(R.string.no_internet), dialogMessage());
        assertNull(main.findViewById(R.id.editText1));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The dialog's positive button checks the connection again, and with the network restored
        // the login form appears.
        confirmDialog();
        assertNotNull(main.findViewById(R.id.editText1));
    }
}
