/*
 * Opens the hub activity with each destination the side menu sends and checks the pages it builds:
 * text pages, the status page and its update check, settings, the watchlist, the widget gallery,
 * and the way back from the side menu. Each test starts a stub feed server and points the app at
 * it through a system property; open() builds the activity and idles the main looper until its
 * snapshot is set or five seconds pass. Views are found by a recursive type search in tree order,
 * so several tests pick buttons by index. Page text is every visible TextView joined by newlines,
 * which lets assertions check a title directly followed by its body.
 */
package com.example.widgetbonbast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.android.material.button.MaterialButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import rateo.app.R;
import rateo.stub.FeedServer;
import unnamed.Analytics;
import unnamed.TileUtils;
import unnamed.UpdateStatusKt;

/** The hub pages, opened with the intent the side menu sends, over a snapshot fetched from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RateoHubActivityTest {
    private FeedServer server;
    /**
     * Preferences read through the application context are the ones the activity writes, as both
     * share one application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = FeedServer.start(0);
        System.setProperty("rateo.api.base", server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("rateo.api.base");
    }

    private RateoHubActivity open(String destination) {
        Intent intent = new Intent(context, RateoHubActivity.class).putExtra("rateo.destination", destination);
        // setup() takes the activity through create, start and resume before the wait.
        RateoHubActivity hub = Robolectric.buildActivity(RateoHubActivity.class, intent).setup().get();
        // Idles the looper without sleeping until the snapshot arrives; after five seconds of wall
        // time it just returns, so a missing snapshot surfaces in later assertions.
        for (long end = System.currentTimeMillis() + 5000; hub.snapshot == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return hub;
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        // Pre-order depth-first: the view itself is added before its children, so list order
        // follows the layout from top to bottom.
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    private static String text(RateoHubActivity hub) {
        StringBuilder all = new StringBuilder();
        for (TextView view : find(hub.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // Only each TextView's own visibility is checked, not its parents', and each text is
            // followed by a newline.
            if (view.getVisibility() == View.VISIBLE) all.append(view.getText()).append('\n');
        }
        return all.toString();
    }

    private static <T extends View> T first(RateoHubActivity hub, Class<T> type) {
        // Searches only the hub's content view and throws if no view of the type exists there.
        return find(hub.content, type, new ArrayList<>()).get(0);
    }

    @Test
    public void textPagesShowTheirText() {
        String[] pages = {"contact", "help", "about"};
        int[] titles = {R.string.menu_contact, R.string.menu_help, R.string.menu_about};
        int[] texts = {R.string.hub_contact_text, R.string.hub_help_text, R.string.hub_about_text};
        // The three arrays are parallel, indexed by page.
        for (int i = 0; i < 3; i++) {
            assertTrue(text(open(pages[i])).contains(context.getString(titles[i]) + "\n" + context.getString(texts[i])));
        }
    }

    @Test
    public void statusShowsFreshnessAndUpdateState() throws Exception {
        // The update entry of the server's data is changed, then published, before the status is
        // fetched and before the page opens, so the page finds a newer version.
        server.data().getJSONObject("update").put("latest_version_code", 70).put("latest_version_name", "1.1.0");
        server.publish();
        UpdateStatusKt.fetchUpdateStatus(context, true);
        String page = text(open("status"));
        assertTrue(page, page.contains(context.getString(R.string.hub_status_live)));
        assertTrue(page, page.contains(context.getString(R.string.update_available, "1.1.0")));
    }

    @Test
    public void settingsStoreUnitAndConsentAndListWatchlistSymbols() {
        RateoHubActivity hub = open("settings");
        // Indexes follow layout order: the second compound button sets the unit and the third
        // gives analytics consent.
        List<CompoundButton> buttons = find(hub.content, CompoundButton.class, new ArrayList<>());
        buttons.get(1).performClick();
        assertEquals("rial", context.getSharedPreferences("rateo_preferences_v1", 0).getString("currency_unit", null));
        buttons.get(2).performClick();
        assertTrue(Analytics.hasConsent(context));
        ListView list = first(hub, ListView.class);
        assertTrue(list.getCount() > 4);
        assertTrue(text(hub), text(hub).contains(context.getString(R.string.hub_selected_count, 4)));
        // Four rows start selected and the list has more than four, so this stops at the first
        // unselected row.
        int row = 0;
        while (list.isItemChecked(row)) row++;
        shadowOf(list).performItemClick(row);
        // Tapping a fifth symbol leaves it unchecked, shows the limit toast and keeps the count at
        // four.
        assertFalse("a fifth symbol is refused", list.isItemChecked(row));
        assertEquals(context.getString(R.string.widget_watchlist_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(text(hub), text(hub).contains(context.getString(R.string.hub_selected_count, 4)));
    }

    /** Taps the status page's update button and waits until the check has filled the page. */
    private static String check(RateoHubActivity hub) {
        // The first button in the content view is the update button.
        MaterialButton button = first(hub, MaterialButton.class);
        button.performClick();
        // The check is waited for through the button: it stays disabled until done, for at most
        // five seconds.
        for (long end = System.currentTimeMillis() + 5000; !button.isEnabled() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text(hub);
    }

    @Test
    public void statusPageChecksForAnUpdateOnATap() throws Exception {
        server.data().getJSONObject("update").put("latest_version_code", 72).put("latest_version_name", "1.2.0");
        RateoHubActivity hub = open("status");
        String page = check(hub);
        // A newer version lists the release notes, then the download action, on consecutive lines.
        assertTrue(page, page.contains(context.getString(R.string.update_available, "1.2.0") + "\n\u2022 Stub release\n" + context.getString(R.string.update_download)));
        // After a newer version is found, the same button starts an activity whose data is the APK
        // link.
        first(hub, MaterialButton.class).performClick();
        assertEquals("https://downloads.example/rateo-1.0.0.apk", shadowOf(hub).getNextStartedActivity().getDataString());

        // A lower version code on a freshly opened page reads as current, with the check action
        // offered again.
        server.data().getJSONObject("update").put("latest_version_code", 65).put("latest_version_name", "1.0.0");
        hub = open("status");
        page = check(hub);
        assertTrue(page, page.contains(context.getString(R.string.update_current) + "\n\u2022 Stub release\n" + context.getString(R.string.action_check_update)));
        server.stop();
        // The same page is checked again with the server stopped, which shows the error and a
        // retry action.
        page = check(hub);
        assertTrue(page, page.contains(context.getString(R.string.update_error) + "\n" + context.getString(R.string.action_retry)));
    }

    @Test
    public void watchlistRowsHideAndShowMainScreenTiles() {
        RateoHubActivity hub = open("watchlist");
        ListView list = first(hub, ListView.class);
        // One list row per tile.
        assertEquals(hub.tiles.size(), list.getCount());
        // Clicking a row toggles its tile: the first click hides it from the visible ids, the
        // second shows it again.
        shadowOf(list).performItemClick(0);
        String hidden = hub.tiles.get(0).id;
        List<String> ids = new ArrayList<>();
        for (unnamed.Tile tile : hub.tiles) ids.add(tile.id);
        assertFalse(TileUtils.getVisibleIds(context, ids).contains(hidden));
        shadowOf(list).performItemClick(0);
        assertTrue(TileUtils.getVisibleIds(context, ids).contains(hidden));
    }

    @Test
    public void galleryPinsAWidgetThatCarriesTheChosenLookAndShowsRates() {
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        // The active network is marked validated through Robolectric's shadows before the gallery
        // opens.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
        WorkManager.initialize(context, new Configuration.Builder().build());
        // Gallery hero appearance preset: light mode, accent 3; after pinning, these are expected
        // under the new widget's id.
        context.getSharedPreferences("rateo_widget_appearance_v1", 0).edit().putString("gallery_hero_mode", "light").putInt("gallery_hero_accent", 3).commit();
        RateoHubActivity hub = open("gallery");
        for (int kind : new int[] {R.string.widget_mini_label, R.string.widget_hero_label, R.string.widget_strip_label, R.string.widget_watchlist_label}) {
            assertTrue(text(hub).contains(context.getString(kind)));
        }
        List<MaterialButton> buttons = find(hub.content, MaterialButton.class, new ArrayList<>());
        // Button order matters: the third button opens the hero's setup dialog and the fourth pins
        // the widget.
        buttons.get(2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView symbols = find(dialog.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        int eur = 0;
        while (!String.valueOf(symbols.getItemAtPosition(eur)).contains("(EUR)")) eur++;
        shadowOf(symbols).performItemClick(eur);
        // The first switch in the dialog is flipped before confirming; the buy field is later
        // expected to be hidden.
        find(dialog.getWindow().getDecorView(), SwitchCompat.class, new ArrayList<>()).get(0).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Pin requests are refused unless support is switched on first; the idle lets the pin
        // complete.
        widgets.setRequestPinAppWidgetSupported(true);
        buttons.get(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No hero widget existed before, so the first id is the one just pinned.
        int id = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, HeroWidgetProvider.class))[0];
        assertEquals("light", context.getSharedPreferences("rateo_widget_appearance_v1", 0).getString("mode_" + id, null));
        assertEquals(3, context.getSharedPreferences("rateo_widget_appearance_v1", 0).getInt("accent_" + id, 0));
        TextView price = null;
        // Polls for up to ten seconds until the widget's rendered view shows the price; getViewFor
        // returns null until the widget has a view.
        for (long end = System.currentTimeMillis() + 10000; (price == null || !price.getText().toString().equals("89,000")) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            View view = widgets.getViewFor(id);
            price = view == null ? null : view.findViewById(R.id.tvWidgetPrice);
        }
        assertEquals("89,000", price.getText().toString());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.tvWidgetBuy).getVisibility());
    }

    @Test
    public void sideMenuOpensAHubPageAndBackReturnsToTheMenu() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View anchor = main.get().findViewById(R.id.btnMenuWrap);
        anchor.performClick();
        // The clock moves one second so the menu's delayed work runs before its rows are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> rows = new ArrayList<>();
        // The row is found by its content description, which equals the data status title.
        main.get().getWindow().getDecorView().findViewsWithText(rows, context.getString(R.string.menu_data_status), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        rows.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RateoHubActivity.class.getName(), started.getComponent().getClassName());
        // The main activity is paused and stopped as when the hub covers it.
        main.pause().stop();

        ActivityController<RateoHubActivity> hub = Robolectric.buildActivity(RateoHubActivity.class, started).setup();
        assertTrue(text(hub.get()).startsWith(context.getString(R.string.menu_data_status)));
        hub.get().getOnBackPressedDispatcher().onBackPressed();
        // Back on the hub finishes it.
        assertTrue(hub.get().isFinishing());
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // On return the anchor still reads as close menu, so the menu is still open.
        assertEquals(context.getString(R.string.cd_close_menu), anchor.getContentDescription());
        // Both activities are destroyed so late work they post cannot draw during the next test.
        MainLooper.destroy(hub);
        MainLooper.destroy(main);
    }
}
