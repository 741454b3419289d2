/*
 * Drives the main screen's market pulse section against a local stub feed server and checks the
 * text its hero cards, grouped rows and detail sheets show. Setup starts the server, points the
 * app at it through a system property, builds the activity, then waits for the first data and for
 * the crypto rows after switching to the both tab. Each view is read by flattening its visible
 * texts into one space-separated string, so assertions compare prefixes and substrings of that
 * string. Teardown destroys the activity before stopping the server and clearing the property.
 */
package com.example.widgetbonbast;

import static org.junit.Assert.assertEquals;
import static com.example.widgetbonbast.MainLooper.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rateo.app.R;
import rateo.stub.FeedServer;

/** The market pulse section of the main screen, fed by the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MarketPulseTest {
    private FeedServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = FeedServer.start(0);
        // The property is set before the activity is built, so the activity built next already
        // sees this server's address.
        System.setProperty("rateo.api.base", server.baseUrl());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The await returns quietly after about five seconds even if the condition never holds, so
        // a failed load shows up as a later assertion failure rather than here.
        await(() -> activity.adapter.getItemCount() > 0);
        // The tests read the crypto rows straight away, so setup waits until they list Bitcoin
        // after switching to the both tab.
        activity.btnBothTab.performClick();
        await(() -> text(R.id.containerPulseCryptoRows).contains("Bitcoin"));
    }

    @After
    public void stop() {
        // The controller is null only if building the activity threw; then only the server and the
        // property are cleaned up.
        if (controller != null) MainLooper.destroy(controller);
        server.stop();
        System.clearProperty("rateo.api.base");
    }


    /** The texts shown in a view and its children, one space after each, without direction marks. */
    private static String texts(View view) {
        // A TextView is a leaf: its text, less the stripped characters, plus one trailing space,
        // so a row of "Nasdaq" and "USD" reads "Nasdaq USD ".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().replaceAll("[\u200e\u2066-\u2069]", "") + " ";
        }
        StringBuilder all = new StringBuilder();
        // The ViewGroup test sits in the loop condition, so a view that is neither a TextView nor
        // a group yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Only the children's visibility is checked, and a hidden child drops its whole
            // subtree; the root passed in is read even when hidden.
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private String text(int id) {
        return texts(activity.findViewById(id));
    }

    private String sheet() {
        // Reads whichever dialog was shown last, so it must follow the click and a looper idle;
        // with no dialog shown yet it throws.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Opens the detail sheet of the row that starts with label. */
    private String open(int id, String label) {
        // Every row whose text starts with the label is clicked, not only the first, so the label
        // must be unique as a prefix within the container.
        ViewGroup rows = activity.findViewById(id);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).startsWith(label)) rows.getChildAt(i).performClick();
        }
        // The click's sheet is shown only when the main looper runs, so it is idled before the
        // sheet is read.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet();
    }

    private int rows(int id) {
        // Counts visible LinearLayout children only; children of other view types are not counted.
        ViewGroup container = activity.findViewById(id);
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof LinearLayout && child.getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    @Test
    public void overviewShowsMacroMarketsStocksAndCrypto() {
        // Each assertion passes the actual text as its message, so a failure prints what the card
        // showed.
        assertTrue(text(R.id.cardPulseHero), text(R.id.cardPulseHero).startsWith("S&P 500 5,900.1 24H +0.34% Gold 2,650.5"));
        assertTrue(text(R.id.containerPulseMacroRows).contains("Rates & Yields Fed Funds Rate 4.33% 0 pp SOFR 4.31% -0.04 pp"));
        assertTrue(text(R.id.containerPulseMacroRows).contains("Unemployment 4.2% +0.1 pp"));
        assertTrue(text(R.id.containerPulseMarketRows).startsWith("Indexes Nasdaq USD 19,100.4 +0.42%"));
        assertTrue(text(R.id.containerPulseStockRows).contains("Nvidia USD 138.9 +1.39%"));
        assertTrue(text(R.id.containerPulseCryptoRows).contains("Bitcoin USD 67,234.9 +0.5% Ethereum USD 3,420.2 +0.59%"));
        assertTrue(text(R.id.tvPulseUpdated).startsWith("Updated "));
    }

    @Test
    public void iranTabShowsBourseAndIrtCryptoAndGlobalComesBack() throws Exception {
        activity.findViewById(R.id.chipPulseIran).performClick();
        // The Iran data loads after the chip click, so the test waits for a figure from it before
        // asserting.
        await(() -> text(R.id.containerPulseCryptoRowsIran).contains("5.54B"));
        // The server's request log holds one string per request: method, path and status.
        assertTrue(server.requests().contains("GET /bourse_latest.json 200"));
        // The global cards are hidden while the Iran tab shows.
        assertEquals(View.GONE, activity.findViewById(R.id.containerPulseGlobalCards).getVisibility());
        assertTrue(text(R.id.cardPulseHeroIran).startsWith("TEDPIX 2,450,000 24H +0.53%"));
        assertTrue(text(R.id.containerPulseMarketRowsIran).startsWith("Automotives Khodro TMN 289 +0.7% Basic Metals"));
        assertTrue(text(R.id.containerPulseMarketRowsIran).contains("Banks WebMellat TMN 315 +0.64%"));
        // One XAUTIRT quote (21,850,000,000 rial) reads one toman figure in the hero, its row and its sheet.
        assertTrue(text(R.id.cardPulseHeroIran).endsWith("Gold / Toman 218.5M 24H +0.32% "));
        assertTrue(text(R.id.containerPulseStockRowsIran).startsWith("Gold TMN 218.5M +0.32%"));
        String gold = open(R.id.containerPulseStockRowsIran, "Gold");
        assertTrue(gold, gold.startsWith("Gold 24H +0.32% 218.5M"));
        assertTrue(text(R.id.containerPulseCryptoRowsIran).startsWith("Bitcoin TMN 5.54B +0.54% Ethereum TMN 282M"));
        // The price is changed on the server before the refresh, so the new figure can come only
        // from a fresh fetch.
        server.setPrice("crypto", "BTCIRT", 56000000000.0); // the Iran tab's refresh fetches its crypto too
        activity.findViewById(R.id.btnPulseRefresh).performClick();
        // Awaiting the new figure, not just any text, keeps the old 5.54B from passing the check.
        await(() -> text(R.id.containerPulseCryptoRowsIran).contains("5.6B"));
        assertTrue(text(R.id.containerPulseCryptoRowsIran).contains("5.6B +1.63%"));

        activity.findViewById(R.id.chipPulseGlobal).performClick();
        // The switch back is awaited through the Iran cards' visibility; the global rows then
        // still show the figures loaded in setup.
        await(() -> activity.findViewById(R.id.containerPulseIranCards).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerPulseGlobalCards).getVisibility());
        assertTrue(text(R.id.containerPulseMarketRows).contains("Nasdaq USD 19,100.4"));
    }

    @Test
    public void iranNamesArePersianInPersian() throws Exception {
        activity.findViewById(R.id.chipPulseIran).performClick();
        await(() -> text(R.id.containerPulseCryptoRowsIran).contains("Bitcoin"));
        activity.tvLangToggle.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the toggle recreates the activity
        // After the recreation, controller.get() returns the new activity; text() reads through
        // this field, so it is reassigned before any view is read.
        activity = controller.get();
        await(() -> text(R.id.containerPulseCryptoRowsIran).startsWith("بیت کوین"));
        assertTrue(text(R.id.containerPulseMarketRowsIran).startsWith("خودرویی خودرو تومان 289 +0.7٪ فلزات فملی"));
        assertTrue(text(R.id.containerPulseCryptoRowsIran).startsWith("بیت کوین تومان 5.54B +0.54٪ اتریوم"));
    }

    @Test
    public void refreshFetchesTheFeedsAgain() throws Exception {
        // Only the Nasdaq price in the fmp feed changes; the refresh must fetch that feed again to
        // show it.
        server.setPrice("fmp", "^IXIC", 19500);
        activity.findViewById(R.id.btnPulseRefresh).performClick();
        await(() -> text(R.id.containerPulseMarketRows).contains("19,500"));
        assertTrue(text(R.id.containerPulseMarketRows).startsWith("Indexes Nasdaq USD 19,500 +2.52%"));
        // Exactly two fmp fetches are expected: the one in setup and the one from this refresh.
        assertEquals(2, server.requests().stream().filter("GET /fmp_latest.json 200"::equals).count());
    }

    @Test
    public void heroCardAndRowOpenTheirDetailSheetForTheChosenRange() {
        // commit() writes the range synchronously, so the sheet opened next reads 7d as the chosen
        // range.
        activity.getSharedPreferences("rateo_preferences_v1", 0).edit().putString("default_chart_range", "7d").commit();
        activity.findViewById(R.id.heroPulseNasdaq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet leads with the chosen 7D change, then the price and every range's change.
        assertTrue(sheet(), sheet().startsWith("S&P 500 7D +0.68% 5,900.1 24H +0.34% 7D +0.68% 30D +1.55%"));

        String nasdaq = open(R.id.containerPulseMarketRows, "Nasdaq");
        assertTrue(nasdaq, nasdaq.startsWith("Nasdaq 7D +0.79% 19,100.4"));
        MiniTrendView trend = findTrend(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(4, trend.values.size()); // the 7d chart's points
    }

    private static MiniTrendView findTrend(View view) {
        // Depth-first search that returns the first MiniTrendView found, or null if the tree has
        // none.
        if (view instanceof MiniTrendView) return (MiniTrendView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MiniTrendView found = findTrend(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void showMoreAddsTheGroupsRemainingRows() throws Exception {
        activity.findViewById(R.id.chipPulseIran).performClick();
        // The "Show more" entry shows only once the collapsed Iran crypto group has rendered, with
        // five visible rows.
        await(() -> text(R.id.containerPulseCryptoRowsIran).contains("Show more"));
        assertEquals(5, rows(R.id.containerPulseCryptoRowsIran));

        ViewGroup coins = activity.findViewById(R.id.containerPulseCryptoRowsIran);
        // The toggle is the container's last child; the row count is checked right after the
        // click, with no idle, so the rows are expected to appear within the click itself.
        coins.getChildAt(coins.getChildCount() - 1).performClick();
        assertEquals(7, rows(R.id.containerPulseCryptoRowsIran));
        assertTrue(text(R.id.containerPulseCryptoRowsIran).contains("TMN 82,000 +0.99%"));
        // Seven rows now show, and the toggle stays last with its text changed to Show less.
        assertTrue(text(R.id.containerPulseCryptoRowsIran).endsWith("TMN 195,000 +0.78% Show less "));
    }

    @Test
    public void withTheServerStoppedTheCachedPulseShowsAndSaysSo() throws Exception {
        // With the server stopped, the refresh fetch fails and the section is expected to keep the
        // values loaded in setup.
        server.stop();
        activity.findViewById(R.id.btnPulseRefresh).performClick();
        await(() -> text(R.id.tvPulseUpdated).endsWith("\u2022 CACHE "));
        // The await does not fail on timeout, so the same condition is asserted again.
        assertTrue(text(R.id.tvPulseUpdated).endsWith("\u2022 CACHE "));
        assertTrue(text(R.id.containerPulseMarketRows).startsWith("Indexes Nasdaq USD 19,100.4 +0.42%"));
    }
}
