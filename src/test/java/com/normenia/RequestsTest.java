/*
 * Checks the request layer against what the server logged for the user. It covers digests and
 * signatures, and error reports sent both directly and from the default uncaught-exception
 * handler. It also checks a checklist whose slash and spaces survive URL encoding, and a token
 * refresh.
 */
package com.normenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.normenia.async.AcquireResponseTask;
import com.normenia.async.OnCheckListCompleted;
import com.normenia.async.ProcessResponseJsonObject;
import com.normenia.async.VehicleChecklistAsyncTask;
import com.normenia.url.TokenRefreshUrl;
import com.normenia.url.VehicleChecklist;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class RequestsTest extends AppHarness {

    /**
     * Written by the checklist callback on the main looper, and read only after settle.
     */
    private String checklistResult;

    @Test
    public void signaturesAreLowercaseHexHmacSha256KeyedByTheStoredPassword() {
        // The expected values are fixed digests, so any change to the encoding, letter case or
        // padding in hex() breaks them.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Utils.sha256("abc"));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                Utils.calcHmac("what do ya want for nothing?", "Jefe"));
        StorageContainer.setUsername("pera");
        // getSha256 prefixes the current username, so the username must be set first.
        assertEquals(Utils.sha256("perapera123"), StorageContainer.getSha256("pera123"));
    }

    @Test
    public void errorReportsSendTheStackTrace() throws Exception {
        VehicleMapsActivity activity = openMap("pera", "pera123").get();
        // A null view leads to a NullPointerException, whose report is the first request the
        // server logs.
        activity.showAlert(null);
        settle();
        assertTrue(server.log.get(0).startsWith("report pera {message=java.lang.NullPointerException"));

        // The handler waits for its report, so this one runs on AsyncTask's own threads.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Invokes the installed handler directly, so the test thread itself does not die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("pad"));
        assertTrue(server.log.get(1).startsWith("report pera {message=java.lang.IllegalStateException: pad"));
    }

    @Test
    public void checklistArrivesWholeWithItsEncodedValues() {
        logIn("pera", "pera123");
        // The URL is built before execute, so it is signed with the username that the login above
        // stored.
        new VehicleChecklistAsyncTask(RuntimeEnvironment.getApplication(), new OnCheckListCompleted() {
            @Override
            public void onCheckListCompleted(String result) {
                checklistResult = result;
            }

            @Override
            public void networkProblem() {
            }
        }).execute(new VehicleChecklist(null, "trougao/prsluk", "Levi far ne radi", "1", "7").getUrl());
        settle();
        assertEquals("{\"message\": \"Primljeno\"}", checklistResult);
        // The server logs the decoded values, which shows the slash in trougao/prsluk and the
        // spaces arrived intact.
        assertEquals("send-checklist pera {equipment=trougao/prsluk, message=Levi far ne radi, vehicle=1, id_reservation=7}", server.log.get(0));
    }

    @Test
    public void tokenRefreshReachesTheServer() {
        logIn("pera", "pera123");
        new AcquireResponseTask<JSONObject>(JSONObject.class, new ProcessResponseJsonObject()).execute(new TokenRefreshUrl("abc").getUrl());
        settle();
        assertEquals("refresh pera {gcmToken=abc}", server.log.get(0));
    }
}
