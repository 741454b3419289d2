package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.example.widgetbonbast.BonbastWidgetProvider;
import com.example.widgetbonbast.HeroWidgetProvider;
import com.example.widgetbonbast.WatchlistWidgetProvider;

import kotlin.collections.ArraysKt;

/**
 * Draws a widget at once from the current snapshot (or as loading) before its refresh work runs, and stores its
 * refresh policy.
 */
public final class WidgetUpdaterKt {
    private WidgetUpdaterKt() {
    }

    public static void renderWidget(Context context, AppWidgetManager manager, int id) {
        // The renderers publish only for the current refresh generation, so the render uses it.
        long generation = context.getApplicationContext().getSharedPreferences("rateo_widget_refresh", Context.MODE_PRIVATE).getLong("current_generation", 0L);
        QuoteSnapshot snapshot = null;
        try {
            snapshot = MarketSnapshotUtils.loadSnapshot(context, null);
        } catch (Exception ignored) {
            // No current snapshot: the widget shows its loading state.
        }
        try {
            if (isPlaced(context, manager, WatchlistWidgetProvider.class, id)) {
                WidgetUtilsKt.updateWatchlistWidget(context, manager, id, snapshot, generation, false);
            } else if (isPlaced(context, manager, HeroWidgetProvider.class, id)) {
                CoroutineHelpers.updateTileWidget(context, manager, id, snapshot, generation, false, true, HeroWidgetProvider.class, "rateo.app.widget.HERO_REFRESH");
            } else if (isPlaced(context, manager, BonbastWidgetProvider.class, id)) {
                MiniWidgetUpdater.updateWidget(context, manager, id, snapshot, generation, false);
            } else {
                CoroutineHelpers.updateTileWidget(context, manager, id, snapshot, generation, false, false, com.example.widgetbonbast.SingleTileWidgetProvider.class, "rateo.app.widget.STRIP_REFRESH");
            }
        } catch (Exception ignored) {
            // The refresh work renders the widget again.
        }
    }

    private static boolean isPlaced(Context context, AppWidgetManager manager, Class<?> providerClass, int id) {
        return ArraysKt.contains(manager.getAppWidgetIds(new ComponentName(context, providerClass)), id);
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int id) {
        renderWidget(context, manager, id);
    }

    public static void updateLayout(Context context, AppWidgetManager manager, int id) {
        renderWidget(context, manager, id);
    }

    public static void setupWidget(Context context, AppWidgetManager manager, int id) {
        renderWidget(context, manager, id);
    }

    /** Stores "manual" or "hourly" as the widget's refresh policy. */
    public static void updateWithMode(int id, Context context, String mode) {
        context.getSharedPreferences("rateo_widget_refresh_policy_v1", Context.MODE_PRIVATE).edit().putString("widget_" + id, mode).apply();
    }

    /** Takes the refresh policy from the pin options when none is stored; without either the widget is hourly. */
    public static void applyDefaultRefreshMode(Context context, AppWidgetManager manager, int id) {
        if (context.getSharedPreferences("rateo_widget_refresh_policy_v1", Context.MODE_PRIVATE).contains("widget_" + id)) return;
        Bundle options = manager.getAppWidgetOptions(id);
        if (options != null && options.containsKey("rateo.widget.refresh.mode")) {
            updateWithMode(id, context, "manual".equals(options.getString("rateo.widget.refresh.mode")) ? "manual" : "hourly");
        }
    }
}
