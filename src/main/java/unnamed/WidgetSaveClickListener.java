/*
 * Handles the save button on the widget configuration screen: it checks that at least one symbol
 * is chosen, then stores the widget's choices and refreshes it. Multi-symbol widgets save the
 * whole watchlist, appearance and refresh policy at once; single-symbol widgets either save the
 * first symbol the same way or, when customizable, first open a dialog whose save button hands the
 * gathered toggles and range to CustomizeSaveListener. Appearance and policy come from
 * ActionHolder objects read at click time, so later changes in the activity are picked up.
 */
package unnamed;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.widgetbonbast.WidgetConfigActivity;

import java.util.AbstractCollection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import rateo.app.R;

public final class WidgetSaveClickListener implements View.OnClickListener {
    /**
     * Insertion-ordered selection; the watchlist is saved in this order and the single-symbol path
     * takes its first element.
     */
    public final LinkedHashSet symbols;
    public final WidgetConfigActivity activity;
    public final boolean multiSymbol;
    public final ActionHolder widgetState;
    public final ActionHolder refreshPolicy;
    public final AppWidgetManager appWidgetManager;
    public final boolean customizable;

    public WidgetSaveClickListener(LinkedHashSet symbols, WidgetConfigActivity activity, boolean multiSymbol, ActionHolder widgetState, ActionHolder refreshPolicy, AppWidgetManager appWidgetManager, boolean customizable) {
        this.symbols = symbols;
        this.activity = activity;
        this.multiSymbol = multiSymbol;
        this.widgetState = widgetState;
        this.refreshPolicy = refreshPolicy;
        this.appWidgetManager = appWidgetManager;
        this.customizable = customizable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int invalidId = WidgetConfigActivity.invalidWidgetId;
        ActionHolder widgetState = this.widgetState;
        WidgetConfigActivity widgetConfigActivity = this.activity;
        ActionHolder refreshPolicy = this.refreshPolicy;
        AbstractCollection symbols = this.symbols;
        // An empty selection only shows a short toast; nothing is saved and the activity stays
        // open.
        if (symbols.isEmpty()) {
            Toast.makeText(widgetConfigActivity, R.string.widget_watchlist_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        AppWidgetManager manager = this.appWidgetManager;
        String defaultPolicy = "hourly";
        // Multi-symbol widgets store the full list rather than one symbol.
        if (this.multiSymbol) {
            int targetId = widgetConfigActivity.widgetId;
            List symbolList = CollectionsKt.toList((Iterable) symbols);
            WidgetPrefsHelper.saveWatchlist(targetId, widgetConfigActivity, symbolList);
            int[] accentColors = WidgetAppearanceUtils.ACCENT_COLORS;
            WidgetAppearanceUtils.saveAppearance(widgetConfigActivity, widgetConfigActivity.widgetId, (WidgetAppearance) widgetState.value);
            final int widgetId = widgetConfigActivity.widgetId;
            String policy = (String) refreshPolicy.value;
            policy.getClass();
            // Any policy other than "manual" is stored as "hourly", e.g. a held value of "daily"
            // saves "hourly", under a per-widget key such as widget_42.
            widgetConfigActivity.getSharedPreferences("rateo_widget_refresh_policy_v1", Context.MODE_PRIVATE).edit().putString("widget_" + widgetId, policy.equals("manual") ? "manual" : defaultPolicy).apply();
            // Settings are written first, then updates are scheduled and pushed, and returnResult
            // closes out the flow last.
            WidgetRefreshHelper.scheduleWidgetUpdates(widgetConfigActivity);
            widgetConfigActivity.pushWidgetUpdate(manager);
            widgetConfigActivity.returnResult();
            return;
        }
        // The set is known non-empty from the check above, so this is its earliest inserted
        // symbol.
        final String symbol = (String) CollectionsKt.first((Iterable) symbols);
        final int currentWidgetId = widgetConfigActivity.widgetId;
        if (this.customizable) {
            // Stored settings seed the dialog, so each switch and radio button opens in its saved
            // state.
            final HeroWidgetConfig settings = ChildContainerSettingsKt.get(widgetConfigActivity, currentWidgetId);
            // Mutable holders let the switch and radio listeners change values that
            // CustomizeSaveListener reads when save is pressed.
            final BooleanHolder showBuy = new BooleanHolder();
            showBuy.value = settings.showBuy;
            final BooleanHolder showChange = new BooleanHolder();
            showChange.value = settings.showChange;
            BooleanHolder showChart = new BooleanHolder();
            showChart.value = settings.showChart;
            final ActionHolder chartRange = new ActionHolder();
            chartRange.value = settings.chartRange;
            LinearLayout linearLayout = new LinearLayout(widgetConfigActivity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Padding of 20, 8, 20 and 4 dp, converted to pixels by the activity.
            linearLayout.setPadding(widgetConfigActivity.dpToPx(20), widgetConfigActivity.dpToPx(8), widgetConfigActivity.dpToPx(20), widgetConfigActivity.dpToPx(4));
            WidgetConfigActivity.addSwitchRow(linearLayout, widgetConfigActivity, R.string.customize_show_buy, showBuy.value, new FlagSetterFunction(showBuy, 3));
            WidgetConfigActivity.addSwitchRow(linearLayout, widgetConfigActivity, R.string.customize_show_change, showChange.value, new FlagSetterFunction(showChange, 4));
            WidgetConfigActivity.addSwitchRow(linearLayout, widgetConfigActivity, R.string.customize_show_chart, showChart.value, new FlagSetterFunction(showChart, 5));
            RadioGroup radioGroup = new RadioGroup(widgetConfigActivity);
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
            // Four fixed ranges; the one equal to the saved chartRange starts checked, and if none
            // matches, none is checked.
            for (final String range : (List<String>) CollectionsKt.listOf(new String[]{"1h", "24h", "7d", "30d"})) {
                RadioButton radioButton = new RadioButton(widgetConfigActivity);
                Locale US = Locale.US;
                US.getClass();
                // Labels are upper-cased with Locale.US so "7d" becomes "7D" whatever the device
                // locale, then passed through toPersianDigits.
                String upperCase = range.toUpperCase(US);
                upperCase.getClass();
                radioButton.setText(WidgetStyle.toPersianDigits(widgetConfigActivity, upperCase));
                radioButton.setTextColor(Color.parseColor("#F8FAFC"));
                radioButton.setChecked(range.equals(chartRange.value));
                radioButton.setOnCheckedChangeListener(new SelectionListener(chartRange, range, 1));
                // Width 0 with weight 1 splits the row equally among the four buttons, each 48 dp
                // tall.
                radioGroup.addView(radioButton, new RadioGroup.LayoutParams(0, widgetConfigActivity.dpToPx(48), 1.0f));
            }
            linearLayout.addView(radioGroup);
            // Cancel has no listener, so it only dismisses; nothing is stored unless save is
            // pressed.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(widgetConfigActivity).setTitle(R.string.customize_display).setView(linearLayout).setNegativeButton(R.string.action_cancel, null).setPositiveButton(R.string.action_save, new CustomizeSaveListener(widgetConfigActivity, symbol, widgetState, refreshPolicy, showBuy, showChange, showChart, chartRange, manager));
            dialogBuilder.show();
        } else {
            // Same save, schedule, push and return sequence as the multi-symbol path, but only the
            // one symbol is stored.
            WidgetPrefsHelper.saveWidgetSymbol(currentWidgetId, widgetConfigActivity, symbol);
            int[] accentColors = WidgetAppearanceUtils.ACCENT_COLORS;
            WidgetAppearanceUtils.saveAppearance(widgetConfigActivity, widgetConfigActivity.widgetId, (WidgetAppearance) widgetState.value);
            final int widgetId = widgetConfigActivity.widgetId;
            String policy2 = (String) refreshPolicy.value;
            policy2.getClass();
            widgetConfigActivity.getSharedPreferences("rateo_widget_refresh_policy_v1", Context.MODE_PRIVATE).edit().putString("widget_" + widgetId, policy2.equals("manual") ? "manual" : defaultPolicy).apply();
            WidgetRefreshHelper.scheduleWidgetUpdates(widgetConfigActivity);
            widgetConfigActivity.pushWidgetUpdate(manager);
            widgetConfigActivity.returnResult();
        }
    }
}
