/*
 * Builds, in code, the configuration screen a widget host opens for one widget id. The screen has
 * a symbol search list, a theme, opacity, brightness and accent-colour card, a refresh-policy
 * choice and a save button. onCreate reads the id, runs the widget's setup helpers, then loads the
 * current symbol selection, appearance and refresh policy into a LinkedHashSet and two
 * ActionHolder boxes that the listeners share, so the save listener sees every later change.
 * Symbols load in a coroutine on the activity's main-thread scope, which onDestroy cancels. The
 * static helpers filter the list, redraw swatches and update the summary line, and
 * pushWidgetUpdate routes a refresh by provider class.
 */
package com.example.widgetbonbast;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import androidx.core.view.ViewCompat;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import rateo.app.R;

import unnamed.ActionHolder;
import unnamed.AppearanceSeekListener;
import unnamed.ColorSwatchClickListener;
import unnamed.CoroutineHelpers;
import unnamed.CoroutineScopes;
import unnamed.CurrencyCodes;
import unnamed.InsetsPaddingListener;
import unnamed.ListViewTask;
import unnamed.LoadSymbolsTask;
import unnamed.MarketSnapshotUtils;
import unnamed.RadioSelectionListener;
import unnamed.SearchTextWatcher;
import unnamed.SwitchCheckedListener;
import unnamed.SymbolItemClickListener;
import unnamed.SymbolListAdapter;
import unnamed.Tile;
import unnamed.WidgetAppearance;
import unnamed.WidgetAppearanceUtils;
import unnamed.WidgetPrefsHelper;
import unnamed.WidgetRefreshHelper;
import unnamed.WidgetSaveClickListener;
import unnamed.WidgetStyle;
import unnamed.WidgetUpdaterKt;
import unnamed.WidgetUtilsKt;

public final class WidgetConfigActivity extends Activity {
    public static final int DEFAULT_INDEX;
    // Read by other classes only to initialise this one; 0 is AppWidgetManager.INVALID_APPWIDGET_ID.
    public static int invalidWidgetId;
    public static int companionToken;
    public static int initToken;
    /**
     * Taken from the launch intent in onCreate; 0 means none was supplied and the screen closes at
     * once. It is also the suffix of the refresh-policy preference key, for example "widget_42".
     */
    public int widgetId;
    /**
     * Full symbol list that applySearchFilter narrows; each element is cast to Tile there. It
     * starts empty, so filtering before it is filled produces no rows.
     */
    public List items = CollectionsKt.emptyList();
    /**
     * Class name of this widget's provider, or null when the manager has no info for the id. It is
     * compared with the mini, hero and watchlist provider classes; any other value, null included,
     * takes the strip branch in pushWidgetUpdate.
     */
    public String providerClassName;
    /**
     * Optional title; null or blank sends pushWidgetUpdate down the per-provider path instead of
     * refreshWidget.
     */
    public String customTitle;
    /**
     * One scope per activity instance, holding the symbol-loading coroutine; cancelling it in
     * onDestroy stops that work together.
     */
    public final CoroutineScope coroutineScope;

    public WidgetConfigActivity() {
        // A fresh Job with no parent plus the immediate main dispatcher: launched work runs on the
        // main thread, so it may touch views, and a launch from the main thread starts without a
        // re-dispatch, up to its first suspension.
        this.coroutineScope = CoroutineScopeKt.CoroutineScope(
                JobKt.Job(null).plus(Dispatchers.getMain().getImmediate()));
    }

    /**
     * The locale is applied to the base context before the activity attaches to it, which is the
     * point at which it affects the activity's own resources; doing it in onCreate would be too
     * late for getString on this screen.
     */
    @Override
    public final void attachBaseContext(Context base) {
        String lang = MarketSnapshotUtils.getSavedLanguage(base);
        Context wrapped = MarketSnapshotUtils.setLocale(base, lang);
        super.attachBaseContext(wrapped);
    }

