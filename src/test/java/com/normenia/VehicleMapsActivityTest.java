/*
 * Drives the vehicle map screen end to end against the ApiServer. It covers markers with their
 * snippets and icons, parking markers and their info window, the reservation panel and seek bar,
 * and offer, reservation, extension, cancellation, lock and unlock with their dialogs and toasts.
 * It also covers the options menu, periodic refreshes that slow in the background and stop on
 * logout or destroy, the expiry notification, camera moves on a new location, and how network
 * failures and server refusals are shown. The pera account starts with 120 credit minutes; mika
 * has too few credits and is used for the refusals.
 */
package com.normenia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VehicleMapsActivityTest extends AppHarness {

    /**
     * Licence plate of the first vehicle the server lists for pera, which is also its marker
     * title.
     */
    private static final String PLATE = "BG 123-AA";

    private int visibility(VehicleMapsActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(VehicleMapsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Parking spots are told apart from vehicles only by the snippet text Parking.
     */
    private List<Marker> parkingMarkers(VehicleMapsActivity activity) {
        List<Marker> markers = new ArrayList<Marker>();
        for (Marker marker : map(activity).getMarkers()) {
            if ("Parking".equals(marker.getSnippet())) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /* Reserves the vehicle through the panel, the offer dialog and its confirmation. */
    private void reserve(VehicleMapsActivity activity, String plate) {
        map(activity).click(marker(activity, plate));
        activity.reserveVehicle(null);
        // settle between the steps lets the offer request return and its dialog appear before
        // confirmOffer acts on it.
        settle();
        activity.confirmOffer(null);
        settle();
    }

    @Test
    public void mapShowsVehiclesParkingGeofenceAndCredits() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        assertEquals(activity.getString(R.string.available), marker(activity, PLATE).getSnippet());
        assertEquals(R.drawable.available_vehicle, marker(activity, PLATE).getIconResourceId());
        // The server supplies two parking spots, and they are on the map once openMap has settled.
        assertEquals(2, parkingMarkers(activity).size());
        // The first polygon is the geofence, drawn here from four points.
        assertEquals(4, map(activity).getPolygons().get(0).getPoints().size());
        // The title carries the account's available credits, 120 minutes for pera.
        assertEquals("Raspoloživo: 120 minuta", activity.getTitle().toString());
        // A hidden progress bar means no refresh is in flight after settling.
        assertEquals(View.GONE, visibility(activity, R.id.progressBar));
    }

    @Test
    public void parkingMarkersToggleAndShowTheirInfoWindow() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        Marker parking = parkingMarkers(activity).get(0);
        map(activity).click(parking);
        assertTrue(parking.isInfoWindowShown());
        // The trailing comma in the expected name is part of the text the window shows.
        assertEquals("Garaža Zeleni venac,", ((TextView) parking.getInfoWindow().findViewById(R.id.name)).getText().toString());
        assertEquals("Zeleni venac 1, Beograd", ((TextView) parking.getInfoWindow().findViewById(R.id.address)).getText().toString());

        // showParkingMarkers toggles: the first call removes the parking markers and the second
        // puts both back.
        activity.showParkingMarkers(null);
        assertEquals(0, parkingMarkers(activity).size());
        activity.showParkingMarkers(null);
        assertEquals(2, parkingMarkers(activity).size());

        // Turned off before the parking spots have arrived.
        VehicleMapsActivity early = Robolectric.buildActivity(VehicleMapsActivity.class, activity.getIntent()).setup().get();
        early.showParkingMarkers(null);
        // Running the queued request after switching the markers off must not add them, so the off
        // state wins over late data.
        settle();
        assertEquals(0, parkingMarkers(early).size());
    }

    @Test
    public void vehicleMarkerOpensThePanelThatItsButtonsAndAMapTapClose() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        // A vehicle tap shows the status bar and the reservation panel with the default 15
        // minutes. The cancel and lock buttons stay hidden while nothing is reserved.
        map(activity).click(marker(activity, PLATE));
        assertEquals(View.VISIBLE, visibility(activity, R.id.statusBar));
        assertEquals(View.VISIBLE, visibility(activity, R.id.reservationLeftLayout));
        assertEquals(PLATE, text(activity, R.id.registracija));
        assertEquals("0h 15min", text(activity, R.id.vremeRezervacije));
        assertEquals(View.VISIBLE, visibility(activity, R.id.reserveVehicleButton));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.cancelReservationButton));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.lockStatusButton));

        // clock toggles the reservation panel: hidden, then shown again.
        activity.clock(null);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.reservationLeftLayout));
        activity.clock(null);
        assertEquals(View.VISIBLE, visibility(activity, R.id.reservationLeftLayout));
        // reservationStatus swaps the reservation panel for the lock panel.
        activity.reservationStatus(null);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.reservationLeftLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lockLayout));
        // The extra clock call reopens the panel so that closeLeftLayout has something to close.
        activity.clock(null);
        activity.closeLeftLayout(null);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.reservationLeftLayout));
        // A tap on empty map hides the status bar.
        map(activity).click(new LatLng(44.8, 20.4));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.statusBar));
    }

    @Test
    public void seekBarStepsAreFifteenMinutesAndASecondTouchKeepsThem() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        map(activity).click(marker(activity, PLATE));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBarReservarion);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Progress 3 on the 15-minute scale gives (3 + 1) × 15 = 60 minutes, shown as 1h 0min.
        seekBar.setProgress(3);
        listener.onStopTrackingTouch(seekBar);
        assertEquals("1h 0min", text(activity, R.id.vremeRezervacije));
        // A second release must not step the value again, so the label stays at 60 minutes.
        listener.onStopTrackingTouch(seekBar);
        assertEquals("1h 0min", text(activity, R.id.vremeRezervacije));

        activity.reserveVehicle(null);
        settle();
        // The offer dialog reports the chosen length, which shows the seek bar value reaches the
        // request.
        assertEquals("60 Minuta", ((TextView) dialog().findViewById(R.id.ukupnaCenaValue)).getText().toString());
    }

    @Test
    public void reservationGoesFromOfferToConfirmedReservationOnTheMap() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        map(activity).click(marker(activity, PLATE));
        activity.reserveVehicle(null);
        settle();
        // The offer dialog is filled from the server's offer for the selected plate.
        assertEquals(PLATE, ((TextView) dialog().findViewById(R.id.registracijaValue)).getText().toString());
        // Closing the offer sends nothing, so a new offer is fetched below before confirming.
        activity.closeOfferDialog(null);
        assertFalse(dialog().isShowing());

        activity.reserveVehicle(null);
        settle();
        activity.confirmOffer(null);
        settle();
        // Success is announced in a dialog, and the vehicle then shows its remaining minutes and
        // the reserved icon.
        assertEquals(activity.getString(R.string.reservation_request_success), dialogMessage());
        assertTrue(marker(activity, PLATE).getSnippet().endsWith(" minuta"));
        assertEquals(R.drawable.reserved_vehicle, marker(activity, PLATE).getIconResourceId());
        // The default 15-minute reservation costs 15 credits: 120 − 15 = 105.
        assertEquals("Raspoloživo: 105 minuta", activity.getTitle().toString());
    }

    @Test
    public void extendingAReservationMovesItsEndAndTakesTheCredits() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        reserve(activity, PLATE);
        activity.extendReservationVehicle(null);
        // The double space in the expected text is part of the app's message and must match
        // exactly.
        assertEquals("Da li zelite da produzite rezervaciju za  jos 15 minuta?", dialogMessage());
        confirmDialog();
        // The latest dialog is the wait notice, and the credits drop by another 15: 105 − 15 = 90.
        assertEquals(activity.getString(R.string.please_wait), dialogMessage());
        assertEquals("Raspoloživo: 90 minuta", activity.getTitle().toString());
        // Reserving 15 minutes and extending by 15 leaves 30, and >= 29 allows the time elapsed
        // since reserving to truncate it to 29.
        assertTrue(Long.parseLong(marker(activity, PLATE).getSnippet().split(" ")[0]) >= 29);
    }

    @Test
    public void cancellingAReservationFreesTheVehicle() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        reserve(activity, PLATE);
        activity.cancelReservation(null);
        assertEquals(activity.getString(R.string.confirm_cancelation_message), dialogMessage());
        confirmDialog();
        assertEquals(activity.getString(R.string.please_wait), dialogMessage());
        // The freed vehicle's snippet is back to the available text.
        assertEquals(activity.getString(R.string.available), marker(activity, PLATE).getSnippet());
    }

    @Test
    public void lockAndUnlockShowTheServersMessage() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        reserve(activity, PLATE);
        // Tapping the reserved vehicle again shows the lock button, which stays hidden for
        // vehicles that are not reserved.
        map(activity).click(marker(activity, PLATE));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lockStatusButton));
        activity.reservationStatus(null);
        // Lock and unlock each ask for confirmation, and the toast carries the server's message
        // naming the plate.
        activity.lock(null);
        assertEquals(activity.getString(R.string.confirm_lock), dialogMessage());
        confirmDialog();
        assertEquals("Vozilo BG 123-AA je zaključano", ShadowToast.getTextOfLatestToast());
        activity.unlock(null);
        confirmDialog();
        assertEquals("Vozilo BG 123-AA je otključano", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRefreshesShowsAboutCallsTheOperatorAndLogsOut() {
        ActivityController<VehicleMapsActivity> controller = openMap("pera", "pera123");
        VehicleMapsActivity activity = controller.get();
        // A PopupMenu supplies a Menu instance that onCreateOptionsMenu fills, so items can be
        // triggered by id.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.statusBar)).getMenu();
        activity.onCreateOptionsMenu(menu);

        menu.performIdentifierAction(R.id.action_refresh, 0);
        // The progress bar shows while the refresh request is queued, and settle completes it.
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));
        settle();
        menu.performIdentifierAction(R.id.action_settings, 0);
        // The about item shows the app's version text in a dialog.
        assertEquals("1.1.11", dialogMessage());
        menu.performIdentifierAction(R.id.action_call_operator, 0);
        // Calling the operator only opens the dialer with the call-centre number; nothing is
        // dialled.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.call_center_phone_number)), dial.getData());

        menu.performIdentifierAction(R.id.action_logout, 0);
        assertEquals(activity.getString(R.string.confirm_logout), dialogMessage());
        confirmDialog();
        // Confirming logout starts the login screen and clears the stored username.
        assertEquals(MainActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("username", null));
        // The refresh chain stops with the logout.
        shadowOf(getMainLooper()).idleFor(Utils.REFRESH_RATE_ON_PAUSE, TimeUnit.MILLISECONDS);
        // A full background period passes without the progress bar appearing, which shows no
        // refresh was scheduled.
        assertEquals(View.GONE, visibility(activity, R.id.progressBar));
    }

    @Test
    public void markersAndCreditsRefreshPeriodicallyFasterInTheForeground() {
        ActivityController<VehicleMapsActivity> controller = openMap("pera", "pera123");
        VehicleMapsActivity activity = controller.get();
        // After 30 seconds in the foreground, the next refresh fires.
        shadowOf(getMainLooper()).idleFor(Utils.REFRESH_RATE_ON_RESUME, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));
        settle();
        // Once paused, two 30-second waits pass with no refresh in flight, while a further
        // five-minute wait brings one, so the slower period applies.
        controller.pause();
        shadowOf(getMainLooper()).idleFor(Utils.REFRESH_RATE_ON_RESUME, TimeUnit.MILLISECONDS);
        settle();
        shadowOf(getMainLooper()).idleFor(Utils.REFRESH_RATE_ON_RESUME, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, visibility(activity, R.id.progressBar));
        shadowOf(getMainLooper()).idleFor(Utils.REFRESH_RATE_ON_PAUSE, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));

        // Leaving the screen ends the chain.
        settle();
        controller.stop().destroy();
        // A full background period after destroy brings no refresh.
        shadowOf(getMainLooper()).idleFor(Utils.REFRESH_RATE_ON_PAUSE, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, visibility(activity, R.id.progressBar));
    }

    @Test
    public void reservationNotifiesFiveMinutesBeforeItEnds() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        // The reservation lasts the default 15 minutes, so the notice is due at 15 − 5 = 10
        // minutes: none after 9 minutes and one after 10.
        reserve(activity, PLATE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(getMainLooper()).idleFor(9, TimeUnit.MINUTES);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        // The notification with id 1 holds the expiry text, read from the standard android.text
        // extra.
        assertTrue(shadowOf(notifications).getNotification(1).extras.getString("android.text").startsWith("Rezervacija istice u : "));
    }

    @Test
    public void ownLocationMovesTheCamera() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(44.81);
        location.setLongitude(20.46);
        // A simulated GPS location reaches the screen's listener, and idling the looper delivers
        // it.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
        List<CameraUpdate> updates = map(activity).getCameraUpdates();
        assertEquals(44.81, updates.get(updates.size() - 1).target.latitude, 0);
        // The last camera update centres on the new location at zoom 17.
        assertEquals(17, updates.get(updates.size() - 1).zoom, 0);
    }

    @Test
    public void networkProblemShowsTheRetryAlertOnlyInTheForeground() {
        ActivityController<VehicleMapsActivity> controller = openMap("pera", "pera123");
        VehicleMapsActivity activity = controller.get();
        // Stopping the server makes the next refresh fail at the network level.
        server.stop();
        activity.refreshMarkers();
        settle();
        assertEquals(activity.getString(R.string.no_internet), dialogMessage());
        dialog().dismiss();

        // While paused, the same failure shows no alert, so the retry alert is limited to the
        // foreground.
        controller.pause();
        activity.refreshMarkers();
        settle();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void networkAlertIsTheNoInternetOneHeldWhileShowingAndOwnedByItsMapScreen() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        reserve(activity, PLATE);
        activity.cancelReservation(null);
        confirmDialog();
        assertEquals(activity.getString(R.string.please_wait), dialogMessage());
        // Confirming the wait notice dismisses it, so the next dialog seen is the network alert.
        confirmDialog();
        server.stop();
        activity.refreshMarkers();
        settle();
        assertEquals(activity.getString(R.string.no_internet), dialogMessage());
        AlertDialog first = dialog();
        // While the alert is shown, a repeated failure reuses it rather than opening another.
        activity.refreshMarkers();
        settle();
        assertSame(first, dialog());

        // A second map screen gets its own alert, built on that screen's context rather than the
        // first one's.
        VehicleMapsActivity second = Robolectric.buildActivity(VehicleMapsActivity.class, activity.getIntent()).setup().get();
        second.refreshMarkers();
        settle();
        assertNotSame(first, dialog());
        assertTrue(dialog().isShowing());
        // The dialog's context is a wrapper, so its base context is compared.
        assertSame(second, ((ContextWrapper) dialog().getContext()).getBaseContext());
    }

    @Test
    public void serverRefusalsShowTheirTextInTheReservationAndExtensionDialogs() {
        // The mika account is short on credits, so the server refuses and its error text appears
        // in the dialog.
        VehicleMapsActivity activity = openMap("mika", "mika123").get();
        map(activity).click(marker(activity, PLATE));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBarReservarion);
        // Progress 1 gives (1 + 1) × 15 = 30 minutes, more than the 20 mika has.
        seekBar.setProgress(1);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        activity.reserveVehicle(null);
        settle();
        activity.confirmOffer(null);
        settle();
        assertEquals("Nemate dovoljno kredita: potrebno je 30 minuta, a imate 20", dialogMessage());

        // A plain 15-minute reservation succeeds and leaves 5 credits, which is too few for the
        // extension the server then refuses.
        reserve(activity, PLATE);
        activity.extendReservationVehicle(null);
        confirmDialog();
        assertEquals("Nemate dovoljno kredita: potrebno je 15 minuta, a imate 5", dialogMessage());
    }

    @Test
    public void serverGoneDuringReservationOrLockShowsTheNetworkAlertAndNoSuccess() {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        reserve(activity, PLATE);
        // A second vehicle is selected while the first stays reserved.
        map(activity).click(marker(activity, "BG 456-BB"));
        activity.reserveVehicle(null);
        settle();
        // Stopping the server after the offer arrives makes only the confirmation fail.
        server.stop();
        activity.confirmOffer(null);
        settle();
        assertEquals(activity.getString(R.string.no_internet), dialogMessage());
        dialog().dismiss();
        map(activity).click(marker(activity, PLATE));
        // Counting toasts before locking shows that no success toast follows the failure.
        int toasts = ShadowToast.shownToastCount();
        activity.lockConfirm();
        settle();
        // The network alert is showing instead.
        assertTrue(dialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void markersTellAvailablePendingAndReservedVehiclesApart() {
        // Reservation ends are written as UTC date-time text, the form the screen reads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Ending 10 minutes 30 seconds ahead keeps the shown remainder at 10 minutes despite the
        // time the test takes.
        String end = format.format(new Date(System.currentTimeMillis() + 10 * 60 * 1000 + 30 * 1000));
        // Extras given directly stand in for the login flow: vehicle A has no reservation, P has
        // status 0 and R has status 1.
        Intent intent = new Intent().putExtra("account", "[{\"available_credits\": 7}]").putExtra("vehicles", "["
                + "{\"id\": 1, \"licence_plate\": \"A\", \"lat\": 44.8, \"lng\": 20.4},"
                + "{\"id\": 2, \"licence_plate\": \"P\", \"lat\": 44.8, \"lng\": 20.4, \"reservation_status\": \"0\", \"reservation_end\": \"" + end + "\"},"
                + "{\"id\": 3, \"licence_plate\": \"R\", \"lat\": 44.8, \"lng\": 20.4, \"reservation_status\": \"1\", \"reservation_end\": \"" + end + "\"}]");
        VehicleMapsActivity activity = Robolectric.buildActivity(VehicleMapsActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.available), marker(activity, "A").getSnippet());
        // Status 0 reads as pending with the pending icon, while status 1 shows the minutes left
        // instead.
        assertEquals(activity.getString(R.string.status_pending), marker(activity, "P").getSnippet());
        assertEquals(R.drawable.pending_vehicle, marker(activity, "P").getIconResourceId());
        assertEquals("10 minuta", marker(activity, "R").getSnippet());

        map(activity).click(marker(activity, "P"));
        // A pending reservation can be cancelled but not locked; only a confirmed one shows the
        // lock button.
        assertEquals(View.VISIBLE, visibility(activity, R.id.cancelReservationButton));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.lockStatusButton));
        map(activity).click(marker(activity, "R"));
        // The panel repeats the marker's remaining-time text.
        assertEquals("10 minuta", text(activity, R.id.reservationTimeLeft));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lockStatusButton));
    }
}
