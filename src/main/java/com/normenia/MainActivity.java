/*
 * Login and start screen. Each resume checks connectivity, then either signs in with credentials
 * saved in preferences or shows the login form. Requests run as async tasks that call back into
 * this activity: getVehicles leads to onVehicleCompleted, which saves the credentials and starts
 * the balance request, and onBalanceCompleted then opens VehicleMapsActivity with both JSON
 * results. Username and password hash live in StorageContainer statics and every URL builder reads
 * them, so they must be set before getVehicles runs. On a network failure a dialog appears, and
 * confirming it re-runs the connectivity check.
 */
package com.normenia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.normenia.async.BalanceAsyncTask;
import com.normenia.async.CheckInternetConnection;
import com.normenia.async.OnBalanceCompleted;
import com.normenia.async.OnCheckInternetCompleted;
import com.normenia.async.OnCredentialProblem;
import com.normenia.async.OnVehicleCompleted;
import com.normenia.async.VehicleAsyncTask;
import com.normenia.dialogs.AlertDialogCallback;
import com.normenia.dialogs.Dialog;
import com.normenia.exception.UnCaughtException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;

public class MainActivity extends ActionBarActivity implements OnBalanceCompleted , OnVehicleCompleted , OnCheckInternetCompleted , OnCredentialProblem, AlertDialogCallback<String> {
    private EditText username = null;
    private EditText password = null;
    /**
     * Same object as this, kept so task constructors and inner code can name the activity as a
     * Context.
     */
    final Context context = this;
    private Button login;
    /**
     * Vehicle JSON is held between the vehicle and balance requests so both can be handed to the
     * map screen together.
     */
    private String resultVehiclesString;
    private SharedPreferences pref;
    /**
     * Assigned only in hasStoredCredentials and initCredentials. hasStoredCredentials runs on
     * every successful connectivity check, before the login form can appear, so onVehicleCompleted
     * can write through it.
     */
    private SharedPreferences.Editor editor;
    private Boolean hasInternetAccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any uncaught exception on any thread from here on goes to UnCaughtException, which is
        // given this activity.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(MainActivity.this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "***************** on Resume");
        // This check drives the whole start flow, so it is repeated each time the screen returns
        // to the foreground.
        new CheckInternetConnection(this, MainActivity.this).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MainActivity", "***************** on Pause");
    }

    public void login(View view) {
        // The username must be stored first, because getSha256 hashes the stored username followed
        // by the typed password.
        StorageContainer.setUsername(username.getText().toString());
        String sha256Pass = StorageContainer.getSha256(password.getText().toString());
        StorageContainer.setPassword(sha256Pass);


        getVehicles();


    }

    public void getVehicles() {
        long unixTs = Utils.getUnixTs();
        // Path that gets signed. With ts 1000 and user "ana" the final URL is host +
        // ".../ts/1000/key/ana/signature/" + HMAC of this path, keyed with the stored password
        // hash.
        String stringUnsignedPart = "/api/folder/carsharing/model/vehicle/method/available/ts/" + unixTs + "/key/" + StorageContainer.getUsername();
        String signature = Utils.calcHmac(stringUnsignedPart, StorageContainer.getPassword());
        Toast.makeText(getApplicationContext(), "Molimo vas sačekajte.", Toast.LENGTH_LONG).show();

        String urn = stringUnsignedPart + "/signature/" + signature;
        String url = StorageContainer.host + urn;
        Log.d("getVehicle", url);
        // The task reports back through the OnVehicleCompleted callbacks this activity implements,
        // including credentialProblem and networkProblem.
        new VehicleAsyncTask(this, this).execute(url);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the options menu has no items.
        return true;
    }

    @Override
    public void onBalanceCompleted(JSONArray result) {

        // A null balance result is ignored here, and the screen stays as it is.
        if (result != null) {
            String account = result.toString();
            startVehicleMapsActivity(account);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        int read = 0;
        // A single read may return fewer chars than asked, so the loop keeps reading until len
        // chars or end of stream. With len 500 and a 120-char stream, the result has 120 chars.
        for (int n; read < len && (n = reader.read(buffer, read, len - read)) != -1; ) {
            read += n;
        }
        return new String(buffer, 0, read);
    }

    @Override
    public void onVehicleCompleted(JSONArray result) {

        if (result != null) {
            Log.d("onVehicleTaskCompleted", result.toString());
            // Credentials are saved only after the server returned a vehicle list for them.
            this.editor.putString("username", StorageContainer.getUsername());
            this.editor.putString("password", StorageContainer.getPassword());
            this.editor.commit();

            resultVehiclesString = result.toString();
            // BalanceAsyncTask executes itself in its constructor, and its result arrives in
            // onBalanceCompleted.
            new BalanceAsyncTask(context, this);
        }


    }

    @Override
    public void networkProblem() {
        // The dialog's positive button leads to alertDialogCallback, which checks the connection
        // again.
        Dialog.getInstance().alertWithPositiveCallback(this, this).show();
    }

    public void startVehicleMapsActivity(String account) {
        Intent i = new Intent(context, VehicleMapsActivity.class);

        i.putExtra("vehicles", resultVehiclesString);
        i.putExtra("account", account);

        startActivity(i);

    }

    @Override
    public void onCheckInternetCompleted(Boolean hasInternetAccess) {
        this.hasInternetAccess = hasInternetAccess;
        if (hasInternetAccess) {
            // The content view is never set on this path, so an automatic sign-in shows no form
            // before the map opens.
            if (hasStoredCredentials()) {
                initCredentials();
                getVehicles();

            } else {
                enableViewForLogin();
            }
        } else {
            Dialog.getInstance().alertWithPositiveCallback(this, this).show();
        }
    }

    private void enableViewForLogin() {
        setContentView(R.layout.activity_main);
        username = ((EditText) findViewById(R.id.editText1));
        password = ((EditText) findViewById(R.id.editText2));
        login = (Button) findViewById(R.id.button1);
    }

    private void initCredentials() {
        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        StorageContainer.setUsername(pref.getString("username", null));
        StorageContainer.setPassword(pref.getString("password", null));
    }

    private Boolean hasStoredCredentials() {
        Log.d("credentials", "checking");
        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        // Stored credentials count as present when only the username key exists.
        return pref.getString("username", null) != null ? true : false;


    }


    @Override
    public void alertDialogCallback(String ret) {
        // The dialog's return value is ignored; confirming simply restarts the connectivity flow.
        new CheckInternetConnection(this, this).execute();
    }

    @Override
    public void credentialProblem() {
        // Posted to the UI thread so the toast and the layout change run there, whatever thread
        // calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "Pogrešni parametri pristupa", Toast.LENGTH_LONG).show();
                // The fields are null until enableViewForLogin has run, so the form is inflated
                // only once.
                if (username == null) {
                    enableViewForLogin();
                }
            }
        });

    }
}