    /**
     * Rounds to the nearest pixel for positive input: at density 2.75, 16dp gives 44.0 + 0.5 =
     * 44.5, truncated to 44.
     */
    public final int dpToPx(int dp) {
        return (int)((float)dp * this.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * RESULT_OK (-1) with the id in the appWidgetId extra is what a widget host expects from a
     * configuration screen before it keeps the new widget.
     */
    public final void returnResult() {
        Intent intent = (new Intent()).putExtra("appWidgetId", this.widgetId);
        this.setResult(-1, intent);
        this.finish();
    }

    public final void pushWidgetUpdate(AppWidgetManager appWidgetManager) {
        String rawTitle = this.customTitle;
        String title;
        if (rawTitle == null) {
            title = null;
        } else {
            // A title of only spaces, such as "  ", counts as absent, so it takes the per-provider
            // branch below.
            title = StringsKt.isBlank(rawTitle) ? null : rawTitle;
        }

        String style;
        String providerName;
        // With a title, the style name is chosen from the provider class, and an unknown or null
        // class falls back to "strip".
        if (title != null) {
            providerName = this.providerClassName;
            if (Intrinsics.areEqual(providerName, BonbastWidgetProvider.class.getName())) {
                style = "mini";
            } else if (Intrinsics.areEqual(providerName, HeroWidgetProvider.class.getName())) {
                style = "hero";
            } else {
                style = Intrinsics.areEqual(providerName, WatchlistWidgetProvider.class.getName()) ? "watchlist" : "strip";
            }

            WidgetRefreshHelper.refreshWidget(this, style, this.widgetId, title, false, 16);
        } else {
            // Without a title each provider kind gets its own call; hero and strip share
            // updateTileWidget and differ only in the first boolean, true for hero.
            providerName = this.providerClassName;
            if (Intrinsics.areEqual(providerName, BonbastWidgetProvider.class.getName())) {
                CoroutineScopes.refreshMiniWidget(this, appWidgetManager, this.widgetId, false);
            } else if (Intrinsics.areEqual(providerName, HeroWidgetProvider.class.getName())) {
                CoroutineHelpers.updateTileWidget(this, appWidgetManager, this.widgetId, true, false);
            } else if (Intrinsics.areEqual(providerName, WatchlistWidgetProvider.class.getName())) {
                WidgetUtilsKt.refreshWatchlistWidget(this, appWidgetManager, this.widgetId, false);
            } else {
                CoroutineHelpers.updateTileWidget(this, appWidgetManager, this.widgetId, false, false);
            }
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RESULT_CANCELED is set first, so pressing back or finishing early tells the host the
        // widget was not configured.
        this.setResult(0);
        int extrasWidgetId = 0;
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                extrasWidgetId = extras.getInt("appWidgetId", 0);
            }
        }

        int widgetId = extrasWidgetId;
        this.widgetId = extrasWidgetId;
        // An id of 0 means no widget to configure, so the activity closes without building any UI,
        // leaving the cancelled result set above.
        if (widgetId == 0) {
            this.finish();
        } else {
            // The three helper calls run before the provider info and stored selection are read,
            // so those reads follow whatever setup they do for this id.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            WidgetPrefsHelper.applyPinnedOptions(this, appWidgetManager, this.widgetId);
            WidgetAppearanceUtils.initDefaultAppearance(this, appWidgetManager, this.widgetId);
            WidgetUpdaterKt.setupWidget(this, appWidgetManager, this.widgetId);
            AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(this.widgetId);
            // getAppWidgetInfo may return null for an id the manager does not know;
            // providerClassName then stays null and both kind flags below are false.
            ComponentName provider = providerInfo == null ? null : providerInfo.provider;
            this.providerClassName = provider == null ? null : provider.getClassName();
            boolean isWatchlistWidget = Intrinsics.areEqual(this.providerClassName, WatchlistWidgetProvider.class.getName());
            boolean isHeroWidget = Intrinsics.areEqual(this.providerClassName, HeroWidgetProvider.class.getName());
            // The chosen symbols, in insertion order. The summary, search watcher, loading task,
            // item-click listener and save listener all share this one set.
            final LinkedHashSet selectedSymbols = new LinkedHashSet();
            // A watchlist widget starts with its whole saved list; other kinds start with the
            // single saved symbol, so the set holds one entry.
            if (isWatchlistWidget) {
                selectedSymbols.addAll(WidgetPrefsHelper.loadWatchlist(this, this.widgetId));
            } else {
                selectedSymbols.add(WidgetPrefsHelper.getWidgetSymbol(this, this.widgetId));
            }

            // Mutable box so the theme, seek and swatch listeners can replace the appearance and
            // the save listener reads the latest one.
            final ActionHolder appearance = new ActionHolder();
            appearance.value = WidgetAppearanceUtils.loadAppearance(this, this.widgetId);
            final ActionHolder refreshPolicy = new ActionHolder();
            // Any stored value other than "manual", and a missing key, becomes "hourly"; for
            // example a stored "daily" is shown and saved as hourly.
            refreshPolicy.value = Intrinsics.areEqual(
                    this.getSharedPreferences("rateo_widget_refresh_policy_v1", Context.MODE_PRIVATE)
                            .getString("widget_" + this.widgetId, "hourly"),
                    "manual") ? "manual" : "hourly";
            // The window no longer fits system windows, so the root's insets listener, built with
            // 16dp and 12dp base paddings, receives the system-bar insets.
            WidgetUtilsKt.setDecorFitsSystemWindows(this.getWindow(), false);
            // With adjustResize the keyboard shrinks the window; the weighted list container
            // absorbs the lost height, so the search box and save button stay on screen.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            int padH = this.dpToPx(16);
            int padV = this.dpToPx(12);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // Follows the locale's direction, so START gravity and relative paddings flip for
            // right-to-left languages.
            root.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            root.setBackgroundColor(Color.parseColor("#101827"));
            InsetsPaddingListener insetsListener = new InsetsPaddingListener(padH, padV);
            ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
            TextView title = new TextView(this);
            title.setText(this.getString(isWatchlistWidget ? R.string.widget_config_watchlist_title : R.string.widget_config_title));
            title.setTextColor(Color.parseColor("#F8FAFC"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0F);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(Gravity.START);
            title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView subtitle = new TextView(this);
            subtitle.setText(this.getString(isWatchlistWidget ? R.string.widget_config_watchlist_subtitle : R.string.widget_config_subtitle));
            subtitle.setTextColor(Color.parseColor("#A7B2C7"));
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
            subtitle.setGravity(Gravity.START);
            LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            subtitleParams.topMargin = this.dpToPx(3);
            subtitleParams.bottomMargin = this.dpToPx(12);
            subtitle.setLayoutParams(subtitleParams);
            EditText search = new EditText(this);
            search.setHint(this.getString(R.string.widget_config_search_hint));
            search.setHintTextColor(Color.parseColor("#7D8BA3"));
            search.setTextColor(Color.parseColor("#F8FAFC"));
            search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
            search.setSingleLine(true);
            // 3 is EditorInfo.IME_ACTION_SEARCH, so the keyboard shows a search action; the input
            // type 1 below is InputType.TYPE_CLASS_TEXT.
            search.setImeOptions(3);
            search.setInputType(1);
            search.setMaxLines(1);
            search.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // 1 is View.TEXT_DIRECTION_FIRST_STRONG: typed text takes its direction from its first
            // strong character, so a Latin code reads left-to-right in a right-to-left layout.
            search.setTextDirection(1);
            search.setMinHeight(this.dpToPx(52));
            search.setPaddingRelative(this.dpToPx(16), this.dpToPx(9), this.dpToPx(16), this.dpToPx(9));
            GradientDrawable searchBackground = new GradientDrawable();
            searchBackground.setColor(Color.parseColor("#162033"));
            searchBackground.setStroke(this.dpToPx(1), Color.parseColor("#2A3852"));
            searchBackground.setCornerRadius((float)this.dpToPx(16));
            search.setBackground(searchBackground);
            LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            searchParams.bottomMargin = this.dpToPx(8);
            search.setLayoutParams(searchParams);
            TextView selectionCount = new TextView(this);
            selectionCount.setTextColor(Color.parseColor("#7EA8FF"));
            selectionCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            selectionCount.setGravity(Gravity.START);
            selectionCount.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dpToPx(28)));
            // Fills the summary once from the loaded selection; the item-click listener receives
            // the same view and set.
            updateSelectionSummary(selectionCount, isWatchlistWidget, this, selectedSymbols);
            LinearLayout appearanceCard = new LinearLayout(this);
            appearanceCard.setOrientation(LinearLayout.VERTICAL);
            appearanceCard.setPadding(this.dpToPx(12), this.dpToPx(10), this.dpToPx(12), this.dpToPx(10));
            GradientDrawable cardBackground = new GradientDrawable();
            cardBackground.setColor(Color.parseColor("#162033"));
            cardBackground.setStroke(this.dpToPx(1), Color.parseColor("#2A3852"));
            cardBackground.setCornerRadius((float)this.dpToPx(16));
            appearanceCard.setBackground(cardBackground);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardParams.bottomMargin = this.dpToPx(8);
            appearanceCard.setLayoutParams(cardParams);
            TextView appearanceTitle = new TextView(this);
            appearanceTitle.setText(this.getString(R.string.widget_appearance_title));
            appearanceTitle.setTextColor(Color.parseColor("#F8FAFC"));
            appearanceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
            appearanceTitle.setTypeface(Typeface.DEFAULT_BOLD);
            appearanceCard.addView(appearanceTitle);
            RadioGroup themeGroup = new RadioGroup(this);
            themeGroup.setOrientation(LinearLayout.HORIZONTAL);
            themeGroup.setGravity(Gravity.CENTER_VERTICAL);
            // Maps each generated radio id to its theme key, so the change listener can turn a
            // checked id back into "dark" or "light".
            final LinkedHashMap themeIds = new LinkedHashMap();
            int selectedThemeId = -1;
            Iterator themeIterator = CollectionsKt.listOf(new Pair[]{
                    new Pair("dark", R.string.widget_appearance_dark),
                    new Pair("light", R.string.widget_appearance_light)}).iterator();

            while(themeIterator.hasNext()) {
                Pair themeOption = (Pair)themeIterator.next();
                String themeKey = (String)themeOption.first;
                int labelRes = ((Number)themeOption.second).intValue();
                RadioButton themeRadio = new RadioButton(this);
                themeRadio.setId(View.generateViewId());
                themeIds.put(themeRadio.getId(), themeKey);
                // Keeps the id of the button whose key equals the saved theme; if no key matches,
                // selectedThemeId stays -1 and no button is checked.
                if (((WidgetAppearance)appearance.value).getTheme().equals(themeKey)) {
                    selectedThemeId = themeRadio.getId();
                }

                themeRadio.setText(this.getString(labelRes));
                themeRadio.setTextColor(Color.parseColor("#DDE6F5"));
                themeRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                themeGroup.addView(themeRadio, new RadioGroup.LayoutParams(0, this.dpToPx(40), 1.0F));
            }

            if (selectedThemeId != -1) {
                themeGroup.check(selectedThemeId);
            }

            // The listener is attached after the initial check, so restoring the saved theme does
            // not reach it as a change.
            themeGroup.setOnCheckedChangeListener(new RadioSelectionListener(themeIds, appearance, 0));
            appearanceCard.addView(themeGroup);
            LinearLayout opacityRow = new LinearLayout(this);
            opacityRow.setOrientation(LinearLayout.HORIZONTAL);
            opacityRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView opacityLabel = new TextView(this);
            opacityLabel.setTextColor(Color.parseColor("#A7B2C7"));
            opacityLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
            SeekBar opacitySeek = new SeekBar(this);
            // The seek position is an index into OPACITY_VALUES, not the opacity itself; with five
            // values the bar runs 0 to 4.
            int[] opacityValues = WidgetAppearance.OPACITY_VALUES;
            opacitySeek.setMax(opacityValues.length - 1);
            int opacityProgress = ArraysKt.indexOf(opacityValues, ((WidgetAppearance)appearance.value).getOpacity());
            // A saved opacity missing from the array gives indexOf -1, which is clamped to the
            // first position.
            if (opacityProgress < 0) {
                opacityProgress = 0;
            }

            opacitySeek.setProgress(opacityProgress);
            // Attached after setProgress, so the initial position does not reach this listener;
            // the label is set by hand below.
            opacitySeek.setOnSeekBarChangeListener(new AppearanceSeekListener(appearance, opacityLabel, this, 1));
            opacityRow.addView(opacityLabel, new LinearLayout.LayoutParams(this.dpToPx(100), this.dpToPx(40)));
            opacityRow.addView(opacitySeek, new LinearLayout.LayoutParams(0, this.dpToPx(40), 1.0F));
            appearanceCard.addView(opacityRow);
            // Initial label from the saved opacity value, since no listener call has filled it
            // yet.
            opacityLabel.setText(this.getString(R.string.widget_appearance_opacity_value,
                    WidgetStyle.toPersianDigits(this, String.valueOf(((WidgetAppearance)appearance.value).getOpacity()))));
            LinearLayout brightnessRow = new LinearLayout(this);
            brightnessRow.setOrientation(LinearLayout.HORIZONTAL);
            brightnessRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView brightnessLabel = new TextView(this);
            brightnessLabel.setTextColor(Color.parseColor("#A7B2C7"));
            brightnessLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
            SeekBar brightnessSeek = new SeekBar(this);
            int[] brightnessValues = WidgetAppearance.BRIGHTNESS_VALUES;
            brightnessSeek.setMax(brightnessValues.length - 1);
            // Same index scheme as opacity: position in BRIGHTNESS_VALUES, with an unknown saved
            // value clamped to 0.
            int brightnessProgress = ArraysKt.indexOf(brightnessValues, ((WidgetAppearance)appearance.value).getBrightness());
            if (brightnessProgress < 0) {
                brightnessProgress = 0;
            }

            brightnessSeek.setProgress(brightnessProgress);
            brightnessSeek.setOnSeekBarChangeListener(new AppearanceSeekListener(appearance, brightnessLabel, this, 0));
            brightnessRow.addView(brightnessLabel, new LinearLayout.LayoutParams(this.dpToPx(100), this.dpToPx(40)));
            brightnessRow.addView(brightnessSeek, new LinearLayout.LayoutParams(0, this.dpToPx(40), 1.0F));
            appearanceCard.addView(brightnessRow);
            // Initial label for the saved brightness, set directly for the same reason as the
            // opacity label.
            brightnessLabel.setText(this.getString(R.string.widget_appearance_brightness_value,
                    WidgetStyle.toPersianDigits(this, String.valueOf(((WidgetAppearance)appearance.value).getBrightness()))));
            TextView colorTitle = new TextView(this);
            colorTitle.setText(this.getString(R.string.widget_appearance_color));
            colorTitle.setTextColor(Color.parseColor("#A7B2C7"));
            colorTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
            appearanceCard.addView(colorTitle);
            LinearLayout colorRow = new LinearLayout(this);
            colorRow.setOrientation(LinearLayout.HORIZONTAL);
            colorRow.setGravity(Gravity.CENTER_VERTICAL);
            final ArrayList colorViews = new ArrayList();
            int colorIndex = 0;
            int[] accentColors = WidgetAppearanceUtils.ACCENT_COLORS;

            // One round swatch per accent colour, added in array order, so a swatch's position in
            // colorViews equals its index into ACCENT_COLORS.
            for (int accentColor : accentColors) {
                // Captures the zero-based index before colorIndex moves on, so each click listener
                // keeps its own swatch number.
                final int swatchIndex = colorIndex++;
                TextView colorView = new TextView(this);
                colorView.setGravity(Gravity.CENTER);
                colorView.setTextColor(-1);
                colorView.setTypeface(Typeface.DEFAULT_BOLD);
                colorView.setClickable(true);
                // colorIndex has already been incremented, so the spoken number is one-based: the
                // first swatch is announced as colour 1.
                colorView.setContentDescription(this.getString(R.string.widget_appearance_color_number, new Object[]{colorIndex}));
                // The listener gets the shared colorViews list, which is still filling here but
                // holds every swatch by the time a click can happen.
                colorView.setOnClickListener(new ColorSwatchClickListener(appearance, swatchIndex, colorViews, this));
                colorViews.add(colorView);
                LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(this.dpToPx(30), this.dpToPx(30));
                swatchParams.setMarginEnd(this.dpToPx(10));
                colorRow.addView(colorView, swatchParams);
            }

            HorizontalScrollView colorScroll = new HorizontalScrollView(this);
            colorScroll.setHorizontalScrollBarEnabled(false);
            colorScroll.addView(colorRow);
            appearanceCard.addView(colorScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dpToPx(38)));
            // Paints all swatches once, after the loop, marking the saved colour index.
            updateColorSwatches(colorViews, appearance, this);
            TextView refreshTitle = new TextView(this);
            refreshTitle.setText(this.getString(R.string.widget_refresh_title));
            refreshTitle.setTextColor(Color.parseColor("#F8FAFC"));
            refreshTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
            refreshTitle.setTypeface(Typeface.DEFAULT_BOLD);
            refreshTitle.setPadding(0, this.dpToPx(8), 0, 0);
            appearanceCard.addView(refreshTitle);
            RadioGroup refreshGroup = new RadioGroup(this);
            refreshGroup.setOrientation(LinearLayout.HORIZONTAL);
            refreshGroup.setGravity(Gravity.CENTER_VERTICAL);
            final LinkedHashMap refreshIds = new LinkedHashMap();
            int initialRefreshId = -1;
            Iterator refreshIterator = CollectionsKt.listOf(new Pair[]{
                    new Pair("hourly", R.string.widget_refresh_hourly),
                    new Pair("manual", R.string.widget_refresh_manual)}).iterator();

            while(refreshIterator.hasNext()) {
                Pair refreshOption = (Pair)refreshIterator.next();
                String refreshKey = (String)refreshOption.first;
                int refreshLabelRes = ((Number)refreshOption.second).intValue();
                RadioButton refreshRadio = new RadioButton(this);
                refreshRadio.setId(View.generateViewId());
                refreshIds.put(refreshRadio.getId(), refreshKey);
                // refreshPolicy is always "hourly" or "manual", so one of the two buttons matches
                // and gets checked.
                if (Intrinsics.areEqual(refreshPolicy.value, refreshKey)) {
                    initialRefreshId = refreshRadio.getId();
                }

                refreshRadio.setText(this.getString(refreshLabelRes));
                refreshRadio.setTextColor(Color.parseColor("#DDE6F5"));
                refreshRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
                refreshGroup.addView(refreshRadio, new RadioGroup.LayoutParams(0, this.dpToPx(52), 1.0F));
            }

            if (initialRefreshId != -1) {
                refreshGroup.check(initialRefreshId);
            }

            // Attached after the initial check, like the theme group, so only user changes reach
            // refreshPolicy.
            refreshGroup.setOnCheckedChangeListener(new RadioSelectionListener(refreshIds, refreshPolicy, 1));
            appearanceCard.addView(refreshGroup);
            FrameLayout listContainer = new FrameLayout(this);
            // Zero height with weight 1 gives the list all vertical space left between the
            // appearance card and the save button.
            listContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
            ListView list = new ListView(this);
            list.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            list.setPadding(0, this.dpToPx(4), 0, this.dpToPx(10));
            list.setClipToPadding(false);
            list.setDivider(new ColorDrawable(Color.parseColor("#2A3852")));
            list.setDividerHeight(this.dpToPx(1));
            list.setVerticalScrollBarEnabled(true);
            list.setScrollBarStyle(0);
            // 2 is CHOICE_MODE_MULTIPLE for a watchlist and 1 is CHOICE_MODE_SINGLE otherwise,
            // matching the item layouts chosen below.
            list.setChoiceMode(isWatchlistWidget ? 2 : 1);
            TextView emptyView = new TextView(this);
            // Gravity 17 is CENTER, placing the empty or loading message in the middle of the list
            // area.
            FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
            emptyParams.setMarginStart(this.dpToPx(20));
            emptyParams.setMarginEnd(this.dpToPx(20));
            emptyView.setLayoutParams(emptyParams);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setTextColor(Color.parseColor("#A7B2C7"));
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            emptyView.setText(this.getString(R.string.widget_loading));
            listContainer.addView(list);
            listContainer.addView(emptyView);
            // The ListView shows emptyView whenever the adapter is empty; it reads "loading" until
            // applySearchFilter switches it to "no results".
            list.setEmptyView(emptyView);
            TextView saveButton = new TextView(this);
            saveButton.setText(this.getString(R.string.widget_config_save));
            saveButton.setTextColor(-1);
            saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
            saveButton.setTypeface(Typeface.DEFAULT_BOLD);
            saveButton.setGravity(Gravity.CENTER);
            saveButton.setMinHeight(this.dpToPx(52));
            saveButton.setClickable(true);
            saveButton.setFocusable(true);
            GradientDrawable saveBackground = new GradientDrawable();
            saveBackground.setColor(Color.parseColor("#315EFB"));
            saveBackground.setCornerRadius((float)this.dpToPx(16));
            saveButton.setBackground(saveBackground);
            LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            saveParams.topMargin = this.dpToPx(10);
            saveButton.setLayoutParams(saveParams);
            root.addView(title);
            root.addView(subtitle);
            root.addView(search);
            root.addView(selectionCount);
            root.addView(appearanceCard);
            root.addView(listContainer);
            root.addView(saveButton);
            this.setContentView(root);
            // Requested after setContentView, so the insets listener runs once the root is
            // attached and padding covers the system bars.
            ViewCompat.requestApplyInsets(root);
            // Three parallel lists: the row at position i shows labels[i], and ids[i] and
            // symbols[i] belong to that same tile. The adapter displays labels.
            ArrayList labels = new ArrayList();
            ArrayList ids = new ArrayList();
            ArrayList symbols = new ArrayList();
            int itemLayout = isWatchlistWidget ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice;
            SymbolListAdapter adapter = new SymbolListAdapter(this, itemLayout, labels);
            list.setAdapter(adapter);
            // The watcher receives the same arguments applySearchFilter takes, in the same order.
            SearchTextWatcher searchWatcher = new SearchTextWatcher(search, this, labels, ids, symbols, emptyView, adapter, list, selectedSymbols);
            search.addTextChangedListener(searchWatcher);
            // Loading runs in the activity scope; it receives the shared views and lists so it can
            // fill the rows and update the loading text and summary.
            BuildersKt.launch(this.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new LoadSymbolsTask(this, selectedSymbols, emptyView, selectionCount, isWatchlistWidget, search, labels, ids, symbols, adapter, list, null));
            // Gets the ids list and the selected set, so a tapped position can be matched to its
            // tile and the summary refreshed.
            list.setOnItemClickListener(new SymbolItemClickListener(ids, isWatchlistWidget, list, selectedSymbols, this, selectionCount));
            // Gets the shared set and both ActionHolder boxes, so saving uses the latest symbols,
            // appearance and refresh policy.
            saveButton.setOnClickListener(new WidgetSaveClickListener(selectedSymbols, this, isWatchlistWidget, appearance, refreshPolicy, appWidgetManager, isHeroWidget));
        }

    }

    @Override
    public final void onDestroy() {
        // Cancelled before super.onDestroy, so the loading coroutine stops instead of touching
        // views of a destroyed activity.
        CoroutineScopeKt.cancel(this.coroutineScope, null);
        super.onDestroy();
    }

    /**
     * Rebuilds the visible rows from activity.items using the current search text. The query is
     * trimmed and lower-cased with Locale.ROOT, and the same lower-casing is applied to each
     * field, so the match ignores case: " usd " becomes "usd" and matches code "USD".
     */
    public static final void applySearchFilter(EditText searchBox, WidgetConfigActivity activity, ArrayList labels, ArrayList ids, ArrayList symbols, TextView emptyView, SymbolListAdapter adapter, ListView listView, LinkedHashSet selectedSymbols) {
        Editable editable = searchBox.getText();
        String query;
        if (editable == null) {
            query = null;
        } else {
            String raw = editable.toString();
            if (raw == null) {
                query = null;
            } else {
                String trimmed = StringsKt.trim((CharSequence) raw).toString();
                if (trimmed == null) {
                    query = null;
                } else {
                    query = trimmed.toLowerCase(Locale.ROOT);
                }
            }
        }

        // A missing query is treated as empty, which lists every item.
        if (query == null) {
            query = "";
        }

        Iterable source = activity.items;
        if (query.length() != 0) {
            ArrayList matches = new ArrayList();

            for (Object element : source) {
                Tile tile = (Tile)element;
                // A tile matches on its code, its title or the localized rate title from
                // WidgetStyle; the false argument means no extra case folding, as both sides are
                // already lower-case.
                if (StringsKt.contains(tile.code.toLowerCase(Locale.ROOT), query, false)
                        || StringsKt.contains(tile.title.toLowerCase(Locale.ROOT), query, false)
                        || StringsKt.contains(WidgetStyle.getRateTitle(activity, tile).toLowerCase(Locale.ROOT), query, false)) {
                    matches.add(element);
                }
            }

            source = matches;
        }

        // The three parallel lists are cleared and refilled together in the same order, keeping
        // index i aligned across labels, ids and symbols.
        labels.clear();
        ids.clear();
        symbols.clear();

        for (Object element : source) {
            Tile tile = (Tile)element;
            // Row text is the code, a spaced dash, then the localized rate title.
            labels.add(tile.code + "  —  " + WidgetStyle.getRateTitle(activity, tile));
            ids.add(tile.id);
            symbols.add(tile.code);
        }

        // From the first filter on, an empty list reads as "no results" rather than "loading".
        emptyView.setText(activity.getString(R.string.widget_config_no_results));
        adapter.notifyDataSetChanged();
        // Posted rather than run directly, so the task runs after the current pass, once the
        // adapter change has been applied to the list; it gets the new ids, the new symbols and
        // the selected set.
        listView.post(new ListViewTask(listView, ids, selectedSymbols, symbols, 2));
    }

    /**
     * Adds a labelled switch at least 48dp tall; toggles are passed to onChecked through
     * SwitchCheckedListener.
     */
    public static final void addSwitchRow(LinearLayout layout, WidgetConfigActivity activity, int label, boolean checked, Function1 onChecked) {
        Switch sw = new Switch(activity);
        sw.setText(activity.getString(label));
        sw.setTextColor(Color.parseColor("#F8FAFC"));
        sw.setChecked(checked);
        sw.setMinHeight(activity.dpToPx(48));
        sw.setOnCheckedChangeListener(new SwitchCheckedListener(onChecked, 1));
        layout.addView(sw);
    }

    /**
     * Redraws every swatch from the shared appearance: each gets a new oval filled with
     * ACCENT_COLORS at its own index, and only the one at the saved colour index shows a check
     * mark.
     */
    public static final void updateColorSwatches(ArrayList colorViews, ActionHolder appearance, WidgetConfigActivity activity) {
        Iterator iterator = colorViews.iterator();

        int index = 0;

        while(iterator.hasNext()) {
            Object item = iterator.next();
            int current = index++;
            TextView swatch = (TextView)item;
            String text = current == ((WidgetAppearance)appearance.value).getColorIndex() ? "✓" : "";
            swatch.setText(text);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(1);
            drawable.setColor(WidgetAppearanceUtils.ACCENT_COLORS[current]);
            // The selected swatch gets a 3dp ring and the others 1dp; for colour index 2 only the
            // third swatch has the thick ring and the mark.
            int strokeWidth = current == ((WidgetAppearance)appearance.value).getColorIndex() ? 3 : 1;
            // -1 is opaque white as an ARGB int.
            drawable.setStroke(activity.dpToPx(strokeWidth), -1);
            swatch.setBackground(drawable);
        }

    }

    /**
     * A watchlist shows how many symbols are chosen; other kinds show the label code of the first
     * symbol in the set.
     */
    public static final void updateSelectionSummary(TextView summaryView, boolean watchlist, WidgetConfigActivity activity, LinkedHashSet selectedSymbols) {
        String summary;
        if (watchlist) {
            summary = activity.getString(R.string.widget_config_selected, new Object[]{selectedSymbols.size()});
        } else {
            String firstSymbol = (String)CollectionsKt.firstOrNull(selectedSymbols);
            // An empty set sends "" to labelCodeForSource.
            if (firstSymbol == null) {
                firstSymbol = "";
            }

            String symbol = firstSymbol;
            summary = activity.getString(R.string.widget_config_selected_symbol, new Object[]{CurrencyCodes.labelCodeForSource(symbol)});
        }

        summaryView.setText(summary);
    }

    /**
     * Maps a category name to a rank, ignoring case: "Crypto" gives 2, "coin" and "gold" share 1,
     * and any unlisted name gives 5.
     */
    public static int categoryIndex(String category) {
        String key = category.toLowerCase(Locale.ROOT);
        switch (key) {
            case "bourse":
                return 3;
            case "crypto":
                return 2;
            case "global":
                return 4;
            case "coin":
            case "gold":
                return 1;
            case "currency":
                return 0;
            default:
                return 5;
        }
    }

    static {
        DEFAULT_INDEX = 0;
        CollectionsKt.listOf(new String[]{"USD", "EUR", "BTC", "GOLD"});
    }
}
