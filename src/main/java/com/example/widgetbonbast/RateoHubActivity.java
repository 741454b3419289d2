/*
 * Builds each side-menu page in code: onCreate reads the destination and loads the stored
 * snapshot, or the repository's on a background thread, then lays out a title above a content
 * frame and calls render. render clears the frame and calls one show method for the destination,
 * so a later render, after the background load or from reloadWatchlist, rebuilds the page from
 * scratch. The watchlist page and the symbol picker share mutable lists, sets and ActionHolder
 * boxes with their listener objects, so the refresh helpers and the listeners read and write the
 * same state. Settings, dialog and status read preferences from rateo_preferences_v1,
 * rateo_widget_refresh_policy_v1 and rateo_update_state.
 */
package com.example.widgetbonbast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import rateo.app.R;
import unnamed.ActionHolder;
import unnamed.Analytics;
import unnamed.BaseActivity;
import unnamed.BooleanHolder;
import unnamed.Checks;
import unnamed.ConfigCallback;
import unnamed.FlagSetterFunction;
import unnamed.GalleryClickListener;
import unnamed.GalleryItem;
import unnamed.MarketDataRepository;
import unnamed.MarketSnapshotUtils;
import unnamed.QuoteSnapshot;
import unnamed.RateoTileClickListener;
import unnamed.WidgetConfigListWatcher;
import unnamed.SelectionListener;
import unnamed.SwitchCheckedListener;
import unnamed.SymbolItem;
import unnamed.TagRemoveListener;
import unnamed.Tile;
import unnamed.TileAdapter;
import unnamed.TileItemClickListener;
import unnamed.TileUtils;
import unnamed.UpdateClickListener;
import unnamed.UpdateInfo;
import unnamed.WidgetAppearanceUtils;
import unnamed.WidgetPinClickListener;
import unnamed.WidgetUtilsKt;

/**
 * The pages the side menu opens, picked by the rateo.destination extra: widget gallery,
 * watchlist (which rate tiles the main screen shows), data status, settings, contact, help and
 * about. Back simply finishes; the side menu that opened a page with rateo.return_to_drawer opens
 * again when the main screen resumes.
 */
public final class RateoHubActivity extends BaseActivity {

    public static int INITIAL_FLAG;
    public static int initToken;

    /**
     * Chosen by titleOf and render from watchlist, status, settings, contact, help or about; any
     * other value, including the default set in onCreate, leads to the gallery.
     */
    public String destination;
    public FrameLayout content;
    /** The tiles of the last stored snapshot; empty before the first successful refresh. */
    public List<Tile> tiles = new ArrayList<>();
    /**
     * Stays null until a snapshot loads; showStatus then shows only the none message.
     */
    public QuoteSnapshot snapshot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String destination = intent.getStringExtra("rateo.destination");
        // A missing extra falls back to gallery, which titleOf and render also reach through their
        // default branches.
        this.destination = destination != null ? destination : "gallery";

