/*
 * Shows vehicles and parking spots as Google Map markers and lets the user select a vehicle to
 * reserve it, extend or cancel its reservation, or send a lock or unlock command. The vehicle and
 * account JSON arrive as intent extras and are redrawn whenever a newer vehicle array comes back.
 * Every server request is a path ending in "/ts/<unix seconds>/key/<username>", signed by
 * Utils.calcHmac with the stored password, given "/signature/<hmac>", and passed to an async task
 * that reports back through one of the On...Completed methods implemented here. The field marker
 * holds the selected vehicle: its title, the licence plate, is the key into hashVehicleJson, and
 * its snippet carries the reservation state that decides which panels and buttons appear. A
 * Handler posts refreshMarkers after refreshRatePeriod milliseconds; the timer is armed in
 * onCreate and re-armed in onBalanceCompleted, and refreshMarkers cancels any pending post.
 */
package com.normenia;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.normenia.async.BalanceAsyncTask;
import com.normenia.async.CancelReservationAsyncTask;
import com.normenia.async.ChangeReservationAsyncTask;
import com.normenia.async.CreateOfferAsyncTask;
import com.normenia.async.ErrorReportAsyncTask;
import com.normenia.async.GeofenceAsyncTask;
import com.normenia.async.GetAddressAsyncTask;
import com.normenia.async.LockAsyncTask;
import com.normenia.async.OnBalanceCompleted;
import com.normenia.async.OnCancelReservationCompleted;
import com.normenia.async.OnChangeReservationCompleted;
import com.normenia.async.OnCreateOfferCompleted;
import com.normenia.async.OnCredentialProblem;
import com.normenia.async.OnFetchCoordinatesCompleted;
import com.normenia.async.OnGeofenceLocationsCompleted;
import com.normenia.async.OnParkingSpotsCompleted;
import com.normenia.async.OnReserveVehicleCompleted;
import com.normenia.async.OnVehicleCompleted;
import com.normenia.async.ParkingAsyncTask;
import com.normenia.async.ReserveVehicleAsyncTask;
import com.normenia.async.VehicleAsyncTask;
import com.normenia.dialogs.Dialog;
import com.normenia.exception.UnCaughtException;
import com.normenia.gps.GPSTracker;
import com.normenia.util.GoogleMarkerDetails;
import com.normenia.util.UrlContent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleMapsActivity extends ActionBarActivity implements
        GoogleMap.OnMarkerClickListener,
        OnCancelReservationCompleted, OnVehicleCompleted, OnCreateOfferCompleted, OnReserveVehicleCompleted
        , OnBalanceCompleted, OnParkingSpotsCompleted, OnChangeReservationCompleted, OnFetchCoordinatesCompleted, OnGeofenceLocationsCompleted,OnCredentialProblem {

    /**
     * Log tag, used only by moveCamera; the other methods log under their own literal tags.
     */
    private static final String TAG = "VehicleMapsActivity";
    private GoogleMap mMap;
    private ImageButton lock;
    private ImageButton unlock;
    private Button logout;
    private SeekBar seekBar;
    private ProgressBar spinner;
    /**
     * Latest vehicle list. placeVehicleMarkers reads it, and onVehicleCompleted replaces it only
     * when the new result is non-null, so a failed fetch keeps the previous list on the map.
     */
    private JSONArray vehicleJsonArray = null;
    /**
     * Parking spots from the last onParkingSpotsCompleted call; null until then, and while null
     * placeParkingSpotsMarkers draws nothing.
     */
    private JSONArray parkingSpotsJsonArray = null;
    /**
     * Account data parsed from the "account" extra; onCreateOptionsMenu reads the credit balance
     * from it for the title.
     */
    private JSONArray accountJsonArray;
    /**
     * Currently selected marker. onMarkerClick sets it, and so does the info window adapter's
     * getInfoWindow; a map click clears it. Reservation, lock and panel methods dereference it, so
     * they are only meant to run while a marker is selected.
     */
    private Marker marker;
    /**
     * Licence plate of the selected vehicle, copied from the marker title in onMarkerClick and
     * shown in the reservation panel and offer dialog.
     */
    private String registration;
    /**
     * Reservation length in minutes from the seek bar, always a multiple of 15 and at least 15;
     * reserve() resets it to 15.
     */
    private int minutes;
    /**
     * Position of the selected marker. confirmReservationDialog reverse-geocodes it and
     * getPosition returns it.
     */
    private LatLng position;
    /**
     * Geofence polygon vertices. Once non-null, later geofence results are ignored, so the polygon
     * is drawn at most once per activity instance.
     */
    private ArrayList<LatLng> arrayPoints;
    private List<Marker> parkingMarkers = new ArrayList<Marker>();
    /**
     * Vehicle markers on the map. placeVehicleMarkers creates a new list on each call, and
     * clearMarkers iterates it, so placeVehicleMarkers must have run at least once before
     * clearMarkers; setUpMapIfNeeded ensures this.
     */
    private List<Marker> vehicleMarkers;
    /**
     * Fixed path prefix for lock and unlock commands; lockConfirm and unlockConfirm append the
     * encoded plate, the command digit, the timestamp and the key.
     */
    private String stringStaticUnsignedPart = "/api/model/sms-command/method/change-lock-status/vehicle_registration_number/";
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private AlertDialog alertDialog;
    /**
     * Offer returned by the create-offer request. confirmReservationDialog shows its duration and
     * cost, and confirmOffer sends its uuid to reserve the vehicle.
     */
    private JSONObject jsonObjectRetrievedOffer = null;
    /**
     * Maps each parking marker to its name and address for the custom info window; the keys are
     * weak, so an entry goes away once nothing else holds its marker.
     */
    private WeakHashMap<Marker, Object> parkingHashMap = new WeakHashMap<Marker, Object>();
    private Hashtable<String, String> markers;
    /**
     * Whether the slide-in panel is open; showBottomLayout reopens the panel after a refresh only
     * while this is true.
     */
    private boolean visible = false;
    /**
     * Parking marker toggle. onParkingSpotsCompleted draws parking markers only while this is
     * true.
     */
    private boolean showParking = true;
    private MenuItem loader;
    /**
     * Licence plate to vehicle JSON. placeVehicleMarkers fills it and never removes entries, so a
     * plate keeps its last seen object even after the vehicle leaves the list.
     */
    private HashMap<String, JSONObject> hashVehicleJson = new HashMap<String, JSONObject>();
    /**
     * Resource id of the panel in use, either lockLayout or reservationLeftLayout;
     * showReservationLayout and reservationStatus switch it, and hideBottomLayout and clearLayout
     * hide whichever one it names.
     */
    private int displayedLayout = R.id.lockLayout;
    final Context context = this;
    /**
     * While true, postponeNotification schedules reservation reminders. Once set to false it is
     * never set back, so no reminders are scheduled again for this activity instance.
     */
    private Boolean notifierSet = true;
    /**
     * Created when the activity is constructed, so it posts to the UI thread.
     * removeCallbacksAndMessages(null) on it cancels the pending periodic refresh.
     */
    private Handler handler = new Handler();
    /**
     * Checked inside the posted refresh runnable, so a refresh that is already queued does nothing
     * after logout or onDestroy sets this to false.
     */
    private Boolean threadTimeoutActive;
    /**
     * Parking task kept after the first getParkingSpots call; later calls reuse its stored result
     * instead of creating another task.
     */
    ParkingAsyncTask parkingAsyncTaskObject;
    Location myLocation = null;
    /**
     * Delay in milliseconds passed to postDelayed. It is read only when setTimeoutCallback posts,
     * so a change made in onResume or onPause takes effect on the next post.
     */
    private Integer refreshRatePeriod=Utils.REFRESH_RATE_ON_RESUME;
    private UrlContent urlContent;
    /**
     * True between onResume and onPause; networkProblem shows its dialog only while this is true.
     */
    private Boolean activeMode=false;
    LocationManager mLocationManager;

    /**
     * Setup order matters. The crash handler and credentials come first, so later signed URLs and
     * failures are covered. The layout is set before setUpMapIfNeeded looks up the map fragment.
     * threadTimeoutActive is set before setTimeoutCallback posts the first refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before anything else, so an uncaught exception during the rest of setup also
        // reaches UnCaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        urlContent=new UrlContent(this);
        // Credentials must be loaded from the "MyPref" preferences before any getUsername or
        // getPassword call builds a signed URL.
        StorageContainer.credentialSetup(getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE));
        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        lock = (ImageButton) findViewById(R.id.lockButton);
        unlock = (ImageButton) findViewById(R.id.unlockButton);

        // Get Intent parameters and handle them
        Bundle extras = getIntent().getExtras();
        // Both extras are expected to hold JSON array text; getExtras must be non-null here.
        String vehicles = extras.getString("vehicles");
        String account = extras.getString("account");

        // parse JSON responses
        try {
            // If parsing fails, vehicleJsonArray stays null and placeVehicleMarkers draws no
            // vehicles until the first refresh delivers a list.
            vehicleJsonArray = new JSONArray(vehicles);
            accountJsonArray = new JSONArray(account);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_maps);
        // Draws the vehicle markers from the intent data right away, before any network refresh.
        setUpMapIfNeeded();
        getParkingSpots();
        getSupportFragmentManager().findFragmentById(R.id.map).setHasOptionsMenu(true);
        threadTimeoutActive=true;
        // First timed refresh. Later ones are posted again from onBalanceCompleted.
        setTimeoutCallback();
        spinner=(ProgressBar)findViewById(R.id.progressBar);
        // Hidden until getVehicles shows it; onVehicleCompleted hides it again.
        spinner.setVisibility(View.GONE);
        Log.d("onCreate","+++++++++++++++++***************** on Create");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onresume","+++++++++++++++++***************** on Resume");
        // A resume restores the faster refresh period and refreshes immediately. The new period
        // applies from the next setTimeoutCallback post.
        refreshRatePeriod = Utils.REFRESH_RATE_ON_RESUME;
        activeMode=true;
        refreshMarkers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("onPause","+++++++++++++++++***************** on Pause");
        // While paused the slower period applies, and activeMode false keeps network error dialogs
        // from showing.
        refreshRatePeriod = Utils.REFRESH_RATE_ON_PAUSE;
        activeMode=false;
    }

    public void finish(){
        super.finish();
        Log.d("finish","+++++++++++++++++***************** on Finish");
    }

    /**
     * Uses available_credits from the last element of the account array that has the key. For
     * example [{"available_credits":"120"}] passes "120" to setTitle; an empty array passes "0".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_vehicle, menu);
        String available_credits = "0";
        for (int i = 0; i < accountJsonArray.length(); i++) {
            try {
                available_credits = accountJsonArray.getJSONObject(i).getString("available_credits");
            } catch (JSONException e) {
                // Ignore...
            }
        }
        setTitle(available_credits);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every title set on this activity goes through here and is wrapped in a fixed label with a
     * "minuta" suffix, so "120" shows as "Raspoloživo: 120 minuta".
     */
    @Override
    public void setTitle(CharSequence minutes) {
        super.setTitle("Raspoloživo: " + minutes + " minuta");
    }

    /**
     * Returns true for the four known ids without doing anything else in this method; any other id
     * is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            return true;
        } else if (id == R.id.action_logout) {

            return true;
        } else if (id == R.id.action_refresh) {

            return true;
        }else if (id == R.id.action_call_operator) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Prepares the reservation panel for the selected marker. It resets the seek bar to 0 and the
     * duration to 15 minutes, starts an address lookup, shows the duration as "0h 15min", installs
     * the seek bar listener and switches between the reserve button and the extend and cancel
     * buttons.
     */
    public void reserve() {

        TextView registracija = (TextView) findViewById(R.id.registracija);
        TextView vremeRezervacije = (TextView) findViewById(R.id.vremeRezervacije);
        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBarReservarion);
        seekBar.setProgress(0);
        minutes = 15;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date currentDate = new Date();
        final Context context = this;
        GetAddressAsyncTask task = new GetAddressAsyncTask(context, this);
        task.execute();
        // convert Reservation time to human readable
        int hours = minutes / 60;
        // minutes is always 15 at this point, so hours is 0 and mins is 15.
        int mins = minutes % 60;

        // Set text fields
        vremeRezervacije.setText(hours + "h " + mins + "min");


        // Progress is recorded on every change, but minutes and the label are updated only when
        // the user releases the thumb.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;
            TextView vremeRezervacije = (TextView) findViewById(R.id.vremeRezervacije);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {

                progress = progresValue;

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Each seek bar step adds 15 minutes, and step 0 already means 15. For example,
                // progress 3 gives (3+1)*15 = 60, shown as "1h 0min".
                minutes = (progress+1)*15;
                // convert to readable time for mobile bar
                int hours = minutes/60;
                int mins = minutes%60;

                // Set text fields
                vremeRezervacije.setText(hours+"h "+mins+"min");

            }

        });

        //Set text field
        registracija.setText(registration);

        Button reserveVehicleButton = (Button) findViewById(R.id.reserveVehicleButton);
        Button extendReservationButton = (Button) findViewById(R.id.extendReservationVehicleButton);
        Button cancelReservationButton = (Button) findViewById(R.id.cancelReservationButton);

        // Any snippet other than the "available" string counts as a reservation, both "pending"
        // and "N minuta", so extend and cancel are offered instead of reserve.
        String reservation_status = marker.getSnippet();
        if (!reservation_status.equals(getString(R.string.available))) {
            cancelReservationButton.setVisibility(View.VISIBLE);
            extendReservationButton.setVisibility(View.VISIBLE);
            reserveVehicleButton.setVisibility(View.INVISIBLE);
        } else {
            cancelReservationButton.setVisibility(View.INVISIBLE);
            extendReservationButton.setVisibility(View.INVISIBLE);
            reserveVehicleButton.setVisibility(View.VISIBLE);
        }

    }

    public void closeLeftLayout(View view) {
        RelativeLayout statusBarLayout = (RelativeLayout) findViewById(R.id.reservationLeftLayout);
        statusBarLayout.setVisibility(View.INVISIBLE);
        visible = false;
    }

    /**
     * Asks the server for a reservation offer for the selected vehicle. The vehicle id comes from
     * hashVehicleJson by plate; start is now and end is now + minutes*60, so minutes 30 with now
     * 1000 gives start 1000 and end 2800. The offer arrives in onCreateOfferCompleted.
     */
    public void reserveVehicle(View view) {


        JSONObject jsonObject = hashVehicleJson.get(marker.getTitle());
        String id = null;
        try {
            id = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Long end = Utils.getUnixTs() + (minutes * 60);
        Long start = Utils.getUnixTs();
        String stringUnsignedPartCreateOffer = "/api/folder/carsharing/model/reservation/method/create-offer/end/" +
                end +
                "/start/" +
                start +
                "/id_vehicle/" +
                id +
                "/ts/" +
                Utils.getUnixTs() +
                "/key/" +
                StorageContainer.getUsername();
        // The HMAC covers the whole unsigned path, timestamp and key included, and is appended
        // after it, so nothing may be added to the path after signing except the host in front.
        String signature = Utils.calcHmac(stringUnsignedPartCreateOffer, StorageContainer.getPassword());
        String urn = stringUnsignedPartCreateOffer + "/signature/" + signature;
        String url = StorageContainer.host + urn;
        final Context context = this;

        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(VehicleMapsActivity.this, R.string.please_wait, Toast.LENGTH_LONG).show();
            }
        });

        // The response is delivered to onCreateOfferCompleted through this activity as callback.
        CreateOfferAsyncTask oes = new CreateOfferAsyncTask(context, this);
        oes.execute(url);
    }

    /**
     * A null result means the vehicle fetch failed; the previous markers stay and a dialog offers
     * to retry.
     */
    @Override
    public void onVehicleCompleted(JSONArray vehicleJsonArray) {
        spinner=(ProgressBar)findViewById(R.id.progressBar);
        // Hides the spinner that getVehicles showed, whether the fetch succeeded or not.
        spinner.setVisibility(View.GONE);
        if (vehicleJsonArray != null){
            // The new array is stored and the markers are redrawn from it at once.
            this.vehicleJsonArray=vehicleJsonArray;
            clearMarkers();
            placeVehicleMarkers();
            new BalanceAsyncTask(context, this);
        }else{
            String url=getVehiclesUrl();
            // The retry URL is signed now, so its timestamp is the time of failure, not the time
            // the user confirms the retry.
            AlertDialog alertDialog=Dialog.getInstance().alertWithPositiveCallbackAsync(context, new VehicleAsyncTask(this,this),url);
            alertDialog.show();;
        }
    }

    @Override
    public void onCreateOfferCompleted(JSONObject offerResult) {
        // Kept in a field because confirmReservationDialog reads it now and confirmOffer reads it
        // later, when the user confirms.
        jsonObjectRetrievedOffer = offerResult;
        confirmReservationDialog();
    }

    @Override
    public void onParkingSpotsCompleted(JSONArray parkingSpotsJsonArray) {
        this.parkingSpotsJsonArray = parkingSpotsJsonArray;
        // Applies the current toggle, so a result that arrives while parking is switched off
        // clears markers instead of drawing them.
        if(showParking) {
            placeParkingSpotsMarkers();
        } else {
            clearParkingMarkers();
        }
    }

    /**
     * Shows the offer for confirmation in a dialog that cannot be cancelled by touch or back. It
     * is kept in the alertDialog field so confirmOffer or closeOfferDialog can dismiss it.
     */
    public void confirmReservationDialog() {

        // Open dialog
        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View viewDialog = li.inflate(R.layout.offer_dialog_window, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(viewDialog);

        // set overlay values
        TextView location = (TextView) viewDialog.findViewById(R.id.lokacijaValue);
        TextView registracija = (TextView) viewDialog.findViewById(R.id.registracijaValue);
        TextView trajanjeRezervacije = (TextView) viewDialog.findViewById(R.id.trajanjeRezervacijeValue);
        TextView ukupnaCena = (TextView) viewDialog.findViewById(R.id.ukupnaCenaValue);

        // Translate lat and long to address
        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        List<Address> lokacije;
        // "?" stays if the geocoder throws, returns null or returns an empty list; the empty case
        // throws IndexOutOfBoundsException, which the general catch absorbs.
        String lokacija = "?";
        try {
            lokacije = geocoder.getFromLocation(position.latitude, position.longitude, 1);
            if(null!=lokacije) {
                lokacija = lokacije.get(0).getAddressLine(0).toString();
            }
        } catch (IOException e) {
            // Ignore...
        } catch (Exception e){

        }
        // Prepare values
        int durationInSeconds = 0;
        // Both values stay 0 if the offer lacks either key, which shows as "0h 0min" and "0
        // Minuta".
        int cost = 0;
        try {
            durationInSeconds = jsonObjectRetrievedOffer.getInt("duration");
            cost = jsonObjectRetrievedOffer.getInt("reservation_cost");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // convert Reservation time to human readable
        int durationInMinutes = durationInSeconds/60;
        // The offer duration is in seconds. For example 5400 gives 90 minutes, shown as "1h
        // 30min".
        int hours = durationInMinutes/60;
        int mins = durationInMinutes%60;

        // Set text fields
        location.setText(lokacija);
        registracija.setText(registration);
        trajanjeRezervacije.setText(hours+"h "+mins+"min");
        ukupnaCena.setText(cost+" Minuta");

        // set dialog message
        alertDialogBuilder.setCancelable(false);
        // Assigned to the field, not a local variable, because closeOfferDialog and confirmOffer
        // cancel it later.
        alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Sends the reservation for the stored offer, then closes the offer dialog; the result arrives
     * in onReserveVehicleCompleted.
     */
    public void confirmOffer(View view){

        reserveVehicleAjax(jsonObjectRetrievedOffer);

        alertDialog.cancel();
    }

    /**
     * Only the Yes button sends the cancel request; No just closes the dialog, and the dialog
     * cannot be dismissed any other way.
     */
    public void cancelReservation(View view) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Add dialog message
        alertDialogBuilder.setMessage(getString(R.string.confirm_cancelation_message)).setTitle(getString(R.string.finish));

        // add positive button
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                cancelReservationFunctionality();
                dialog.cancel();

            }
        });

        // add negative button
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });


        // set dialog message
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it


        alertDialog.show();



    }

    /**
     * The question quotes the current minutes value, so the extension length is whatever the seek
     * bar last set, 15 by default after reserve().
     */
    public void extendReservationVehicle(View view) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Add dialog message
        alertDialogBuilder.setMessage("Da li zelite da produzite rezervaciju za  jos " + minutes + " minuta?").setTitle(marker.getTitle());

        // add positive button
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // If YES button has clicked
                extendReservationFunctionality();
                dialog.cancel();

            }
        });

        // add negative button
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });


        // set dialog message
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Sends a change-reservation-time request for the selected vehicle. The reservation id comes
     * from the vehicle JSON in hashVehicleJson, and the result arrives in
     * onChangeReservationCompleted.
     */
    public void extendReservationFunctionality() {

        //prepare new reservation
        long unix_timestamp = Utils.getUnixTs();
        // The extension is sent in seconds. For example minutes 45 gives 2700.
        long reservation_expire_time = minutes*60; // reservation duration


        // Get vehicle from HashMap by registration
        JSONObject vehicle = hashVehicleJson.get(marker.getTitle());

        // Found by plate in hashVehicleJson, so the vehicle must have been drawn by
        // placeVehicleMarkers with a reservation_id in its JSON.
        String idReservation = null;
        try {
            idReservation = vehicle.getString("reservation_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Change reservation time call
        String stringUnsignedPart = "/api/folder/carsharing/model/reservation/method/change-reservation-time/id/" +
                idReservation +
                "/reservation_extension/" +
                reservation_expire_time +
                "/ts/" +
                unix_timestamp +
                "/key/" +
                StorageContainer.getUsername();
        String signature = Utils.calcHmac(stringUnsignedPart, StorageContainer.getPassword());
        String urn = stringUnsignedPart + "/signature/" + signature;
        String url = StorageContainer.host + urn;
        Log.d("produzi rezervaciju", url);
        final Context context = this;

        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(VehicleMapsActivity.this, R.string.please_wait, Toast.LENGTH_LONG).show();
            }
        });

        ChangeReservationAsyncTask crt = new ChangeReservationAsyncTask(context, this);
        crt.execute(url);

    }

    public void cancelReservationFunctionality() {

        // Sends a cancel-reservation request for the selected vehicle's reservation id; the result
        // arrives in onCancelReservationCompleted.
        long unix_timestamp = Utils.getUnixTs();

        // Get vehicle from HashMap by registration
        JSONObject vehicle = hashVehicleJson.get(marker.getTitle());

        String idReservation = null;
        try {
            idReservation = vehicle.getString("reservation_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cancel reservation call
        String stringUnsignedPart = "/api/folder/carsharing/model/reservation/method/cancel-reservation/id/" +
                idReservation +
                "/ts/" +
                unix_timestamp +
                "/key/" +
                StorageContainer.getUsername();
        String signature = Utils.calcHmac(stringUnsignedPart, StorageContainer.getPassword());
        String urn = stringUnsignedPart + "/signature/" + signature;
        String url = StorageContainer.host + urn;
        Log.d("prekid",url);
        final Context context = this;

        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(VehicleMapsActivity.this, R.string.please_wait, Toast.LENGTH_LONG).show();
            }
        });

        CancelReservationAsyncTask cat = new CancelReservationAsyncTask(context, this);
        cat.execute(url);

    }

    /**
     * Closes the offer dialog without reserving; the stored offer stays in
     * jsonObjectRetrievedOffer.
     */
    public void closeOfferDialog(View view) {

        alertDialog.cancel();

    }

    /**
     * Reserves through an offer. The request names the offer uuid rather than the vehicle, so it
     * needs the object from create-offer.
     */
    public void reserveVehicleAjax(JSONObject jsonObject) {

        // Get UUID of current pending request

        String uuid = null;
        try {
            uuid = jsonObject.getString("uuid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a uuid no request is sent and no callback follows, so the user sees no result.
        if(null!=uuid) {
            String stringUnsignedPart = "/api/folder/carsharing/model/reservation/method/reserve-vehicle/offer-uuid/" +
                    uuid +
                    "/ts/" +
                    Utils.getUnixTs() +
                    "/key/" +
                    StorageContainer.getUsername();
            String signature = Utils.calcHmac(stringUnsignedPart, StorageContainer.getPassword());
            String urn = stringUnsignedPart + "/signature/" + signature;
            String url = StorageContainer.host + urn;
            Log.d("uuid", uuid);
            Log.d("evo ga link",url);
            // Reserve button call
            final Context context = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(VehicleMapsActivity.this, R.string.please_wait, Toast.LENGTH_LONG).show();
                }
            });
            // The result arrives in onReserveVehicleCompleted.
            ReserveVehicleAsyncTask rt = new ReserveVehicleAsyncTask(context, this);
            rt.execute(url);
        }

    }

    /**
     * Shows the server message, then refreshes, which cancels the pending timed refresh and
     * fetches the vehicles again.
     */
    @Override
    public void onReserveVehicleCompleted(JSONObject jsonObject, String message) {
        Log.d("REsevation","onReserveVehicleCompleted");
        processReserveVehicleResponse(jsonObject, message);
        refreshMarkers();
    }

    /**
     * Only the message text is shown, in a dialog that closes only through its OK button.
     */
    private void processReserveVehicleResponse(JSONObject jsonObject, String startString) {

        final Context context = this;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(startString).setTitle("UrbanRide");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });

        // Prevent outside touch to close dialog
        alertDialogBuilder.setCancelable(false);

        View dialoglayout = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        alertDialogBuilder.setView(dialoglayout);

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Runs its body only while mMap is null, so the map is configured once per activity instance.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            Log.d("Mapa", "Mapa je null");
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // Shows the device location layer and uses CustomInfoWindowAdapter for every info
            // window on this map.
            mMap.setMyLocationEnabled(true);
            mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
            // Best last-known fix across enabled providers; null when no provider has one.
            myLocation = getLastKnownLocation();
            Log.d("GPS LOCATION","-----------------------------------------------------------------");
            new GPSTracker(context);
            // The camera starts at a fixed coordinate at zoom 12; the jump is immediate and only
            // the zoom is animated.
            CameraUpdate center =
                    CameraUpdateFactory.newLatLng(new LatLng(44.816, 20.466));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);
            mMap.moveCamera(center);
            mMap.animateCamera(zoom);
            mMap.getUiSettings().setCompassEnabled(false);

            if (mMap != null) {
                // The Map is verified. It is now safe to manipulate the map.
                setUpMap();
                placeVehicleMarkers();
                // Marker clicks go to onMarkerClick, which returns true, so the map does not run
                // its default click handling.
                mMap.setOnMarkerClickListener(this);

                // A tap on empty map hides the status bar and the open panel and clears the
                // selection; actions that use marker must then wait for a new selection.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng arg0) {
                        RelativeLayout statusBar = (RelativeLayout) findViewById(R.id.statusBar);
                                statusBar.setVisibility(View.INVISIBLE);

                        RelativeLayout slideLayout = (RelativeLayout) findViewById(displayedLayout);
                                slideLayout.setVisibility(View.INVISIBLE);

                        visible = false;
                        marker = null;
                    }
                });
            }
        }
    }

    private void setUpMap() {
    }

    /**
     * Redraws parking spots from parkingSpotsJsonArray. The list is replaced, not extended, so
     * clearParkingMarkers later removes only the markers from the latest call.
     */
    private void placeParkingSpotsMarkers() {
        if (mMap != null && parkingSpotsJsonArray != null) {

            parkingMarkers = new ArrayList<Marker>();
            // Loop through all parking spots
            for (int i = 0; i < parkingSpotsJsonArray.length(); i++) {

                try {
                    // Get one by one parking spot
                    JSONObject oneObject = parkingSpotsJsonArray.getJSONObject(i);
                    // A spot whose JSON lacks a key is skipped by the catch below and gets no
                    // marker.
                    String lat = oneObject.getString("lat");
                    String lng = oneObject.getString("lng");
                    Double latCoordinate = Double.parseDouble(lat);
                    Double lngCoordinate = Double.parseDouble(lng);
                    String address = oneObject.getString("address");
                    String name = oneObject.getString("name");

                    // Set Marker options and put Current icon
                    MarkerOptions markerOptions = new MarkerOptions().
                            position(new LatLng(latCoordinate, lngCoordinate)).
                            title(name).
                            snippet("Parking").
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.parking_spot));

                    Marker marker = mMap.addMarker(markerOptions);
                    parkingMarkers.add(marker);
                    // Name and address for the info window, which getInfoWindow reads back for
                    // this marker.
                    parkingHashMap.put(marker, new GoogleMarkerDetails(name, address));
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Rebuilds all vehicle markers from vehicleJsonArray. The snippet encodes state: no
     * reservation_status means available, "0" means pending, and any other value means reserved,
     * with the remaining minutes as the snippet.
     */
    private void placeVehicleMarkers() {
        vehicleMarkers = new ArrayList<Marker>();
        if (mMap != null && vehicleJsonArray != null) {

            // Loop through all vehicles
            for (int i = 0; i < vehicleJsonArray.length(); i++) {


                String licencePlate="";
                String lat="" ;
                String lng="";
                String reservation_status=null;
                Double latCoordinate = null;
                Double lngCoordinate =null;
                String reservation_end=null;
                try {

                    // Get one by one vehicle
                    JSONObject oneObject = vehicleJsonArray.getJSONObject(i);
                    licencePlate = oneObject.getString("licence_plate");
                    // Stored before the coordinates are read, so the plate is mapped even if a
                    // later key is missing.
                    hashVehicleJson.put(licencePlate, oneObject);
                    lat = oneObject.getString("lat");
                    lng = oneObject.getString("lng");
                    latCoordinate = Double.parseDouble(lat);
                    lngCoordinate = Double.parseDouble(lng);
                    reservation_status = oneObject.getString("reservation_status");
                    reservation_end = oneObject.getString("reservation_end");
                } catch (JSONException e) {
                }finally{
                    // Set Marker options and put Current icon
                    MarkerOptions markerOptions = new MarkerOptions().
                            position(new LatLng(latCoordinate, lngCoordinate)).
                            title(licencePlate);

                    // reservation_status stays null when the key is missing, and the vehicle is
                    // then shown as available.
                    if(null!=reservation_status){
                        if(reservation_status.equals("0")){
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pending_vehicle));
                            markerOptions.snippet(getString(R.string.status_pending));
                        }else{
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.reserved_vehicle));
                                // Called on every redraw of a reserved vehicle, so each refresh
                                // can schedule another reminder while notifierSet is true.
                                postponeNotification(reservation_end, reservation_status);
                                long minutesLeft = 0;
                                // Integer division drops the partial minute. For example 754
                                // seconds left gives 12, shown as "12 minuta".
                                minutesLeft = timeDifference(reservation_end)/60;
                                markerOptions.snippet(minutesLeft + " minuta");
                        }
                    }else{
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.available_vehicle));
                        markerOptions.snippet(getString(R.string.available));
                    }

                    Marker marker = mMap.addMarker(markerOptions);
                    vehicleMarkers.add(marker);

                    // When the redrawn vehicle is the selected one, its fresh snippet is copied to
                    // the selected marker and the bottom panel is redrawn, so an open panel shows
                    // the new status after a refresh.
                    if((this.marker!=null) && marker.getTitle().equals(this.marker.getTitle())) {
                        this.marker.setSnippet(marker.getSnippet());
                        showBottomLayout();
                    }

                }
            }
        }
    }

    /**
     * Parking markers only open their info window. A vehicle marker becomes the selection: the
     * camera moves to it, the status bar appears and the reservation panel opens. Returning true
     * keeps the map from running its default info window and camera move.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        RelativeLayout statusBar = (RelativeLayout) findViewById(R.id.statusBar);


        if(marker != null && marker.getSnippet().equals("Parking")) {
            showParkingInfoWindow(marker);
        } else if (marker != null && !marker.getSnippet().equals("Parking")) {

            // Init params Phase 1 :
             this.marker=marker;
            // Init camera perspective
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude-0.001, marker.getPosition().longitude), 16));

            // visualise status bar on click


            statusBar.setVisibility(View.VISIBLE);
            // Set to the reservation panel and then hidden below, so showReservationLayout finds
            // that panel invisible and opens it freshly with reserve().
            displayedLayout = R.id.reservationLeftLayout;
            ImageButton lockStatusButton = ((ImageButton) findViewById(R.id.lockStatusButton));
            ImageButton reservationStatusButton = ((ImageButton) findViewById(R.id.reservationStatusButton));
            TextView reservationTimeLeft = (TextView) findViewById(R.id.reservationTimeLeft);
            ImageView sandClock = (ImageView) findViewById(R.id.sandClock);

            // Init params Phase 2 :

            // visualize or hide buttons
            String reservation_status = marker.getSnippet();
            // Pending and reserved vehicles show the time label and sand clock; only reserved
            // ones, not pending ones, get the lock button.
            if (!reservation_status.equals(getString(R.string.available))) {
                reservationStatusButton.setImageResource(R.drawable.extend);
                reservationTimeLeft.setVisibility(View.VISIBLE);
                sandClock.setVisibility(View.VISIBLE);

                reservationTimeLeft.setText((marker.getSnippet()));
                if (!reservation_status.equals(getString(R.string.status_pending))) {
                    lockStatusButton.setVisibility(View.VISIBLE);
                    JSONObject object = hashVehicleJson.get(marker.getTitle());

                    try {
                        object.getString("lock_status");
                    } catch (JSONException e) {
                        // ignore
                        e.printStackTrace();
                    }
                } else {

                    lockStatusButton.setVisibility(View.INVISIBLE);
                }
            } else {
                lockStatusButton.setVisibility(View.INVISIBLE);
                reservationTimeLeft.setVisibility(View.INVISIBLE);
                sandClock.setVisibility(View.INVISIBLE);
                reservationStatusButton.setImageResource(R.drawable.clock);
            }


            // The later actions (reserve, offer dialog, geocoding) read these copies of the
            // clicked marker's state.
            position = marker.getPosition();
            registration = marker.getTitle();
            // The slide-in animation is applied to the status bar, which was made visible above.
            Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_bottom);
            statusBar.startAnimation(slide);
            RelativeLayout slideLayout = (RelativeLayout) findViewById(displayedLayout);
            slideLayout.setVisibility(View.INVISIBLE);
            RelativeLayout nullLayout = (RelativeLayout) findViewById(R.id.lockLayout);
            nullLayout.setVisibility(View.INVISIBLE);

            showReservationLayout();

        } else {
            statusBar.setVisibility(View.INVISIBLE);
        }


        return true;
    }

    /**
     * Hides the vehicle panels before showing the parking info. showInfoWindow calls the adapter's
     * getInfoWindow, which also makes this parking marker the selected marker.
     */
    private void showParkingInfoWindow(Marker marker) {

        hideBottomLayout();

        marker.showInfoWindow();
    }

    /**
     * Toggles parking markers. Turning them off removes the drawn markers; turning them on redraws
     * from the last fetched spots without a new request.
     */
    public void showParkingMarkers(View view) {

        if(showParking) {
            showParking = false;
            clearParkingMarkers();
        } else {
            showParking = true;
            placeParkingSpotsMarkers();
        }

    }

    /* LOCK I UNLOCK */
    public void lock(View view) {

        // Asks for confirmation with the selected plate as title; only Yes calls lockConfirm.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Add dialog message
        alertDialogBuilder.setMessage(getString(R.string.confirm_lock)).setTitle(marker.getTitle());

        // add positive button
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                lockConfirm();
                dialog.cancel();

            }
        });

        // add negative button
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });


        // set dialog message
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Sends the lock command, digit 1, for the selected vehicle; unlockConfirm builds the same
     * path with 0.
     */
    public void lockConfirm() {

        int lock_status = 1;


        long unix_timestamp = Utils.getUnixTs();

        // URL-encode the licence plate of the selected vehicle
        String licence_plate = "";
        // The plate is URL-encoded because it becomes a path segment. For example "AB 123" becomes
        // "AB+123", and the HMAC is computed over the encoded form.
        try {
            licence_plate = URLEncoder.encode(marker.getTitle(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String stringUnsignedPart = stringStaticUnsignedPart +
                licence_plate +
                "/command/" +
                lock_status +
                "/ts/" +
                unix_timestamp +
                "/key/" +
                StorageContainer.getUsername();

        String signature = Utils.calcHmac(stringUnsignedPart, StorageContainer.getPassword());
        String urn = stringUnsignedPart + "/signature/" + signature;
        String url = StorageContainer.host + urn;

        LockAsyncTask lt = new LockAsyncTask(context, this);
        lt.execute(url);

    }

    /**
     * Asks for confirmation with the selected plate as title; only Yes calls unlockConfirm.
     */
    public void unlock(View view) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Add dialog message
        alertDialogBuilder.setMessage(getString(R.string.confirm_unlock)).setTitle(marker.getTitle());

        // add positive button
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                unlockConfirm();
                dialog.cancel();

            }
        });

        // add negative button
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });


        // set dialog message
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Same path as lockConfirm except for command digit 0.
     */
    public void unlockConfirm() {

        int lock_status = 0;

        long unix_timestamp = Utils.getUnixTs();

        // URL-encode the licence plate of the selected vehicle
        String licence_plate = "";
        try {
            licence_plate = URLEncoder.encode(marker.getTitle(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String stringUnsignedPart = stringStaticUnsignedPart +
                licence_plate +
                "/command/" +
                lock_status +
                "/ts/" +
                unix_timestamp +
                "/key/" +
                StorageContainer.getUsername();

        String signature = Utils.calcHmac(stringUnsignedPart, StorageContainer.getPassword());
        String urn = stringUnsignedPart + "/signature/" + signature;
        String url = StorageContainer.host + urn;

        LockAsyncTask lt = new LockAsyncTask(context, this);
        lt.execute(url);

    }

    /* Postponing Reservation info */
    public void postponeNotification(String reservation_end, String reservation_status) {

        // Schedules a local notification five minutes before reservation_end, and stops all later
        // scheduling once the status number is above 2.
        if (notifierSet) {
            Log.d("end rez------->", reservation_end);


            final Long current_timestamp = Utils.getUnixTs();
            Log.d("trenutno vreme:------->", current_timestamp.toString());

            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // reservation_end is parsed with this formatter, in the time zone set here.
            outputFormat.setTimeZone(new SimpleTimeZone(2, "UTC"));
            try {
                final Date endDate = outputFormat.parse(reservation_end);

                Long vreme = (endDate.getTime() / 1000);
                Log.d("vreme isteka:------->", vreme.toString());

                Long razlika = vreme - current_timestamp;
                Log.d("razlika :------->", razlika.toString());
                // Milliseconds until five minutes before the end. For example an end 20 minutes
                // ahead gives razlika 1200, so 1200*1000 - 300000 = 900000 ms, which is 15
                // minutes.
                Long vremeNotifikacije = razlika * 1000 - 5 * 60 * 1000;

                Log.d("notifikacije------->", vremeNotifikacije.toString());

                // With five minutes or less remaining the value is 0 or negative and no reminder
                // is scheduled.
                if (vremeNotifikacije > 0) {

                    // A new Handler rather than the field, so refreshMarkers and onDestroy, which
                    // clear only the field handler, do not cancel these reminders.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                            String reservation_time_end = timeFormat.format(endDate);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(VehicleMapsActivity.this)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle("UrbanRide rezervacija")
                                    .setContentText("Rezervacija istice u : " + reservation_time_end);
                            builder.setAutoCancel(true);
                            builder.setLights(Color.BLUE, 500, 500);
                            long[] pattern = {500, 500};
                            builder.setVibrate(pattern);
                            builder.setStyle(new NotificationCompat.InboxStyle());
                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            // Every reminder uses notification id 1, so a later one replaces an
                            // earlier one still showing instead of stacking.
                            manager.notify(1, builder.build());
                        }
                    }, vremeNotifikacije);

                }

                // Destroy Notification Creator
                if (Integer.parseInt(reservation_status) > 2) {
                    // From here on notifierSet stays false, so later redraws schedule no
                    // reminders.
                    notifierSet = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /* LOGOUT FUNKCIONALITET */
    public boolean logout(MenuItem item) {

        // Only Yes acts: it stops the timed refresh and removes the stored credentials. The
        // activity stays open. Returns true to consume the menu click.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Add dialog message
        alertDialogBuilder.setMessage(getString(R.string.confirm_logout)).setTitle(getString(R.string.logout));

        // add positive button
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // If YES button has clicked
                threadTimeoutActive=false;
                // Any signed URL built after this point uses whatever StorageContainer then holds
                // for the username and password.
                StorageContainer.removeCredentialsFromPreferences(getApplicationContext());
                dialog.cancel();

            }
        });

        // add negative button
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });

        // set dialog message
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

        return true;

    }

    /** CALL OPERATOR FUNCTIONALITY */
    public void callOperator(MenuItem item) {

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; the
        // string resource is parsed as the URI, so it must be in tel: form.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse(getString(R.string.call_center_phone_number)));
        startActivity(callIntent);

    }

    /** ABOUT FUNCTIONALITY */
    public void about(MenuItem item) {
        // Shows the version string written here.
        Dialog.alertWithMessage(context, "1.1.11", "Verzija aplikacije").show();
    }


    /** REFRESH FUNCTIONALITY */
    public boolean menuRefresh(MenuItem item) {

        // Manual refresh; it also cancels the pending timed refresh, which onBalanceCompleted
        // posts again.
        refreshMarkers();

        return true;
    }

    /** Balance complete function */
    @Override
    public void onBalanceCompleted(JSONArray balancesJsonArray) {

        // A null result changes nothing and does not re-arm the timer, so no timed refresh is
        // pending until some later call posts one again.
        if (balancesJsonArray != null){
            String available_credits = "0";
            for (int i = 0; i < balancesJsonArray.length(); i++) {
                try {
                    available_credits = balancesJsonArray.getJSONObject(i).getString("available_credits");
                } catch (JSONException e) {
                    // Ignore...
                }
            }
            // Change balance
            setTitle(available_credits);
            // Cancels any pending refresh before posting the next one, so at most one timed
            // refresh is queued.
            handler.removeCallbacksAndMessages(null);
            setTimeoutCallback();
        }
    }

    @Override
    public void onCancelReservationCompleted(JSONObject jsonObject) {

        // Either way the user gets a dialog and the markers are refreshed to show the server's
        // current state.
        if (jsonObject == null) {
            Log.d("prekid","Rezervacija se prekida ali je NULL");
            showAlert(Dialog.getInstance().alertWithMessage(this, "Rezervacija nije prekinuta", null));

        } else {
            showAlert(Dialog.getInstance().alertWithMessage(this, getString(R.string.please_wait), getString(R.string.normenia)));
        }
        refreshMarkers();
    }

    @Override
    public void onChangeReservationCompleted(JSONObject jsonObject) {

        // Same handling as a cancel result: a null result gets the "not extended" message,
        // anything else the wait message, and both refresh.
        if (jsonObject == null) {
            showAlert(Dialog.getInstance().alertWithMessage(this,"Rezervacija nije produzena",null));
        } else {
            showAlert(Dialog.getInstance().alertWithMessage(this, getString(R.string.please_wait), getString(R.string.normenia)));
        }
        refreshMarkers();

    }


    public void showAlert(AlertDialog alertDialog){
        // Show alert dialog if activity previously not destroyed
        try {
            // A dialog cannot be shown by an activity that is finishing, so the show is skipped
            // then.
            if (!this.isFinishing()) {
                alertDialog.show();
            }
        } catch (Exception e) {
            // Any failure while showing is logged and its stack trace text is sent through
            // ErrorReportAsyncTask.
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            new ErrorReportAsyncTask(context, e).execute(sw.toString());
        }
    }


    @Override
    public void onFetchCoordinatesCompleted(Location location) {
        Log.d("onFetchCoordinatesComp",String.valueOf(location.getLatitude())+" "+String.valueOf(location.getLongitude()));

        // The second animateCamera below starts right away and stops this one, so the camera ends
        // at zoom 17 with a 30 degree tilt.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to the fetched location
                .zoom(17)                   // Sets the zoom
                .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                .build();                   // Creates a CameraPosition from the builder
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    /**
     * Centers the map on the location immediately, without animation, keeping the current zoom.
     */
    public void moveCamera(Location location) {
        Log.d(TAG,location.toString());
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();
        LatLng latLng = new LatLng(currentLatitude, currentLongitude);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

    }

    /** Show geofence lines */
    @Override
    public void onGeofenceLocationsCompleted(JSONObject result) {
        // arrayPoints is set before parsing, so even a result that fails to parse blocks all later
        // geofence results, and a polygon is drawn from the points read before the failure.
        if (arrayPoints==null){
            arrayPoints=new ArrayList<LatLng>();
            try {
                // Expects "path" as an array of objects with numeric "lat" and "lng".
                JSONArray niz = result.getJSONArray("path");
                for (int i = 0; i < niz.length(); i++) {
                    JSONObject explrObject = niz.getJSONObject(i);
                    LatLng point = new LatLng(explrObject.getDouble("lat"),explrObject.getDouble("lng"));
                    arrayPoints.add(point);
                }
                System.out.println(niz);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(arrayPoints);
            // Colors are ARGB hex: a semi-transparent red outline and a much fainter red fill.
            polygonOptions.strokeColor(Color.parseColor("#99FF0000"));

            polygonOptions.strokeWidth(1);

            polygonOptions.fillColor(Color.parseColor("#13FF0000"));

            mMap.addPolygon(polygonOptions);
        }



    }
    @Override
    public void credentialProblem() {
    }

    /**
     * Stops the timed refresh so a queued runnable does no work after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        Log.d("destroy", "zovemo destroy metodu");
        threadTimeoutActive=false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    /**
     * Cancels the pending timed refresh, starts a vehicle fetch, and at once redraws from the
     * current array. Markers are therefore drawn twice per refresh: now from the old data, and
     * again in onVehicleCompleted from the new data.
     */
    public void refreshMarkers() {
        handler.removeCallbacksAndMessages(null);
        // Asynchronous; the fresh list arrives in onVehicleCompleted, not before the redraw below.
        getVehicles(); // get vehicle markers and place them on google map

        clearMarkers();
        Log.d("marker", "sklonjeni markeri");
        placeVehicleMarkers();
    }


    /**
     * Removes every vehicle marker from the map and hides the bottom panels. vehicleMarkers must
     * be non-null, so placeVehicleMarkers must have run before.
     */
    public void clearMarkers() {
        for (Marker marker : vehicleMarkers) {
            marker.remove();
        }
        vehicleMarkers.clear();
        hideBottomLayout();

    }

    /**
     * Removes the parking markers from the map, but the list and their parkingHashMap entries
     * remain until the next placeParkingSpotsMarkers call.
     */
    public void clearParkingMarkers() {

        for(int i = 0; i < parkingMarkers.size(); i++) {
            Marker marker = parkingMarkers.get(i);
            marker.remove();
        }
    }

    /**
     * Hides the status bar and whichever panel displayedLayout names; the visible flag is left as
     * it is, so showBottomLayout can reopen the panel.
     */
    public void hideBottomLayout(){

        RelativeLayout statusBar = (RelativeLayout) findViewById(R.id.statusBar);
        statusBar.setVisibility(View.INVISIBLE);
        RelativeLayout slideLayout = (RelativeLayout) findViewById(displayedLayout);
        slideLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Redraws the status bar and buttons for the selected marker after a refresh, with the same
     * rules as onMarkerClick and reserve(). Needs a selected marker.
     */
    public void showBottomLayout(){

        ((RelativeLayout) findViewById(R.id.statusBar)).setVisibility(View.VISIBLE);

        // set values
        String reservation_status = marker.getSnippet();

        RelativeLayout slideLayout = (RelativeLayout) findViewById(displayedLayout);
        // The panel is reopened only if it was open before, so a refresh does not pop up a panel
        // the user closed.
        if (true == visible) {
            slideLayout.setVisibility(View.VISIBLE);
        }

        Button reserveVehicleButton = (Button) findViewById(R.id.reserveVehicleButton);
        Button extendReservationButton = (Button) findViewById(R.id.extendReservationVehicleButton);
        Button cancelReservationButton = (Button) findViewById(R.id.cancelReservationButton);
        ImageButton lockStatusButton = (ImageButton)findViewById(R.id.lockStatusButton);

        ImageButton reservationStatusButton = (ImageButton)findViewById(R.id.reservationStatusButton);
        TextView reservationTimeLeft=(TextView) findViewById(R.id.reservationTimeLeft);
        ImageView sandClock=(ImageView) findViewById(R.id.sandClock);

        // Same split as in reserve(): any snippet except "available" shows extend, cancel and the
        // time left, and only non-pending reservations show the lock button.
        if (!reservation_status.equals(getString(R.string.available))) {
            cancelReservationButton.setVisibility(View.VISIBLE);
            extendReservationButton.setVisibility(View.VISIBLE);
            reserveVehicleButton.setVisibility(View.INVISIBLE);

            reservationStatusButton.setImageResource(R.drawable.extend);
            reservationTimeLeft.setVisibility(View.VISIBLE);
            sandClock.setVisibility(View.VISIBLE);
            reservationTimeLeft.setText((marker.getSnippet()));

            if (!reservation_status.equals(getString(R.string.status_pending))) {
                lockStatusButton.setVisibility(View.VISIBLE);

                JSONObject object = hashVehicleJson.get(marker.getTitle());
                try {
                    object.getString("lock_status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                lockStatusButton.setVisibility(View.INVISIBLE);
            }

        } else {
            cancelReservationButton.setVisibility(View.INVISIBLE);
            extendReservationButton.setVisibility(View.INVISIBLE);
            reserveVehicleButton.setVisibility(View.VISIBLE);
            lockStatusButton.setVisibility(View.INVISIBLE);
            reservationTimeLeft.setVisibility(View.INVISIBLE);
            sandClock.setVisibility(View.INVISIBLE);
            reservationStatusButton.setImageResource(R.drawable.clock);
        }


    }

    /**
     * Posts a single refresh; it does not repeat by itself. The next post comes from
     * onBalanceCompleted, and the delay is refreshRatePeriod as it is at posting time.
     */
    public void setTimeoutCallback(){
        handler.postDelayed(new Runnable() {
            public void run() {
                if(threadTimeoutActive){
                    refreshMarkers();
                }
            }
        }, refreshRatePeriod);
    }

    /**
     * Builds a freshly signed URL for the available-vehicles list; each call takes a new
     * timestamp.
     */
    private String getVehiclesUrl(){
        long unix_timestamp = Utils.getUnixTs();

        String stringUnsignedPart = "/api/folder/carsharing/model/vehicle/method/available/ts/" +
                unix_timestamp +
                "/key/" +
                StorageContainer.getUsername();
        String signature = Utils.calcHmac(stringUnsignedPart, StorageContainer.getPassword());
        String urn = stringUnsignedPart + "/signature/" + signature;
        String url = StorageContainer.host + urn;
        return url;
    }

    /**
     * Shows the spinner and starts the fetch; onVehicleCompleted hides the spinner again.
     */
    public void getVehicles() {
        String url = getVehiclesUrl();
        // Start spinner
        spinner=(ProgressBar)findViewById(R.id.progressBar);
        spinner.setVisibility(View.VISIBLE);
        // Start request
        VehicleAsyncTask vt = new VehicleAsyncTask(this, this);
        vt.execute(url);
    }

    /**
     * The first call creates the parking task. Later calls hand its stored array straight to
     * onParkingSpotsCompleted. A geofence task is created on every call, but only the first result
     * is drawn.
     */
    public void getParkingSpots() {
        if(parkingAsyncTaskObject==null) {
            parkingAsyncTaskObject=new ParkingAsyncTask(context, this);
        }else{
            onParkingSpotsCompleted(parkingAsyncTaskObject.getParkingSpotsJsonArray());
        }
        new GeofenceAsyncTask(context, this);
    }


    /**
     * Returns the seconds from now until the given "yyyy-MM-dd HH:mm:ss" time, negative if it has
     * passed. For example a time 90 seconds ahead gives 90, which placeVehicleMarkers turns into 1
     * minute.
     */
    public long timeDifference(String to){

        Long from = System.currentTimeMillis()/1000;
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        outputFormat.setTimeZone(new SimpleTimeZone(2, "UTC"));
        // Defaults to now, so an unparsable string gives a difference of about 0 instead of
        // throwing.
        Date endDate=new Date();

        try {
            endDate = outputFormat.parse(to);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long unixEndtime= endDate.getTime()/1000;
        return unixEndtime-from;

    }

    /**
     * Toggles the reservation panel.
     */
    public void clock(View view){

        showReservationLayout();

    }

    /**
     * Toggles the reservation panel. If it is already the current panel it is hidden when visible,
     * or opened and refilled by reserve() when hidden. If the lock panel is current, that panel is
     * hidden and the reservation panel opens in its place.
     */
    public void showReservationLayout(){

            if (displayedLayout == R.id.reservationLeftLayout) {
                RelativeLayout statusBar = (RelativeLayout) findViewById(displayedLayout);
                if(statusBar.getVisibility()==View.VISIBLE){
                    clearLayout();
                    visible=false;
                }else{
                    displayLayout();
                    reserve();
                    visible=true;
                }
            }else{

                clearLayout();
                displayedLayout = R.id.reservationLeftLayout;

                displayLayout();
                reserve();
                visible=true;
            }

    }

    /**
     * Same toggle for the lock panel. It also calls reserve(), which resets the seek bar and
     * minutes to 15.
     */
    public void reservationStatus(View view){

        if (displayedLayout == R.id.lockLayout) {

            RelativeLayout statusBar = (RelativeLayout) findViewById(displayedLayout);
            if(statusBar.getVisibility()==View.VISIBLE){
                clearLayout();
                visible=false;
            }else{
                displayLayout();
                reserve();
                visible=true;
            }

        }else{

            clearLayout();
            displayedLayout = R.id.lockLayout;

            displayLayout();
            reserve();
            visible=true;
        }

    }

    /**
     * Hides the panel named by displayedLayout without changing the visible flag; callers set the
     * flag themselves.
     */
    public void clearLayout() {
        ((RelativeLayout) findViewById(displayedLayout)).setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the panel named by displayedLayout with the slide-in animation.
     */
    public void displayLayout() {
        RelativeLayout statusBar = (RelativeLayout) findViewById(displayedLayout);
        statusBar.setVisibility(View.VISIBLE);
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_bottom);
        statusBar.startAnimation(slide);
    }

    /**
     * Writes the given address text into the panel's location field.
     */
    public void refreshLocation(String lokacija){

         TextView location = (TextView) findViewById(R.id.lokacija);
         location.setText(lokacija);

    }




    /**
     * Picks the most precise last-known fix among enabled providers, comparing accuracy radii in
     * metres. For example GPS at 8 m beats network at 40 m. Returns null if no provider has a fix.
     */
    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Shows the network error dialog only while the activity is resumed; otherwise the problem is
     * only logged.
     */
    @Override
    public void networkProblem() {
        Log.d("networkProblem",String.valueOf(activeMode));
        if(activeMode) {
            Dialog.getInstance().alert(context).show();
        }
    }

    // get position latlng !!!
    public LatLng getPosition(){
        // Position of the last vehicle selected through onMarkerClick; null before any selection.
        return position;
    }

    /**
     * Info window for parking markers. It inflates one view when constructed and refills and
     * returns that same view for every marker.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private View view;
        private String name;
        public CustomInfoWindowAdapter() {
            view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        /**
         * When called, hides the selected marker's open info window and returns null, which leaves
         * the map's default contents.
         */
        @Override
        public View getInfoContents(Marker marker) {
            Log.d("CustomInfoWindowAdapter","getInfoContents");

            if(VehicleMapsActivity.this.marker!=null && VehicleMapsActivity.this.marker.isInfoWindowShown()){
                VehicleMapsActivity.this.marker.hideInfoWindow();
            }

            return null;
        }

        /**
         * Makes the marker the selected marker, then fills the shared view with the parking name
         * followed by a comma, the address and the snippet.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            VehicleMapsActivity.this.marker=marker;
            Log.d("CustomInfoWindowAdapter","getInfoWindow od "+VehicleMapsActivity.this.marker.getTitle());
            String title = "";

            if (marker.getId() != null && markers != null && markers.size() > 0) {
                if (markers.get(marker.getId()) != null && marker.getId() != null) {
                    title = markers.get(marker.getId());
                }
            }
            title = marker.getTitle();
            // Entries exist only for parking markers, filled by placeParkingSpotsMarkers; parking
            // info windows are opened only through showParkingInfoWindow.
            GoogleMarkerDetails googleMarkerDetails = (GoogleMarkerDetails) parkingHashMap.get(marker);

            final TextView titleUi = ((TextView) view.findViewById(R.id.name));
            if (title != null) {
                titleUi.setText(googleMarkerDetails.getName() + ",");
            } else {
                titleUi.setText("");
            }

            final TextView addressUi = ((TextView) view.findViewById(R.id.address));
            if(title != null) {
                addressUi.setText(googleMarkerDetails.getAddress());
            } else {
                addressUi.setText("");
            }

            // For parking markers the snippet is always "Parking", as set in
            // placeParkingSpotsMarkers.
            String snippet = marker.getSnippet();
            final TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            if (snippet != null) {
                snippetUi.setText(snippet);
            } else {
                snippetUi.setText("");
            }

            return view;
        }


    }
}
