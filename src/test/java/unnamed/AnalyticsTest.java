/*
 * Checks the anonymous analytics through the app lifecycle, the consent dialog and direct calls to
 * Analytics. A FeedServer stub records the bodies posted to /analytics/report and
 * /analytics/delete. State lives in the rateo_anonymous_analytics preferences, which
 * consentedEarlier seeds with a consent, an install id and the last send and attempt times.
 * Sending happens off the test thread, so awaitPosts and stopServer wait on Analytics.sending
 * before reading the stub or stopping it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.example.widgetbonbast.MainActivity;
import com.example.widgetbonbast.MainLooper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rateo.app.R;
import rateo.stub.FeedServer;

/** Analytics as RateoApplication and the consent dialog drive it: counting, the report, its rules, the delete. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static final long HOUR = 3_600_000L;
    private FeedServer server;
    private ActivityController<MainActivity> controller;
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = FeedServer.start(0);
        System.setProperty("rateo.api.base", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("rateo_anonymous_analytics", 0);
    }

    @After
    public void stopServer() throws Exception {
        if (controller != null) MainLooper.destroy(controller);
        // Up to 400 waits of 25 ms, ten seconds in all, let a send in progress finish before the
        // server goes away.
        for (int i = 0; i < 400 && Analytics.sending.get(); i++) {
            Thread.sleep(25);
        }
        server.stop();
        System.clearProperty("rateo.api.base");
    }

    /** Waits until the stub holds n bodies on path and the sending thread is done; returns the last body. */
    private JSONObject awaitPosts(String path, int n) throws Exception {
        // Waits at most 200 × 25 ms, five seconds. The assertion then needs exactly n bodies, so
        // an extra post fails too.
        for (int i = 0; i < 200 && (server.received(path).size() < n || Analytics.sending.get()); i++) {
            Thread.sleep(25);
        }
        assertEquals(n, server.received(path).size());
        return new JSONObject(server.received(path).get(n - 1));
    }

    private void consentedEarlier(long lastSentMs, long lastAttemptMs) {
        // consent_decision 1 is the granted consent under which the first test's report is sent.
        // Both times are epoch milliseconds.
        prefs.edit().putInt("consent_decision", 1).putString("anonymous_install_id", "id-1")
                .putLong("last_sent_ms", lastSentMs).putLong("last_attempt_ms", lastAttemptMs).commit();
    }

    @Test
    public void anOpenIsCountedAndReportedAndForegroundTimeIsCountedAfterTheLastStop() throws Exception {
        consentedEarlier(0, 0);
        // Starting any activity counts an open, and with both times at zero a report is due at
        // once.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        JSONObject report = awaitPosts("/analytics/report", 1);
        assertEquals(1, report.getInt("schema"));
        assertEquals("id-1", report.getString("install_id"));
        assertEquals(1, report.getLong("opens"));
        assertEquals(65, report.getInt("version_code"));
        assertEquals(0, report.getJSONObject("refresh").getLong("failed"));
        // After the send, the stored opens count is reduced by the amount sent, which leaves zero.
        assertEquals("sent counts are taken off", 0, prefs.getLong("opens", -1));

        // Ninety seconds of main-looper time pass while the activity is in the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        activity.pause().stop();
        // Foreground time is not written at stop itself but by a step that runs after a delay. The
        // extra 750 ms of looper time lets that step run and record 90 seconds.
        assertEquals(0, prefs.getLong("foreground_seconds", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertEquals(90, prefs.getLong("foreground_seconds", 0));
    }

    @Test
    public void theConsentDialogAtFirstStartAllowsTheReportAndWithdrawingSendsTheDelete() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Polls up to 250 times, each a 20 ms sleep plus 20 ms of looper time, until the consent
        // dialog shows.
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Button allow = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.analytics_allow), allow.getText().toString());
        allow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject report = awaitPosts("/analytics/report", 1);
        assertTrue(report.getBoolean("first_open"));

        // Withdrawing consent posts a delete for the same install id and removes pending_delete_id
        // once it is sent.
        Analytics.setConsent(activity, false);
        JSONObject delete = awaitPosts("/analytics/delete", 1);
        assertEquals(report.getString("install_id"), delete.getString("install_id"));
        assertFalse(prefs.contains("pending_delete_id"));
    }

    @Test
    public void aReportWaitsADayAfterASendAndSixHoursAfterAnAttemptUnlessForcedAndNeverBeforeThePendingDelete() throws Exception {
        long now = System.currentTimeMillis();
        // A send 23 hours ago is under a day, so nothing is tried and last_attempt_ms keeps its
        // value.
        consentedEarlier(now - 23 * HOUR, now - 7 * HOUR);
        Analytics.trySendReport(app, false);
        assertEquals(now - 7 * HOUR, prefs.getLong("last_attempt_ms", 0));
        // A send 25 hours ago passes the day limit, but the attempt 5 hours ago is inside six
        // hours, so again nothing is tried.
        consentedEarlier(now - 25 * HOUR, now - 5 * HOUR);
        Analytics.trySendReport(app, false);
        assertEquals(now - 5 * HOUR, prefs.getLong("last_attempt_ms", 0));
        // Forcing skips both waits, and one report is posted.
        Analytics.trySendReport(app, true);
        awaitPosts("/analytics/report", 1);

        // With a pending delete stored, the forced call posts the delete for id-0 and the report
        // count stays at one.
        prefs.edit().putString("pending_delete_id", "id-0").commit();
        Analytics.trySendReport(app, true);
        assertEquals("id-0", awaitPosts("/analytics/delete", 1).getString("install_id"));
        awaitPosts("/analytics/report", 1);
    }
}
