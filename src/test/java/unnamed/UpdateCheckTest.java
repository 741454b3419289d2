/*
 * Tests of the app's update check and startup dialogs, run against a local FeedServer whose base
 * URL goes into the system property rateo.api.base before each test and is cleared after it. Each
 * test changes the server's live "update" JSON in place and then either calls fetchUpdateStatus
 * directly or starts MainActivity and waits for its dialogs. The activity tests keep their
 * controller in a field, so the @After method can destroy the activity before the server stops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.example.widgetbonbast.MainActivity;
import com.example.widgetbonbast.MainLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

/** The update check against the stub's manifest (optional and required, kept offline, the startup dialogs) and the stories. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private FeedServer server;
    private ActivityController<MainActivity> controller;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, and baseUrl() carries that port into the
        // property the app reads.
        server = FeedServer.start(0);
        System.setProperty("rateo.api.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Only the activity tests set controller, so the two fetch-only tests skip the destroy.
        if (controller != null) MainLooper.destroy(controller);
        server.stop();
        System.clearProperty("rateo.api.base");
    }

    /**
     * The object is returned live, so each put changes what the next fetch receives without a
     * publish call.
     */
    private JSONObject update() throws Exception {
        return server.data().getJSONObject("update");
    }

    /**
     * The status text is the failure message, so a failed check shows which status came back
     * instead of FoundStatus.
     */
    private UpdateInfo check(boolean force) {
        UpdateStatus status = UpdateStatusKt.fetchUpdateStatus(context, force);
        assertTrue(String.valueOf(status), status instanceof FoundStatus);
        return ((FoundStatus) status).info;
    }

    @Test
    public void aNewerOptionalVersionIsReportedAndStoredForTheBadge() throws Exception {
        assertFalse("the stub serves the installed 65", check(false).hasNewerVersion());
        update().put("latest_version_code", 70).put("latest_version_name", "1.1.0").put("minimum_version_code", 60);
        UpdateInfo info = check(false);
        assertEquals("1.1.0", info.versionName);
        assertTrue(info.hasNewerVersion());
        assertFalse(info.requiresUpdate());
        // The accepted manifest is stored under "last_valid_json". Parsing it back shows that the
        // stored copy holds version code 70, not the earlier 65.
        String stored = context.getSharedPreferences("rateo_update_state", 0).getString("last_valid_json", null);
        assertEquals(70, WidgetUtilsKt.parseAppUpdateInfo(stored).versionCode);
    }

    @Test
    public void forceUpdateOrAMinimumAbove65IsRequiredAndStaysRequiredOffline() throws Exception {
        update().put("latest_version_code", 70).put("latest_version_name", "1.1.0").put("force_update", true);
        assertTrue(check(false).requiresUpdate());
        // The puts add up: force_update is turned off here, and only the minimum of 66, above the
        // installed 65, makes the update required.
        update().put("force_update", false).put("minimum_version_code", 66);
        assertTrue(check(false).requiresUpdate());
        update().put("apk_url", "http://downloads.example/rateo.apk");
        assertEquals("a manifest with a plain-http link is refused", ReadyStatus.INSTANCE, UpdateStatusKt.fetchUpdateStatus(context, false));
        // With the server gone, check(false) still finds a required update, so it must come from
        // the stored copy. A forced fetch gives ErrorStatus instead.
        server.stop();
        assertTrue(check(false).requiresUpdate());
        assertEquals(ErrorStatus.INSTANCE, UpdateStatusKt.fetchUpdateStatus(context, true));
    }

    /**
     * Polls at most 250 times, sleeping 20 ms and moving the main looper on 20 ms each time, so
     * about 5 seconds in all. On timeout it returns quietly and the caller's next assertion fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private MainActivity startMainUntilADialog() throws InterruptedException {
        // setup() runs the activity through create, start and resume. Keeping the controller lets
        // stopServer destroy the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        await(() -> shownAlert() != null);
        return activity;
    }

    /**
     * Gives null while the newest dialog is not an AlertDialog, so await keeps waiting.
     */
    private static AlertDialog shownAlert() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void anOptionalUpdateDialogAtStartCanBeDismissedAndTheConsentFollows() throws Exception {
        update().put("latest_version_code", 70).put("latest_version_name", "1.1.0");
        MainActivity activity = startMainUntilADialog();
        AlertDialog dialog = shownAlert();
        assertEquals(activity.getString(R.string.update_later), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // After back closes the optional dialog, idling the looper lets the next dialog appear.
        // Its positive button shows the analytics_allow text.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.analytics_allow), shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aRequiredUpdateDialogAtStartStaysUntilTheAppExits() throws Exception {
        update().put("latest_version_code", 70).put("latest_version_name", "1.1.0").put("force_update", true);
        MainActivity activity = startMainUntilADialog();
        AlertDialog dialog = shownAlert();
        dialog.onBackPressed();
        // The download link checked below is not set by this test, so it comes from the update
        // entry in the stub's data file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("neither back nor the download closes it", dialog.isShowing());
        assertEquals("https://downloads.example/rateo-1.0.0.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        // The negative button is the only way out of the required dialog here: it finishes the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheLogoPlaysTheStoriesFromTheImageHost() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Items are filled after the load posts to the main looper, so the test waits for them
        // before clicking the logo.
        await(() -> !activity.items.isEmpty());
        assertTrue(activity.items.get(0).startsWith("https://api.widget-images.example/jpg/1.jpg?v="));
        activity.findViewById(R.id.wrapLogoBadge).performClick();
        Dialog stories = ShadowDialog.getLatestDialog();
        assertTrue(stories.isShowing());
        // The stories dialog's content view holds one layout, and that layout's first child is the
        // image.
        ViewGroup layout = (ViewGroup) ((ViewGroup) stories.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) layout.getChildAt(0);
        await(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        // The request log shows that the image was fetched from the stub server and answered with
        // 200.
        assertTrue(server.requests().contains("GET /jpg/1.jpg 200"));
    }
}
