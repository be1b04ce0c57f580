/*
 * Drives the privacy agreement flow. The first launch shows a dialog whose message is the bundled
 * URL, agreeing stores isRead and starts MainActivity with the held init result, rejecting reports
 * code 0, and a later launch skips the dialog. The last test serves agreement data from a local
 * HttpServer and polls logs and prefs, because that data arrives off the test thread.
 */
package com.elvano.shjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.mellerel.openapi.MelleRel;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PrivacyActivityTest extends AppTestBase {

    /**
     * The bundled agreement address is expected both as the first dialog's message and as
     * privacyPAUrl while no newer remote agreement is accepted.
     */
    private static final String BUNDLED_URL = "https://localhost/agreement/v1.html";

    @Test
    public void firstLaunchShowsAgreementAndAgreeingStartsGameWithHeldInit() throws Exception {
        PrivacyActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(BUNDLED_URL, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // savedValues carries the init result held until consent: module "platform", function
        // "init", then its JSON with code 1.
        List<String> saved = started.getStringArrayListExtra("savedValues");
        assertEquals("platform", saved.get(0));
        assertEquals("init", saved.get(1));
        assertEquals(1, new JSONObject(saved.get(2)).getInt("code"));
        assertTrue(activity.isFinishing());
        assertTrue(prefs().getBoolean("isRead", false));
    }

    @Test
    public void rejectingReportsCodeZero() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // The callback flattens each report to "module func json", so the last entry can be
        // checked by prefix and parsed from its first brace.
        MelleRel.init(activity, (module, func, result) -> results.add(module + " " + func + " " + result));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        String last = results.get(results.size() - 1);
        assertTrue(last, last.startsWith("platform checkPAStatus "));
        assertEquals(0, new JSONObject(last.substring(last.indexOf('{'))).getInt("code"));
        assertFalse(prefs().getBoolean("isRead", false));
    }

    @Test
    public void launchAfterAgreeingStartsGameAtOnce() {
        launchAndAgree();
        PrivacyActivity activity = launch();

        // Only the first launch's dialog exists, so the second launch showed none and started the
        // game with no held values.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNull(started.getStringArrayListExtra("savedValues"));
    }

    @Test
    public void newerRemoteAgreementIsAskedAgainAndBadAnswerChangesNothing() throws Exception {
        // A one-element array lets the handler see answers that the test changes later, since the
        // lambda can only capture an effectively final variable.
        String[] answer = {"not json"};
        // The test relies on the app asking this fixed address and port for its agreement data.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/privacy.json", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            launchAndAgree();
            // Waits up to 50 x 100 ms, that is 5 s, for the "PAConfig error" log under BCore,
            // which shows that the non-JSON answer was read and rejected.
            for (int i = 0; i < 50 && ShadowLog.getLogsForTag("BCore").stream().noneMatch(l -> l.msg.startsWith("PAConfig error")); i++) {
                Thread.sleep(100);
            }
            assertEquals(BUNDLED_URL, prefs().getString("privacyPAUrl", ""));
            // The default true makes a missing key fail, so this proves hasNewPA was written as
            // false.
            assertFalse(prefs().getBoolean("hasNewPA", true));

            // A version 2 answer that points to a new address.
            answer[0] = "{\"url\": \"http://127.0.0.1:8765/v2.html\", \"version\": 2}";
            launch();
            // Polls up to 5 s until the fetch marks a newer agreement.
            for (int i = 0; i < 50 && !prefs().getBoolean("hasNewPA", false); i++) {
                Thread.sleep(100);
            }
            // The launch before may already have seen the answer that its own request stored.
            int shown = ShadowDialog.getShownDialogs().size();
            // This launch must add exactly one dialog, whose message is the version 2 address.
            launch();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertEquals("http://127.0.0.1:8765/v2.html", shadowOf(dialog).getMessage().toString());
        } finally {
            // Stopping in finally releases port 8765 even when an assertion fails.
            server.stop(0);
        }
    }
}
