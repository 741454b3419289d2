/*
 * Reads the dialog's holders only when Save is pressed and writes each setting for the widget
 * before scheduling, pushing and returning.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;

import com.example.widgetbonbast.WidgetConfigActivity;

/**
 * Save in the hero "customize" dialog: stores the symbol, the display settings, the appearance
 * and the refresh policy, then follows the same schedule, push and return order as the other
 * widgets.
 */
public final class CustomizeSaveListener implements DialogInterface.OnClickListener {
    /**
     * The holders are read at click time, so choices changed after the dialog was built are the
     * ones saved.
     */
    public final WidgetConfigActivity activity;
    public final String symbol;
    public final ActionHolder widgetState;
    public final ActionHolder refreshPolicy;
    public final BooleanHolder showBuy;
    public final BooleanHolder showChange;
    public final BooleanHolder showChart;
    public final ActionHolder chartRange;
    public final AppWidgetManager appWidgetManager;

    public CustomizeSaveListener(WidgetConfigActivity activity, String symbol, ActionHolder widgetState, ActionHolder refreshPolicy, BooleanHolder showBuy, BooleanHolder showChange, BooleanHolder showChart, ActionHolder chartRange, AppWidgetManager appWidgetManager) {
        this.activity = activity;
        this.symbol = symbol;
        this.widgetState = widgetState;
        this.refreshPolicy = refreshPolicy;
        this.showBuy = showBuy;
        this.showChange = showChange;
        this.showChart = showChart;
        this.chartRange = chartRange;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WidgetConfigActivity activity = this.activity;
        int widgetId = activity.widgetId;
        // Argument order here is id, context, symbol.
        WidgetPrefsHelper.saveWidgetSymbol(widgetId, activity, this.symbol);
        ChildContainerSettingsKt.saveHeroConfig(activity, widgetId,
                new HeroWidgetConfig(this.showBuy.value, this.showChange.value, this.showChart.value, (String) this.chartRange.value));
        WidgetAppearanceUtils.saveAppearance(activity, widgetId, (WidgetAppearance) this.widgetState.value);
        String policy = (String) this.refreshPolicy.value;
        activity.getSharedPreferences("rateo_widget_refresh_policy_v1", Context.MODE_PRIVATE).edit()
                .putString("widget_" + widgetId, policy.equals("manual") ? "manual" : "hourly").apply();
        // All settings are written before scheduling and the widget push, and returning the result
        // comes last.
        WidgetRefreshHelper.scheduleWidgetUpdates(activity);
        activity.pushWidgetUpdate(this.appWidgetManager);
        activity.returnResult();
    }
}