        this.snapshot = MarketSnapshotUtils.loadSnapshot(this, null);
        if (this.snapshot != null) {
            this.tiles = this.snapshot.tiles;
        } else {
            // No widget has published a snapshot: like the widget settings' symbol list, take the
            // rates the main screen loaded (the repository's cache), off the main thread.
            new Thread(() -> {
                try {
                    QuoteSnapshot loaded = MarketDataRepository.INSTANCE.loadSnapshot(getApplicationContext(), false);
                    // The result is applied on the UI thread because render touches views and the
                    // tiles field that the page builders read.
                    runOnUiThread(() -> {
                        // The load can finish after the activity is gone; its views are then not
                        // rebuilt.
                        if (isDestroyed()) return;
                        this.snapshot = loaded;
                        this.tiles = loaded.tiles;
                        // The page drawn by onCreate used the empty tile list, so it is rebuilt
                        // with the loaded tiles.
                        render();
                    });
                } catch (Exception ignored) {
                    // Offline with nothing cached: the pages stay empty.
                }
            }).start();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // dp converts to pixels; on a density of 2.0, dp(16) is 32 px.
        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        TextView title = new TextView(this);
        title.setTextSize(22.0F);
        title.setText(titleOf(this.destination));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.content = new FrameLayout(this);
        // Height 0 with weight 1 gives the content frame all height left under the title, so pages
        // with weighted lists can fill it.
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F);
        contentLp.topMargin = dp(12);
        root.addView(this.content, contentLp);
        setContentView(root);
        // Runs at once with whatever tiles are present now; a background load that finishes later
        // calls render again.
        render();
    }

    /**
     * Uses the same keys as render, so the title always matches the page shown.
     */
    public final int titleOf(String destination) {
        switch (destination) {
            case "watchlist": return R.string.menu_my_watchlist;
            case "status": return R.string.menu_data_status;
            case "settings": return R.string.menu_settings;
            case "contact": return R.string.menu_contact;
            case "help": return R.string.menu_help;
            case "about": return R.string.menu_about;
            default: return R.string.menu_widget_gallery;
        }
    }

    public final void render() {
        // Clearing first keeps repeated render calls from stacking pages in the frame.
        this.content.removeAllViews();
        switch (this.destination) {
            case "watchlist": showWatchlist(); return;
            case "status": showStatus(); return;
            case "settings": showSettings(); return;
            case "contact": showText(R.string.hub_contact_text); return;
            case "help": showText(R.string.hub_help_text); return;
            case "about": showText(R.string.hub_about_text); return;
            default: showGallery();
        }
    }

    /**
     * Static text pages sit in a ScrollView so long text can scroll inside the weighted frame.
     */
    public final void showText(int textRes) {
        ScrollView scroll = new ScrollView(this);
        TextView text = new TextView(this);
        text.setTextSize(15.0F);
        text.setText(textRes);
        scroll.addView(text);
        this.content.addView(scroll);
    }

    public final void showGallery() {
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Each item gets a title row and a button row; the two buttons share
        // WidgetPinClickListener and differ only in its trailing argument, 0 or 1.
        for (GalleryItem item : GalleryItem.ALL) {
            TextView name = new TextView(this);
            name.setTextSize(17.0F);
            name.setText(item.titleRes);
            list.addView(name);
            LinearLayout buttons = new LinearLayout(this);
            MaterialButton customize = new MaterialButton(this);
            customize.setText(R.string.hub_customize);
            customize.setOnClickListener(new WidgetPinClickListener(this, item, 0));
            buttons.addView(customize);
            MaterialButton pin = new MaterialButton(this);
            pin.setText(R.string.hub_add_widget);
            pin.setOnClickListener(new WidgetPinClickListener(this, item, 1));
            LinearLayout.LayoutParams pinLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pinLp.setMarginStart(dp(8));
            buttons.addView(pin, pinLp);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLp.bottomMargin = dp(16);
            list.addView(buttons, rowLp);
        }
        scroll.addView(list);
        this.content.addView(scroll);
    }

    /** Which rate tiles the main screen shows (rate_tiles_visibility_v1, through TileUtils). */
    public final void showWatchlist() {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView status = new TextView(this);
        page.addView(status);
        EditText search = new EditText(this);
        search.setHint(R.string.hub_search_hint);
        search.setSingleLine(true);
        page.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(this);
        MaterialButton showAll = new MaterialButton(this);
        showAll.setText(R.string.hub_show_all);
        buttons.addView(showAll);
        MaterialButton reset = new MaterialButton(this);
        reset.setText(R.string.hub_reset);
        LinearLayout.LayoutParams resetLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resetLp.setMarginStart(dp(8));
        buttons.addView(reset, resetLp);
        page.addView(buttons);
        ListView list = new ListView(this);
        // Multiple choice keeps a check state per row, which refreshRatesManagerList sets from
        // visibleIds.
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));

        // A copy, so the listeners keep the tile list of this render even if the tiles field is
        // replaced later.
        ArrayList allTiles = new ArrayList(this.tiles);
        ArrayList<String> ids = new ArrayList<>();
        for (Tile tile : this.tiles) {
            ids.add(tile.id);
        }
        // The ids come back from TileUtils for the tiles listed in order; the LinkedHashSet keeps
        // that order and is the one set every listener below receives.
        Set visibleIds = new LinkedHashSet(TileUtils.getVisibleIds(this, ids));
        // displayed and matched start empty; refreshRatesManagerList fills them, and the listeners
        // hold these same list objects, so a row position indexes displayed.
        ArrayList displayed = new ArrayList();
        ArrayList matched = new ArrayList();
        TileAdapter adapter = new TileAdapter(this);
        // Records which adapter is attached, so refreshRatesManagerList attaches it only on its
        // first run.
        ActionHolder listHolder = new ActionHolder();
        list.setOnItemClickListener(new TileItemClickListener(this, displayed, visibleIds, search, allTiles, matched, adapter, list, listHolder, status));
        // Show all and reset use the same listener class and differ only in the order of their
        // first two arguments.
        showAll.setOnClickListener(new RateoTileClickListener(this, allTiles, visibleIds, search, displayed, matched, adapter, list, listHolder, status));
        reset.setOnClickListener(new RateoTileClickListener(this, visibleIds, allTiles, search, displayed, matched, adapter, list, listHolder, status));
        search.addTextChangedListener(new ConfigCallback(this, 1, allTiles, visibleIds, search, displayed, matched, adapter, list, listHolder, status));
        // The first fill happens before the page is added to the frame.
        refreshRatesManagerList(this, allTiles, visibleIds, search, displayed, matched, adapter, list, listHolder, status);
        this.content.addView(page);
    }

    /**
     * Fills the watchlist page: displayed gets the tiles whose title, code or id contains the
     * search text (the list's rows, in order), matched the shown ones among them, and each row is
     * checked when its tile is visible on the main screen.
     */
    public static void refreshRatesManagerList(RateoHubActivity activity, ArrayList tiles, Set visibleIds, EditText search, ArrayList displayed, ArrayList matched, TileAdapter adapter, ListView list, ActionHolder listHolder, TextView status) {
        // A blank query after trimming matches every tile.
        String query = search.getText().toString().trim().toLowerCase();
        displayed.clear();
        matched.clear();
        for (Object item : tiles) {
            Tile tile = (Tile) item;
            // Title, code and id are joined with spaces and lowercased, so for a tile with title
            // Dollar and code USD, both usd and dollar usd match.
            if (query.isEmpty() || (tile.title + " " + tile.code + " " + tile.id).toLowerCase().contains(query)) {
                displayed.add(tile);
                // matched is the subset of displayed whose ids are visible, in the same order.
                if (visibleIds.contains(tile.id)) {
                    matched.add(tile);
                }
            }
        }
        adapter.setTiles(displayed);
        // Later refreshes only swap the adapter's tiles instead of attaching the adapter again on
        // each keystroke.
        if (listHolder.value != adapter) {
            list.setAdapter(adapter);
            listHolder.value = adapter;
        }
        // Check state is by position, so this runs after setTiles, when row i shows
        // displayed.get(i).
        for (int i = 0; i < displayed.size(); i++) {
            list.setItemChecked(i, visibleIds.contains(((Tile) displayed.get(i)).id));
        }
        // The count covers all tiles, not the filtered rows: with 30 tiles, 12 of them visible,
        // and a search showing 2 rows, the status still reads 12 of 30.
        int shown = 0;
        for (Object item : tiles) {
            if (visibleIds.contains(((Tile) item).id)) {
                shown++;
            }
        }
        status.setText(activity.getString(R.string.hub_watchlist_count, shown, tiles.size()));
    }

    /**
     * Data freshness of the stored snapshot and the stored update state (rateo_update_state), with
     * a button that checks for an update (UpdateStatusCoroutine fills the state, notes and button).
     */
    public final void showStatus() {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setTextSize(15.0F);
        StringBuilder builder = new StringBuilder();
        QuoteSnapshot snapshot = this.snapshot;
        if (snapshot == null) {
            builder.append(getString(R.string.hub_status_none));
        } else {
            builder.append(getString(R.string.hub_status_updated, snapshot.updatedAt)).append('\n');
            // fromCache chooses between the cached and live wording.
            builder.append(getString(snapshot.fromCache ? R.string.hub_status_cached : R.string.hub_status_live)).append('\n');
            builder.append(getString(R.string.hub_status_tiles, snapshot.tiles.size()));
        }
        text.setText(builder);
        page.addView(text);
        TextView update = new TextView(this);
        update.setTextSize(15.0F);
        // Without a stored JSON the parser is not called and the unknown text is shown; a null
        // from the parser ends in the same branch.
        String json = getSharedPreferences("rateo_update_state", MODE_PRIVATE).getString("last_valid_json", null);
        UpdateInfo info = json != null ? WidgetUtilsKt.parseAppUpdateInfo(json) : null;
        if (info == null) {
            update.setText(R.string.hub_update_unknown);
        } else if (info.hasNewerVersion()) {
            update.setText(getString(R.string.update_available, info.versionName));
        } else {
            update.setText(R.string.update_current);
        }
        LinearLayout.LayoutParams updateLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateLp.topMargin = dp(16);
        page.addView(update, updateLp);
        TextView notes = new TextView(this);
        // Starts hidden; the check button's listener receives it with the button and the update
        // line.
        notes.setVisibility(View.GONE);
        page.addView(notes);
        MaterialButton check = new MaterialButton(this);
        check.setText(R.string.action_check_update);
        check.setOnClickListener(new UpdateClickListener(check, update, this, notes, 3));
        page.addView(check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.content.addView(page);
    }

    /** Currency unit and analytics consent, and the symbols of the gallery's watchlist widget. */
    public final void showSettings() {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView unitLabel = new TextView(this);
        unitLabel.setText(R.string.hub_currency_unit);
        page.addView(unitLabel);
        // Any stored value other than rial, including none, checks the toman button below.
        String unit = getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).getString("currency_unit", "toman");
        RadioGroup units = new RadioGroup(this);
        units.setOrientation(LinearLayout.HORIZONTAL);
        RadioButton toman = new RadioButton(this);
        toman.setText(R.string.hub_unit_toman);
        units.addView(toman);
        RadioButton rial = new RadioButton(this);
        rial.setText(R.string.hub_unit_rial);
        units.addView(rial);
        ("rial".equals(unit) ? rial : toman).setChecked(true);
        // Listeners are attached after the initial check, so restoring the stored unit does not
        // fire them; inside a RadioGroup one change unchecks the other button too, so both
        // callbacks fire.
        toman.setOnCheckedChangeListener(new ConfigCallback(this, 4, "toman"));
        rial.setOnCheckedChangeListener(new ConfigCallback(this, 4, "rial"));
        page.addView(units);
        SwitchCompat consent = new SwitchCompat(this);
        consent.setText(R.string.hub_analytics_consent);
        // Set before the listener is attached, so showing the stored consent does not write it
        // again.
        consent.setChecked(Analytics.hasConsent(this));
        consent.setOnCheckedChangeListener(new ConfigCallback(this, 5));
        page.addView(consent);
        TextView listLabel = new TextView(this);
        listLabel.setText(R.string.hub_widget_list);
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLp.topMargin = dp(12);
        page.addView(listLabel, labelLp);
        // The stored watchlist is copied into an insertion-ordered set that drops duplicates, and
        // save is true, so each change is stored.
        LinkedHashSet selected = new LinkedHashSet(Checks.getWatchlist(this));
        addSymbolPicker(page, "watchlist", selected, true);
        this.content.addView(page);
    }

    /**
     * Adds the symbol picker of a widget kind: for the watchlist a count and removable chips of
     * the chosen symbols, then category buttons, a search field and the list of symbols.
     * selected changes as rows are tapped; with save set, the watchlist is stored on each change.
     */
    public final void addSymbolPicker(LinearLayout page, String kind, LinkedHashSet selected, boolean save) {
        boolean watchlist = kind.equals("watchlist");
        TextView summary = new TextView(this);
        // The chip row is always built, since renderSelectedChips fills it for every kind, but
        // only the watchlist adds it to the page.
        HorizontalScrollView chipScroll = new HorizontalScrollView(this);
        LinearLayout chips = new LinearLayout(this);
        chipScroll.addView(chips);
        if (watchlist) {
            page.addView(summary);
            page.addView(chipScroll);
        }
        HorizontalScrollView buttonScroll = new HorizontalScrollView(this);
        LinearLayout buttonRow = new LinearLayout(this);
        buttonScroll.addView(buttonRow);
        page.addView(buttonScroll);
        EditText search = new EditText(this);
        search.setHint(R.string.hub_search_hint);
        search.setSingleLine(true);
        page.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(this);
        // The watchlist takes many symbols; every other widget kind takes exactly one.
        list.setChoiceMode(watchlist ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        // On the settings page the list takes the remaining height by weight; in the dialog, which
        // adds more controls below, it gets a fixed 260dp.
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, save ? 0 : dp(260), save ? 1.0F : 0.0F));

        // Holds the ids of the current rows, set by refreshWidgetConfigList, so a tapped position
        // maps back to an id.
        ActionHolder shownIds = new ActionHolder();
        ActionHolder category = new ActionHolder();
        // A blank category means no category filter.
        category.value = "";
        ActionHolder onChanged = new ActionHolder();
        // Boxed so the row listener and each chip's remove listener reach the same callback.
        onChanged.value = new ConfigCallback(this, 3, search, shownIds, list, kind, category, selected, save ? Boolean.TRUE : Boolean.FALSE);
        List items = SymbolItem.CATEGORIES;
        for (Object item : items) {
            SymbolItem symbolItem = (SymbolItem) item;
            MaterialButton button = new MaterialButton(this);
            button.setText(symbolItem.labelRes);
            button.setOnClickListener(new GalleryClickListener(category, symbolItem.symbol, this, buttonRow, items, search, shownIds, list, kind, selected));
            // category.value is still blank here, so only a category whose symbol is blank starts
            // highlighted.
            setButtonSelected(button, symbolItem.symbol.equals(category.value));
            buttonRow.addView(button);
        }
        search.addTextChangedListener(new WidgetConfigListWatcher(search, shownIds, this, list, kind, category, selected));
        list.setOnItemClickListener(new ConfigCallback(this, 2, shownIds, selected, summary, chips, chipScroll, onChanged, kind));
        // Initial fill: rows first, then the count and chips from the starting selection.
        refreshWidgetConfigList(search, shownIds, this, list, kind, category, selected);
        updateSelectedCount(summary, this, selected);
        renderSelectedChips(chips, selected, chipScroll, this.tiles, this, onChanged, summary);
    }

    /**
     * Lists the symbols whose title, code or id contains the search text, in the category held by
     * category (blank for all). shownIds gets the ids of the rows in order; rows in selected are
     * checked.
     */
    public static void refreshWidgetConfigList(EditText search, ActionHolder shownIds, RateoHubActivity activity, ListView list, String kind, ActionHolder category, Set selected) {
        String query = search.getText().toString().trim().toLowerCase();
        String group = (String) category.value;
        ArrayList ids = new ArrayList();
        ArrayList labels = new ArrayList();
        for (Tile tile : activity.tiles) {
            // A null or blank group matches all tiles; otherwise the tile's group must equal it.
            boolean inGroup = group == null || group.isEmpty() || group.equals(tile.group);
            if (inGroup && (query.isEmpty() || (tile.title + " " + tile.code + " " + tile.id).toLowerCase().contains(query))) {
                ids.add(tile.id);
                labels.add(tile.title + " (" + tile.code + ")");
            }
        }
        // A fresh list on every call, so position i always maps to ids.get(i) for the rows just
        // built.
        shownIds.value = ids;
        // The row layout matches the choice mode set in addSymbolPicker.
        int row = kind.equals("watchlist") ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice;
        list.setAdapter(new ArrayAdapter(activity, row, labels));
        // Checks are set by position after the new adapter is attached.
        for (int i = 0; i < ids.size(); i++) {
            list.setItemChecked(i, selected.contains(ids.get(i)));
        }
    }

    public static void updateSelectedCount(TextView summary, RateoHubActivity activity, Set selected) {
        summary.setText(activity.getString(R.string.hub_selected_count, selected.size()));
    }

    /** One chip per selected symbol, in selection order; tapping a chip removes the symbol. */
    public static void renderSelectedChips(LinearLayout chips, LinkedHashSet selected, HorizontalScrollView chipScroll, List items, RateoHubActivity activity, ActionHolder onChanged, TextView summary) {
        chips.removeAllViews();
        // Chips follow insertion order of selected.
        for (Object symbol : selected) {
            String label = (String) symbol;
            // The label falls back to the raw id when no tile matches; with duplicate ids, the
            // title of the last match wins.
            for (Object item : items) {
                Tile tile = (Tile) item;
                if (tile.id.equals(symbol)) {
                    label = tile.title;
                }
            }
            MaterialButton chip = new MaterialButton(activity);
            chip.setText(label + "  \u2715");
            chip.setOnClickListener(new TagRemoveListener(selected, (String) symbol, onChanged, summary, activity, chips, chipScroll, items));
            LinearLayout.LayoutParams chipLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            chipLp.setMarginEnd(activity.dp(6));
            chips.addView(chip, chipLp);
        }
        // The chip row disappears when nothing is selected.
        chipScroll.setVisibility(selected.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public final void setButtonSelected(MaterialButton button, boolean selected) {
        button.setSelected(selected);
        // Unselected category buttons are dimmed to 60% opacity.
        button.setAlpha(selected ? 1.0F : 0.6F);
    }

    /** Reopens the current page, so a page showing the saved watchlist shows the new one. */
    public final void reloadWatchlist(boolean reload) {
        // With false the page stays as it is.
        if (reload) {
            render();
        }
    }

    /**
     * The settings of a gallery widget before it is pinned: its symbol (the watchlist's symbols),
     * the hero's three toggles and the refresh policy. Save stores them (GalleryClickListener) and
     * then runs onDone.
     */
    public final void showWidgetConfigDialog(String kind, Function0 onDone) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(dp(16), dp(8), dp(16), 0);
        // A new set per dialog: the watchlist kind starts from the stored watchlist, other kinds
        // from one stored symbol.
        LinkedHashSet selected = new LinkedHashSet();
        if (kind.equals("watchlist")) {
            selected.addAll(Checks.getWatchlist(this));
        } else {
            // For kind hero the key is gallery_symbol_hero; without a stored value cur_usd is
            // chosen.
            selected.add(getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).getString("gallery_symbol_" + kind, "cur_usd"));
        }
        // save is false, so picking symbols stores nothing; selected only collects the choice
        // until Save.
        addSymbolPicker(page, kind, selected, false);

        // All three flags are read for every kind but shown only for hero, so other kinds hand the
        // stored values to Save unchanged.
        BooleanHolder showBuy = new BooleanHolder();
        showBuy.value = Checks.isShowBuy(this);
        BooleanHolder showChange = new BooleanHolder();
        showChange.value = Checks.isShowChange(this);
        BooleanHolder showChart = new BooleanHolder();
        showChart.value = Checks.isShowChart(this);
        if (kind.equals("hero")) {
            addSwitch(page, R.string.hub_show_buy, showBuy, 0);
            addSwitch(page, R.string.hub_show_change, showChange, 1);
            addSwitch(page, R.string.hub_show_chart, showChart, 2);
        }

        ActionHolder refreshPolicy = new ActionHolder();
        SharedPreferences policies = getSharedPreferences("rateo_widget_refresh_policy_v1", Context.MODE_PRIVATE);
        // For kind hero the key is gallery_hero; hourly is used when nothing is stored, and any
        // value other than manual checks hourly.
        refreshPolicy.value = policies.getString("gallery_" + kind, "hourly");
        RadioGroup policyGroup = new RadioGroup(this);
        policyGroup.setOrientation(LinearLayout.HORIZONTAL);
        RadioButton hourly = new RadioButton(this);
        hourly.setText(R.string.hub_refresh_hourly);
        policyGroup.addView(hourly);
        RadioButton manual = new RadioButton(this);
        manual.setText(R.string.hub_refresh_manual);
        policyGroup.addView(manual);
        ("manual".equals(refreshPolicy.value) ? manual : hourly).setChecked(true);
        // Attached after the initial check, so restoring the stored policy does not fire them.
        hourly.setOnCheckedChangeListener(new SelectionListener(refreshPolicy, "hourly", 0));
        manual.setOnCheckedChangeListener(new SelectionListener(refreshPolicy, "manual", 0));
        page.addView(policyGroup);

        ActionHolder appearance = new ActionHolder();
        // Loaded here only to be passed to the Save listener; nothing on this page changes it.
        appearance.value = WidgetAppearanceUtils.loadGalleryAppearance(this, kind);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.gallery_title)
                .setView(page)
                .setPositiveButton(R.string.hub_save, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // getButton returns the button only after show; setting its click listener replaces the
        // builder's handler, so Save no longer closes the dialog by itself and the listener gets
        // the dialog to close it.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new GalleryClickListener(selected, this, kind, showBuy, showChange, showChart, appearance, refreshPolicy, dialog, onDone));
    }

    public final void addSwitch(LinearLayout page, int textRes, BooleanHolder holder, int kind) {
        SwitchCompat toggle = new SwitchCompat(this);
        toggle.setText(textRes);
        // Set before the listener is attached, so the initial state does not write to the holder.
        toggle.setChecked(holder.value);
        toggle.setOnCheckedChangeListener(new SwitchCheckedListener(new FlagSetterFunction(holder, kind), kind));
        page.addView(toggle);
    }

    public final int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, dp(6) is 16.5
        // + 0.5, so 17.
        return (int) ((float) value * getResources().getDisplayMetrics().density + 0.5F);
    }
}
