/*
 * Launches the main activity against the stub feed server and checks the rates grid, the status
 * dot, the scrolling ticker, pull-to-refresh, tile rebinding during a fade-in, and bottom-bar
 * section switching. Setup waits for the adapter to fill before any test runs. Most checks read
 * tile text through helpers that scan the grid's attached views or gather text recursively. Checks
 * that depend on later loads or transitions wait with await instead of a fixed idle.
 */
package com.example.widgetbonbast;

import static org.junit.Assert.assertEquals;
import static com.example.widgetbonbast.MainLooper.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import rateo.app.R;
import rateo.stub.FeedServer;
import unnamed.RateTileHolder;

/** The main screen as the launcher starts it, fed by the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private FeedServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = FeedServer.start(0);
        System.setProperty("rateo.api.base", server.baseUrl());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        await(() -> activity.adapter.getItemCount() > 0); // the load runs on a worker thread
    }

    @After
    public void stop() {
        MainLooper.destroy(controller);
        server.stop();
        System.clearProperty("rateo.api.base");
    }


    /**
     * Looks only at children currently attached to the grid, so a tile scrolled off screen yields
     * null; the title must match exactly.
     */
    private String price(String title) {
        RecyclerView grid = activity.findViewById(R.id.rvGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            RateTileHolder tile = (RateTileHolder) grid.getChildViewHolder(grid.getChildAt(i));
            if (tile.titleView.getText().toString().equals(title)) {
                return tile.mainValueView.getText().toString();
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Strips the Unicode directional isolate marks U+2066 to U+2069 so texts compare as
            // plain strings, and adds a space after each view's text, which is why expected
            // strings end in a space.
            return ((TextView) view).getText().toString().replaceAll("[\u2066-\u2069]", "") + " ";
        }
        StringBuilder all = new StringBuilder();
        // The instanceof test in the loop condition makes views that are neither text views nor
        // groups contribute an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void showsTheFeedRatesAndFetchesAgainOnPull() throws Exception {
        assertEquals("82,000", price("USD"));
        assertEquals("89,000", price("EUR"));
        // getCreatedFromResId gives the drawable resource behind the dot; the green one is
        // expected once the feeds have loaded.
        assertEquals(R.drawable.bg_status_dot_green, shadowOf(activity.toolbarStatusDot.getBackground()).getCreatedFromResId());
        assertTrue(texts(activity.seamlessMarketTicker).startsWith("USD 82,000 \u25b2 0.74% \u2022 EUR 89,000"));
        // The window manager reports the window visible (Robolectric's session doesn't); then the ticker scrolls.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time the ticker's offset must have moved past 45.
        assertTrue(activity.seamlessMarketTicker.currentOffset() > 45);

        // The stub now serves a new USD price, which only a refetch can bring to the grid.
        server.setPrice("currencies", "usd", 90000);
        // SwipeRefreshLayout keeps its refresh listener in the private mListener field; calling
        // onRefresh on it starts the same refetch that a completed pull does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipe)).onRefresh();
        await(() -> "90,000".equals(price("USD")));
        assertEquals("90,000", price("USD"));
    }

    @Test
    public void tilesRedrawnWhileTheyFadeInStayOnTheGrid() {
        RecyclerView grid = activity.findViewById(R.id.rvGrid);
        DefaultItemAnimator fadeIn = (DefaultItemAnimator) grid.getItemAnimator();
        // Queues a fade-in add animation on the first tile, and runPendingAnimations starts it, so
        // applyThemeColors rebinds while that tile is mid-animation.
        fadeIn.animateAdd(grid.getChildViewHolder(grid.getChildAt(0))); // as the grid does when tiles appear
        fadeIn.runPendingAnimations();
        activity.applyThemeColors(); // rebinds every tile, as a theme switch does
        shadowOf(Looper.getMainLooper()).idle();
        // The USD tile must still be attached and show its price once the animation and rebind
        // settle.
        assertEquals("82,000", price("USD"));
    }

    @Test
    public void bottomBarSwitchesSections() throws Exception {
        // The bottom bar's labels in order, each followed by the helper's space.
        assertEquals("Rates Converter Pulse ", texts(activity.findViewById(R.id.bottomBarFrame)));
        assertEquals(R.drawable.ic_tab_rates, shadowOf(activity.iconSell.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_tab_converter, shadowOf(activity.iconBuy.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_tab_pulse, shadowOf(activity.iconBoth.getDrawable()).getCreatedFromResId());
        View grid = activity.findViewById(R.id.rvGrid);
        activity.btnBuyTab.performClick();
        // The switch completes asynchronously, so the test waits for the grid to go before
        // checking the converter container.
        await(() -> grid.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.containerConvert.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());

        activity.btnBothTab.performClick();
        await(() -> texts(activity.containerSoon).contains("S&P 500 5,900.1"));
        assertEquals(View.VISIBLE, activity.containerSoon.getVisibility());
        assertEquals(View.GONE, activity.containerConvert.getVisibility());
        // The percentage carries a left-to-right mark before its sign.
        assertTrue(texts(activity.containerSoon).contains("S&P 500 5,900.1 24H \u200e+0.34%")); // the pulse, from the fmp feed

        // Back on the rates tab the grid returns and the pulse container hides.
        activity.btnSellTab.performClick();
        await(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.containerSoon.getVisibility());
    }
}
