/*
 * Checks the main screen's story ring and story viewer, and the side menu's update badge, against
 * a stub feed server. Setup only starts the server and sets the property; each test builds the
 * main activity into the controller field so teardown can destroy it. The story test drives the
 * viewer with synthetic touches and steps the main looper by hand to control timing, while the
 * badge tests seed an update manifest, either stored in preferences or in the server's data,
 * before the activity starts.
 */
package com.example.widgetbonbast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import rateo.app.R;
import rateo.stub.FeedServer;

/** Stories on the main screen (next/previous, auto-advance, seen mark, the ring) and the side menu's update badge. */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    private FeedServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        server = FeedServer.start(0);
        System.setProperty("rateo.api.base", server.baseUrl());
    }

    @After
    public void stop() {
        if (controller != null) MainLooper.destroy(controller);
        server.stop();
        System.clearProperty("rateo.api.base");
    }

    /**
     * Unlike MainLooper.await, this adds no final one-second idle, so story timers are not run
     * past; it too returns quietly after 250 rounds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void tap(View view, float x) {
        // A tap is a down and an up 50 ms apart at height 10, sent straight to the view; only x
        // matters, as it picks the half.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** A pulse is running, or one ended and the next is scheduled (Robolectric plays a whole pulse within one idle). */
    private static boolean pulsing(MainActivity activity) {
        // Both checks are needed: after a pulse ends, the animator is null while the ring's
        // restore runnable is still queued.
        return activity.getPulseAnimator() != null || activity.storyRingView.getHandler().hasCallbacks(activity.getStoryRingRestoreRunnable());
    }

    @Test
    public void storiesStepPlayOnAndWhenClosedAreSeenAndTheRingStops() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The window manager tells the app its window is shown (Robolectric's never does): the pulse runs only on screen.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the feed has delivered stories.
        await(() -> !activity.items.isEmpty());
        // The stories may have arrived before the window was shown; the app starts the pulse again at its next start.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.storyRingView.getVisibility());
        assertTrue("unseen stories pulse the ring", pulsing(activity));

        // The viewer's layout holds the image first and the bar row second, with one ProgressBar
        // per story.
        activity.findViewById(R.id.wrapLogoBadge).performClick();
        Dialog stories = ShadowDialog.getLatestDialog();
        ViewGroup layout = (ViewGroup) ((ViewGroup) stories.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) layout.getChildAt(0);
        ViewGroup bars = (ViewGroup) layout.getChildAt(1);
        ProgressBar first = (ProgressBar) bars.getChildAt(0);
        int count = bars.getChildCount();
        assertEquals(activity.items.size(), count);
        // The width stays zero until the dialog's first layout, and taps are placed at fractions
        // of it.
        for (int i = 0; i < 50 && layout.getWidth() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the dialog's first layout, not through the stories
        }
        // A tap at three quarters of the width fills the first bar, 1000 being its full progress.
        tap(layout, layout.getWidth() * 0.75f);
        assertEquals("a tap on the right half shows the next story", 1000, first.getProgress());
        tap(layout, layout.getWidth() * 0.25f);
        assertEquals("a tap on the left half goes back", 0, first.getProgress());
        // The image must be loaded before the clock moves 5.1 seconds, just past the five-second
        // story time.
        await(() -> image.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        tap(layout, layout.getWidth() * 0.75f);
        assertEquals("after five seconds the next story played", 1000, ((ProgressBar) bars.getChildAt(1)).getProgress());
        // If there are three stories, the previous tap reached the last one, and this loop's
        // single tap steps past it and closes the viewer.
        for (int i = 2; i < count; i++) {
            tap(layout, layout.getWidth() * 0.75f);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("next past the last story closes the viewer", stories.isShowing());
        // Closing stores the active stories' hash as seen, which hides the ring and stops the
        // pulse.
        assertEquals(activity.getStoryActiveHash(), activity.getSharedPreferences("StoryPrefs", 0).getLong("seen_story_hash", 0));
        assertEquals(View.GONE, activity.storyRingView.getVisibility());
        assertFalse(pulsing(activity));
    }

    private static TextView badge(View view, String text) {
        // contentEquals compares the characters, whatever CharSequence type the TextView holds.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = badge(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void storeUpdate(int versionCode) {
        // commit() writes synchronously, so the manifest is stored before the activity built next
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("rateo_update_state", 0).edit().putString("last_valid_json",
                "{\"latest_version_code\":" + versionCode + ",\"latest_version_name\":\"1.1.0\",\"apk_url\":\"https://downloads.example/r.apk\"}").commit();
    }

    @Test
    public void theMenuBadgeShowsOnlyForAStoredNewerVersion() {
        server.stop(); // offline, the start-up check stores nothing: the badge follows the stored manifest
        // The test expects version code 70 to show the badge and 65 to hide it.
        storeUpdate(70);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        String text = controller.get().getString(R.string.menu_new_badge);
        TextView shown = badge(controller.get().getWindow().getDecorView(), text);
        assertNotNull(shown);
        assertEquals(View.VISIBLE, shown.getVisibility());
        storeUpdate(65);
        // recreate() builds a new activity, which reads the stored manifest again; the badge view
        // is still found, but now hidden.
        controller.recreate();
        assertEquals(View.GONE, badge(controller.get().getWindow().getDecorView(), text).getVisibility());
    }

    @Test
    public void theMenuBadgeShowsInTheSessionWhoseStartupCheckFindsANewerVersion() throws Exception {
        // The server now offers a newer version, so the start-up check finds it during this
        // session.
        server.data().getJSONObject("update").put("latest_version_code", 72).put("latest_version_name", "1.2.0");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView shown = badge(activity.getWindow().getDecorView(), activity.getString(R.string.menu_new_badge));
        // The badge view found before the wait stays the same instance; the wait also needs the
        // start-up dialog to have shown.
        await(() -> shown.getVisibility() == View.VISIBLE && ShadowDialog.getLatestDialog() != null);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue("the startup dialog of this session", ShadowDialog.getLatestDialog().isShowing());
    }
}
