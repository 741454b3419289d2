/*
 * Drives WidgetConfigActivity the way a launcher does. A widget id is bound to a provider, the
 * activity is started with ACTION_APPWIDGET_CONFIGURE and that id, and the test then works its
 * views by their position in the layout tree. Each test starts a FeedServer stub and points the
 * app at it through the rateo.api.base system property. It also sets up battery, network and a
 * WorkManager whose workers run on the calling thread. After a save, saveAndRender polls until the
 * host holds a drawn widget and every refresh work item has finished; the test then checks the
 * stored preferences and the drawn texts, colours and alpha. The view helpers depend on fixed
 * child indices of the activity's root LinearLayout, so any change to that layout order must be
 * mirrored here.
 */
package com.example.widgetbonbast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
import org.robolectric.shadows.ShadowToast;

import rateo.app.R;
import rateo.stub.FeedServer;
import unnamed.MarketDataRepository;
import unnamed.WidgetAppearanceUtils;

/** Widget setup (WidgetConfigActivity) started by the host for a bound widget, as the launcher would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetConfigActivityTest.OneWidgetService.class)
public class WidgetConfigActivityTest {
    /** On a device every context reaches the one widget service; Robolectric makes a manager per context. */
    @Implements(AppWidgetManager.class)
    public static class OneWidgetService extends ShadowAppWidgetManager {
        @Implementation
        protected static AppWidgetManager getInstance(Context context) {
            // Returning the application context's APPWIDGET_SERVICE makes the test's manager and
            // the one the activity and providers reach the same object. A widget bound in bind is
            // then visible to the code under test, and the view that code draws shows up in
            // getViewFor.
            return (AppWidgetManager) context.getApplicationContext().getSystemService(Context.APPWIDGET_SERVICE);
        }
    }

    private FeedServer server;
    private ExecutorService taskExecutor;
    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub pick a free port, and baseUrl carries that port into the property
        // the app reads.
        server = FeedServer.start(0);
        System.setProperty("rateo.api.base", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The refresh work waits for a validated network and a battery that is not low.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Without a validated active network and the sticky full-battery broadcast, the refresh
        // work would stay enqueued and saveAndRender would time out.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        taskExecutor = Executors.newSingleThreadExecutor();
        // Runnable::run runs each worker on the thread that starts it. The single-thread task
        // executor keeps WorkManager's bookkeeping off the main thread, and tearDown shuts it
        // down.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(taskExecutor).build());
        // This goes through OneWidgetService, so it is the application's own manager.
        manager = AppWidgetManager.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("rateo.api.base");
        // Clears WorkManager's delegated instance so the next test's WorkManager.initialize does
        // not find one already set.
        WorkManagerImpl.setDelegate(null);
        taskExecutor.shutdownNow();
    }

    /** Binds the id as the host does. */
    private int bind(int id, Class<?> provider) {
        // The info carries only the provider component. addInstalledProvider makes the shadow
        // treat that component as installed, and binding is allowed so the bind succeeds without a
        // user prompt.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        shadowOf(manager).addInstalledProvider(info);
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        // The assertion stops the test here if the shadow refuses the id.
        assertTrue(manager.bindAppWidgetIdIfAllowed(id, info.provider));
        return id;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity configure(int id) throws InterruptedException {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity activity = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        // The snapshot loads off the main thread, so the loop sleeps and drains the main looper up
        // to 500 times, about five seconds, until the list has rows. If the list never fills, the
        // activity is still returned and the test's later assertions fail. The final idle flushes
        // work posted during the last poll.
        for (int i = 0; i < 500 && list(activity).getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        return activity;
    }

    private static LinearLayout root(Activity a) {
        // The content view holds one LinearLayout, and the helpers index its children: 2 is the
        // search field, 3 the selected-count label, 4 the appearance card, 5 the frame holding the
        // list and 6 the save button.
        return (LinearLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ListView list(Activity a) {
        return (ListView) ((FrameLayout) root(a).getChildAt(5)).getChildAt(0);
    }

    private static int row(ListView list, String code) {
        for (int i = 0; i < list.getCount(); i++) {
            // Matching the code followed by a space finds "EUR  —  Euro" for "EUR", but not a row
            // whose code merely begins with those letters.
            if (((String) list.getItemAtPosition(i)).startsWith(code + " ")) return i;
        }
        throw new AssertionError("no row " + code);
    }

    private static void click(ListView list, int position) {
        // performItemClick updates the row's check state according to the list's choice mode and
        // calls its item click listener; the clicked view may be null.
        list.performItemClick(null, position, position);
        idle();
    }

    private static void save(Activity a) {
        root(a).getChildAt(6).performClick();
        idle();
    }

    /**
     * Saves, then waits until the widget is drawn and the refresh work (the save's, and the global one the hourly
     * work starts on its first run) has finished and stays so.
     */
    private View saveAndRender(Activity a, int id) throws Exception {
        save(a);
        // stable counts consecutive 20 ms polls in which the widget view exists and all tagged
        // work is finished. Five in a row are needed, so work enqueued right after another item
        // finishes resets the count. The waits assertion fails after about 750 polls, roughly
        // fifteen seconds plus idle time.
        for (int stable = 0, waits = 0; stable < 5; Thread.sleep(20)) {
            idle();
            assertTrue("the refresh work did not finish", ++waits < 750);
            boolean settled = shadowOf(manager).getViewFor(id) != null;
            for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag(RateoWidgetRefreshWorker.class.getName()).get()) {
                // With no tagged work at all, settled depends only on whether the widget has been
                // drawn.
                settled &= info.getState().isFinished();
            }
            stable = settled ? stable + 1 : 0;
        }
        return shadowOf(manager).getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void storesTheChoicesAndRedrawsTheWidget() throws Exception {
        // Id 11 becomes the suffix of the keys checked below, such as watchlist_11 and accent_11.
        int watchlist = bind(11, WatchlistWidgetProvider.class);
        Activity a = configure(watchlist);
        ListView list = list(a);
        // The list must hold one row for each tile of the repository snapshot, loaded here without
        // forcing a fetch.
        assertEquals(MarketDataRepository.INSTANCE.loadSnapshot(app, false).tiles.size(), list.getCount());
        // The setup draws behind the system bars, padded clear of them; the bars stay shown.
        assertFalse(a.getWindow().decorFitsSystemWindows());
        assertEquals(WindowInsets.Type.systemBars(), a.getWindow().getInsetsController().getRequestedVisibleTypes() & WindowInsets.Type.systemBars());
        EditText search = (EditText) root(a).getChildAt(2);
        // The lower-case "eur" still finds the single EUR row, so the filter ignores case.
        search.setText("eur");
        idle();
        assertEquals(1, list.getCount());
        assertEquals("EUR  —  Euro", list.getItemAtPosition(0));
        search.setText("");
        idle();
        // Clears the default selection so that only the two clicks below are stored, in the
        // EUR-then-BTC order the saved string shows.
        for (int i = 0; i < list.getCount(); i++) if (list.isItemChecked(i)) click(list, i);
        click(list, row(list, "EUR"));
        click(list, row(list, "BTC"));
        LinearLayout card = (LinearLayout) root(a).getChildAt(4);
        RadioGroup theme = (RadioGroup) card.getChildAt(1);
        // Radio index 1 is stored as mode light. The two SeekBar settings and the click on the
        // fourth child of card child 5 end up in the appearance file as brightness 100, opacity 50
        // and accent 3.
        theme.check(theme.getChildAt(1).getId());
        ((SeekBar) ((LinearLayout) card.getChildAt(2)).getChildAt(1)).setProgress(2);
        ((SeekBar) ((LinearLayout) card.getChildAt(3)).getChildAt(1)).setProgress(4);
        ((ViewGroup) ((ViewGroup) card.getChildAt(5)).getChildAt(0)).getChildAt(3).performClick();
        View widget = saveAndRender(a, watchlist);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(watchlist, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The watchlist is stored in the SingleTileWidget file under watchlist_ plus the id, as
        // tile ids joined by commas in selection order.
        assertEquals("cur_eur,crypto_btcusdt", app.getSharedPreferences("rateo.app.SingleTileWidget", 0).getString("watchlist_11", null));
        // TreeMap sorts the keys so the string comparison does not depend on the map's iteration
        // order.
        assertEquals("{accent_11=3, brightness_11=100, mode_11=light, opacity_11=50}",
                new TreeMap<>(app.getSharedPreferences("rateo_widget_appearance_v1", 0).getAll()).toString());
        assertEquals("EUR", text(widget, R.id.tvWidgetSymbol1));
        assertEquals("89,000", text(widget, R.id.tvWidgetPrice1));
        assertEquals("BTC", text(widget, R.id.tvWidgetSymbol2));
        // Only two symbols were chosen, so the third row is hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.widgetRow3).getVisibility());
        assertEquals(WidgetAppearanceUtils.ACCENT_COLORS[3], ((TextView) widget.findViewById(R.id.tvWidgetSymbol1)).getCurrentTextColor());
        assertTrue("dark text on the light theme", Color.luminance(((TextView) widget.findViewById(R.id.tvWidgetPrice1)).getCurrentTextColor()) < 0.5f);
        // 127 is half of 255 rounded down, which matches opacity_11=50.
        assertEquals(127, ((ImageView) widget.findViewById(R.id.widgetBackgroundLayer)).getImageAlpha());

        // The second widget is a mini one that takes a single symbol. Its choice is stored under
        // appwidget_ plus the id, not under watchlist_.
        int mini = bind(12, BonbastWidgetProvider.class);
        a = configure(mini);
        click(list(a), row(list(a), "GBP"));
        widget = saveAndRender(a, mini);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("cur_gbp", app.getSharedPreferences("rateo.app.SingleTileWidget", 0).getString("appwidget_12", null));
        assertEquals("GBP", text(widget, R.id.tvWidgetSymbol));
        assertEquals("104,500", text(widget, R.id.tvWidgetPrice));
    }

    @Test
    public void refusesAFifthSymbolAnEmptyWatchlistAndAMissingId() throws Exception {
        int watchlist = bind(13, WatchlistWidgetProvider.class);
        Activity a = configure(watchlist);
        ListView list = list(a);
        // A new watchlist starts with four symbols checked, which is the limit, so any further
        // pick is refused.
        assertEquals(4, list.getCheckedItemCount());
        click(list, row(list, "BTC"));
        // The fifth pick is undone: the row stays unchecked, a toast names the limit, and the
        // count label still reads 4.
        assertFalse(list.isItemChecked(row(list, "BTC")));
        assertEquals(a.getString(R.string.widget_watchlist_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.widget_config_selected, 4), ((TextView) root(a).getChildAt(3)).getText().toString());
        for (int i = 0; i < list.getCount(); i++) if (list.isItemChecked(i)) click(list, i);
        // Saving an empty watchlist is refused. The toast shows, the activity stays open with
        // RESULT_CANCELED, and nothing is written for id 13.
        save(a);
        assertEquals(a.getString(R.string.widget_watchlist_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertFalse(app.getSharedPreferences("rateo.app.SingleTileWidget", 0).contains("watchlist_13"));

        // Without EXTRA_APPWIDGET_ID the activity finishes during setup and reports
        // RESULT_CANCELED.
        Activity noId = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfigActivity.class)).setup().get();
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
    }
}
