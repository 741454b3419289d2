/*
 * Exercises the main screen's chrome on a 411 by 891 dp screen against the stub feed server. It
 * covers toolbar search, drag reordering, hiding with undo, the theme and language toggles, the
 * rotating clock, state kept over recreation, and updates that arrive through a snapshot broadcast
 * or on resume. launch builds a fresh activity, and loaded re-reads the controller's current
 * activity and waits for tiles, so it follows every recreation and the language toggle. Restart
 * checks destroy the activity and launch anew, which proves a setting was stored rather than held
 * in memory.
 */
package com.example.widgetbonbast;

import static org.junit.Assert.assertEquals;
import static com.example.widgetbonbast.MainLooper.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import rateo.app.R;
import rateo.stub.FeedServer;
import unnamed.MarketDataRepository;
import unnamed.MarketSnapshotUtils;
import unnamed.QuoteSnapshot;
import unnamed.RateTileHolder;
import unnamed.Tile;
import unnamed.TileUtils;

/** The main screen's chrome: search, tile order and hiding, theme, language, clock, recreation, sync. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainChromeTest {
    private FeedServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = FeedServer.start(0);
        System.setProperty("rateo.api.base", server.baseUrl());
        launch();
    }

    @After
    public void stop() {
        if (controller != null) MainLooper.destroy(controller);
        server.stop();
        System.clearProperty("rateo.api.base");
    }

    private void launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        loaded();
    }

    private void loaded() throws Exception {
        // Runs posted work first, so a queued recreation has already replaced the activity before
        // controller.get() is read.
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        await(() -> activity.adapter.getItemCount() > 0);
    }


    private List<String> shown() {
        List<String> codes = new ArrayList<>();
        // visibleItems holds the tiles left after search filtering and hiding, in display order;
        // each is cast to Tile for its id.
        for (Object tile : activity.adapter.visibleItems) codes.add(((Tile) tile).id);
        return codes;
    }

    private RateTileHolder holder(int position) {
        // Returns null for a position that is not laid out, so callers use positions near the top.
        return (RateTileHolder) activity.rv.findViewHolderForAdapterPosition(position);
    }

    private void touch(int action, View tile) {
        // Aims at the tile's centre; left and top are relative to the grid, the same frame as the
        // grid's own events.
        touch(action, tile.getLeft() + tile.getWidth() / 2f, tile.getTop() + tile.getHeight() / 2f);
    }

    private void touch(int action, float x, float y) {
        // Uses down time 0 and meta state 0, and sends each event straight to the RecyclerView so
        // its touch handling sees the whole gesture.
        activity.rv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void searchLeavesMatchingTilesAndCloseRestoresAll() throws Exception {
        int all = activity.adapter.getItemCount();
        activity.findViewById(R.id.btnSearchWrap).performClick();
        assertEquals(View.VISIBLE, activity.toolbarSearchContainer.getVisibility());
        // The surrounding spaces are ignored, and the match leaves only the euro tile.
        activity.etToolbarSearch.setText(" EUR ");
        assertEquals(List.of("cur_eur"), shown());

        activity.btnCloseSearch.performClick();
        // One second of looper time lets the close transition finish before the full list and the
        // normal toolbar are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(all, activity.adapter.getItemCount());
        assertEquals(View.GONE, activity.toolbarSearchContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.toolbarNormalContent.getVisibility());
    }

    @Test
    public void draggedTileKeepsItsPlaceAfterRestart() throws Exception {
        String first = shown().get(0), second = shown().get(1);
        touch(MotionEvent.ACTION_DOWN, holder(0).itemView);
        // A down event followed by the long click starts dragging the first tile; the short idle
        // lets the drag set up.
        holder(0).cardView.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View source = holder(0).itemView, target = holder(1).itemView;
        // Going half the source's size past the target's top-left corner, plus 10 px, puts the
        // dragged tile's centre beyond the target's centre, so the two swap.
        float x = target.getLeft() + source.getWidth() / 2f + 10, y = target.getTop() + source.getHeight() / 2f + 10;
        touch(MotionEvent.ACTION_MOVE, x, y); // the grid takes the gesture over from the tile
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(second, first), shown().subList(0, 2));

        // Full teardown and a new launch, so the order must come from storage.
        controller.pause().stop().destroy();
        launch();
        assertEquals(List.of(second, first), shown().subList(0, 2));
    }

    @Test
    public void hiddenTileComesBackOnUndo() throws Exception {
        String first = shown().get(0);
        touch(MotionEvent.ACTION_DOWN, holder(0).itemView);
        holder(0).cardView.performLongClick();
        // Releasing without moving leaves the long-pressed tile in the state where its share icon
        // hides it instead of sharing.
        touch(MotionEvent.ACTION_UP, holder(0).itemView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        holder(0).shareImageView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shown().contains(first));

        // The snackbar's action is the undo, and the tile returns to its old first position.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(first, shown().get(0));
    }

    @Test
    public void themeToggleSwitchesToLightAndStaysAfterRestart() throws Exception {
        int dark = activity.getColor(R.color.app_bg_dark), light = activity.getColor(R.color.app_bg_light);
        View content = activity.findViewById(android.R.id.content);
        // The content view's background is a ColorDrawable whose colour follows the theme.
        assertEquals(dark, ((ColorDrawable) content.getBackground()).getColor());
        activity.btnThemeWrap.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(light, ((ColorDrawable) content.getBackground()).getColor());

        controller.pause().stop().destroy();
        launch();
        assertEquals(light, ((ColorDrawable) activity.findViewById(android.R.id.content).getBackground()).getColor());
    }

    @Test
    public void languageToggleShowsPersianWithPersianDigits() throws Exception {
        activity.tvLangToggle.performClick();
        // The toggle recreates the screen, so loaded picks up the new activity before its views
        // are read.
        loaded();
        assertEquals("FA", activity.tvLangToggle.getText().toString());
        assertEquals("زبان", activity.tvLangToggle.getContentDescription().toString());
        // 82,000 written with Persian digits and a Persian thousands separator.
        assertEquals("۸۲٬۰۰۰", holder(0).mainValueView.getText().toString());
        assertEquals("نرخ‌ها مبدل نبض بازار", activity.textSell.getText() + " " + activity.textBuy.getText() + " " + activity.textBoth.getText());

        activity.tvLangToggle.performClick();
        loaded();
        assertEquals("EN", activity.tvLangToggle.getText().toString());
    }

    @Test
    public void clockCyclesThroughTheThreeCalendars() throws Exception {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            labels.add(activity.toolbarSubtitleText.getContentDescription().toString());
            // Each 4200 ms of looper time moves the clock to the next calendar, so three readings
            // cover all three labels.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));
        }
        ZonedDateTime tehran = ZonedDateTime.now(ZoneId.of("Asia/Tehran"));
        String now = tehran.format(DateTimeFormatter.ofPattern("HH:mm")), before = tehran.minusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm"));
        // The Tehran label may end with the previous minute, since the minute can turn between the
        // reading and this check. Solar Hijri and Hijri years both start with 14, and Gregorian
        // years with 20.
        assertTrue(labels.get(0), labels.get(0).startsWith("Tehran • 14") && (labels.get(0).endsWith(now) || labels.get(0).endsWith(before)));
        assertTrue(labels.get(1), labels.get(1).startsWith("Hijri • 14"));
        assertTrue(labels.get(2), labels.get(2).startsWith("GMT • 20"));
    }

    @Test
    public void recreationKeepsSectionScrollAndInputs() throws Exception {
        GridLayoutManager grid = (GridLayoutManager) activity.rv.getLayoutManager();
        // Tile 6 becomes the first visible item; recreation must restore that position along with
        // the typed amount.
        grid.scrollToPositionWithOffset(6, 0);
        activity.etAmount.setText("250");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        controller.recreate();
        loaded();
        assertEquals(6, ((GridLayoutManager) activity.rv.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("250", activity.etAmount.getText().toString());

        // The chosen section must also survive recreation.
        activity.btnBuyTab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.recreate();
        loaded();
        assertEquals(View.VISIBLE, activity.containerConvert.getVisibility());
        assertEquals(View.GONE, activity.rv.getVisibility());
    }

    @Test
    public void widgetSnapshotBroadcastAndResumeUpdateTheTiles() throws Exception {
        Context app = activity.getApplicationContext();
        server.setPrice("currencies", "usd", 91000);
        // Fetches a fresh snapshot from the stub and marks it active; the broadcast then carries
        // its id to the activity.
        QuoteSnapshot snapshot = MarketDataRepository.INSTANCE.loadSnapshot(app, true);
        MarketSnapshotUtils.activateSnapshot(app, snapshot.snapshotId);
        // setPackage keeps the broadcast inside this app.
        app.sendBroadcast(new Intent("rateo.app.MARKET_SNAPSHOT_UPDATED").setPackage(app.getPackageName())
                .putExtra("market_snapshot_id", snapshot.snapshotId));
        await(() -> "91,000".equals(holder(0).mainValueView.getText().toString()));
        assertEquals("91,000", holder(0).mainValueView.getText().toString());

        List<String> ids = shown();
        // commit writes synchronously; with the unit set to rial, prices show ten times the toman
        // value, so 91,000 becomes 910,000.
        app.getSharedPreferences("rateo_preferences_v1", 0).edit().putString("currency_unit", "rial").commit();
        // Hides the euro tile outside the activity, passing a copy of the shown ids.
        TileUtils.setTileVisible(app, "cur_eur", false, new ArrayList<>(ids));
        // Pausing and resuming makes the activity re-read the unit and the hidden tiles.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("910,000", holder(0).mainValueView.getText().toString());
        assertFalse(shown().contains("cur_eur"));
    }
}
