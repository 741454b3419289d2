/*
 * Places one widget of each of the four provider kinds through the shadow AppWidgetManager and
 * checks what they draw and do. Prices come from a FeedServer stub, and refreshes run through
 * WorkManager. A kind's index in KINDS picks its layout in LAYOUTS and its id in ids, and the
 * text, price and broadcast helpers all take that index. placeWidgets creates the widgets and
 * calls settle, which polls the main looper and WorkManager until the tagged refresh work is
 * finished and steady and the unique global refresh has succeeded. Tests call settle again after
 * each action that enqueues work.
 */
package com.example.widgetbonbast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import rateo.app.R;
import rateo.stub.FeedServer;

/** The four widget kinds placed through the AppWidgetManager, refreshed through WorkManager from the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.PartialUpdates.class)
public class WidgetsTest {
    /** Robolectric doesn't shadow partiallyUpdateAppWidget; the host applies it like a full update. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int id, RemoteViews views) {
            // Forwarding to updateAppWidget makes getViewFor show the result of a partial update
            // too.
            updateAppWidget(id, views);
        }
    }

    /**
     * KINDS and LAYOUTS are paired by index. Index 3, the watchlist, uses numbered view ids such
     * as tvWidgetPrice1.
     */
    private static final List<Class<? extends android.appwidget.AppWidgetProvider>> KINDS = Arrays.asList(
            BonbastWidgetProvider.class, HeroWidgetProvider.class, SingleTileWidgetProvider.class, WatchlistWidgetProvider.class);
    private static final int[] LAYOUTS = {R.layout.widget_mini, R.layout.widget_hero, R.layout.widget_strip, R.layout.widget_watchlist};

    private FeedServer server;
    private Application app;
    private AppWidgetManager manager;
    private ShadowAppWidgetManager host;
    /**
     * Filled in placeWidgets, where ids[k] belongs to KINDS.get(k).
     */
    private final int[] ids = new int[4];

    @Before
    public void placeWidgets() throws Exception {
        server = FeedServer.start(0);
        System.setProperty("rateo.api.base", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The refresh work waits for a validated network and a battery that is not low.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        network(true);
        // Room refuses the main thread: WorkManager's bookkeeping runs on a thread of its own.
        ExecutorService taskExecutor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            // A daemon thread cannot keep the test JVM from exiting.
            thread.setDaemon(true);
            return thread;
        });
        // Runnable::run runs each worker on the thread that starts it.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(taskExecutor).build());
        manager = AppWidgetManager.getInstance(app);
        host = shadowOf(manager);
        for (int i = 0; i < 4; i++) {
            // Each call returns the id of a new widget of that kind, shown with the matching
            // layout.
            ids[i] = host.createWidget(KINDS.get(i), LAYOUTS[i]);
        }
        // Waits for the refresh started by placement, so every test begins with drawn widgets
        // showing the stub's prices.
        settle();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("rateo.api.base");
        // Both static instances are cleared so that the next test's WorkManager.initialize starts
        // afresh.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    /** Gives the active network validated internet, or takes it away, and tells the network callbacks. */
    private void network(boolean validated) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A fresh capability object with nothing added stands for a network without internet.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (validated) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Setting the capabilities on the shadow only changes what later queries return. Calling
        // each registered callback passes the change on to listeners that are already registered.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);
        }
    }

    /** Runs the main looper and WorkManager until the refresh work has finished and nothing else runs. */
    private void settle() throws Exception {
        WorkManager workManager = WorkManager.getInstance(app);
        String last = "";
        int stable = 0;
        // Each poll drains the main looper, records every tagged work item as its id and state,
        // and checks the unique global refresh. A poll counts as done when that refresh exists and
        // is finished and no tagged work is RUNNING. stable grows only while the poll is done and
        // the state string equals the previous poll's, so three identical quiet polls in a row end
        // the loop. 400 polls of at least 20 ms bound the wait at about eight seconds, after which
        // fail reports the last states.
        for (int i = 0; i < 400 && stable < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder states = new StringBuilder();
            for (WorkInfo info : workManager.getWorkInfosByTag("rateo-widget-refresh").get(10, TimeUnit.SECONDS)) {
                states.append(info.getId()).append(info.getState()).append(' ');
            }
            List<WorkInfo> refresh = workManager.getWorkInfosForUniqueWork("rateo-widget-global-refresh").get();
            boolean done = !refresh.isEmpty() && refresh.get(0).getState().isFinished() && !states.toString().contains("RUNNING");
            stable = done && states.toString().equals(last) ? stable + 1 : 0;
            last = states.toString();
            Thread.sleep(20);
        }
        if (stable < 3) fail("the refresh work did not finish: " + last);
        // A finished state also covers failed and cancelled work, so success is asserted
        // separately.
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfosForUniqueWork("rateo-widget-global-refresh").get().get(0).getState());
    }

    private String text(int kind, int viewId) {
        return ((TextView) host.getViewFor(ids[kind]).findViewById(viewId)).getText().toString();
    }

    private String price(int kind) {
        // The watchlist shows its first row's price in tvWidgetPrice1, while the other kinds have
        // a single tvWidgetPrice.
        return text(kind, kind == 3 ? R.id.tvWidgetPrice1 : R.id.tvWidgetPrice);
    }

    private void broadcast(int kind, Intent intent) {
        // Setting the component delivers the intent only to that kind's provider.
        app.sendBroadcast(intent.setComponent(new ComponentName(app, KINDS.get(kind))));
    }

    @Test
    public void placedWidgetsShowTheStubsPricesAndTellTheApp() {
        for (int kind = 0; kind < 4; kind++) {
            // 82,000 is the stub's starting USD price, formatted with a thousands separator.
            assertEquals("kind " + kind, "82,000", price(kind));
        }
        Intent published = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("rateo.app.MARKET_SNAPSHOT_UPDATED".equals(intent.getAction())) published = intent;
        }
        // The last snapshot-updated broadcast must carry a non-empty snapshot id.
        assertTrue(published != null && !published.getStringExtra("market_snapshot_id").isEmpty());
    }

    @Test
    public void refreshButtonRefreshesThatWidgetOnly() throws Exception {
        for (int kind = 0; kind < 4; kind++) {
            // Each step raises the stub's USD price to a new value and refreshes only one widget.
            // For example, at kind 1 the price is 90001: widget 0 still shows 90,000 from its own
            // earlier refresh, widget 1 shows 90,001, and widgets 2 and 3 keep 82,000.
            server.setPrice("currencies", "usd", 90000 + kind);
            host.getViewFor(ids[kind]).findViewById(R.id.btnWidgetRefresh).performClick();
            settle();
            for (int other = 0; other < 4; other++) {
                assertEquals(kind + "/" + other, other <= kind ? String.format("%,d", 90000 + other) : "82,000", price(other));
            }
        }
    }

    private WorkInfo periodicWork() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("rateo-widget-periodic-refresh").get().get(0);
    }

    @Test
    public void periodicWorkIsKeptWhileAWidgetIsHourlyAndCancelledWhenNoneIs() throws Exception {
        WorkInfo scheduled = periodicWork();
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.getState());
        // An update broadcast for widget 0 alone must leave the existing periodic work in place,
        // which the unchanged work id confirms.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ids[0]});
        broadcast(0, update);
        settle();
        assertEquals("the hourly schedule is kept, not restarted", scheduled.getId(), periodicWork().getId());
        for (int kind = 0; kind < 4; kind++) {
            // Every widget is put in manual mode, so after the next update no widget is hourly and
            // the periodic work is cancelled.
            unnamed.WidgetUpdaterKt.updateWithMode(ids[kind], app, "manual");
        }
        broadcast(0, update);
        settle();
        assertEquals(WorkInfo.State.CANCELLED, periodicWork().getState());
    }

    @Test
    public void resizeRendersTheStoredSnapshotWithoutTheNetwork() throws Exception {
        // The stub is stopped and the network loses validated internet, so the redraw can only use
        // the stored snapshot.
        server.stop();
        network(false);
        // With the unit set to rial, the price shows ten times the stored value: 82,000 becomes
        // 820,000.
        app.getSharedPreferences("rateo_preferences_v1", 0).edit().putString("currency_unit", "rial").commit();
        for (int kind = 0; kind < 4; kind++) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200);
            // Only the options change here, so the redraw that follows must come from the stored
            // snapshot.
            manager.updateAppWidgetOptions(ids[kind], options);
            settle();
            assertEquals("kind " + kind, "820,000", price(kind));
        }
    }

    @Test
    public void deletingAWidgetClearsItsSettings() throws Exception {
        for (int kind = 0; kind < 4; kind++) {
            // Each widget is switched to manual mode and then deleted through its own provider.
            unnamed.WidgetUpdaterKt.updateWithMode(ids[kind], app, "manual");
            broadcast(kind, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[kind]));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A key counts as tied to a widget when one of its underscore-separated parts equals the
        // widget's id; for example, watchlist_11 splits into watchlist and 11. No such key may
        // remain in any of the five files.
        for (String file : new String[]{"rateo.app.SingleTileWidget", "rateo_preferences_v1", "rateo_widget_appearance_v1", "rateo_widget_refresh_policy_v1", "rateo_widget_render_state_v1"}) {
            for (String key : app.getSharedPreferences(file, 0).getAll().keySet()) {
                for (int id : ids) {
                    assertTrue(file + " " + key, !Arrays.asList(key.split("_")).contains(String.valueOf(id)));
                }
            }
        }
    }

    @Test
    public void tappingARowOpensTheAppAtItsSymbol() {
        for (int kind = 0; kind < 4; kind++) {
            // The watchlist's second row opens EUR and the other kinds' root opens USD. Each tap
            // must start MainActivity with widget_symbol set.
            host.getViewFor(ids[kind]).findViewById(kind == 3 ? R.id.widgetRow2 : R.id.widgetRoot).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(kind == 3 ? "EUR" : "USD", opened.getStringExtra("widget_symbol"));
        }
    }

    @Test
    public void shareButtonSendsTheSymbolAndPrice() {
        // Only kinds 1 and 2, the hero and single-tile widgets, are tapped for sharing.
        for (int kind = 1; kind <= 2; kind++) {
            host.getViewFor(ids[kind]).findViewById(R.id.btnWidgetShare).performClick();
            Intent share = shadowOf(app).getNextStartedActivity();
            assertEquals(WidgetShareActivity.class.getName(), share.getComponent().getClassName());
            // Creating the share activity makes it start a chooser whose wrapped intent carries
            // the text, and the activity then finishes itself.
            WidgetShareActivity activity = Robolectric.buildActivity(WidgetShareActivity.class, share).create().get();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            // The text must contain the symbol drawn on that widget followed by ": 82,000".
            assertTrue(sent, sent.contains(text(kind, R.id.tvWidgetSymbol) + ": 82,000"));
            assertTrue(activity.isFinishing());
        }
    }
}
