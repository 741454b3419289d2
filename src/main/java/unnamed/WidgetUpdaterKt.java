package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Bundle;

import com.example.widgetbonbast.BonbastWidgetProvider;
import com.example.widgetbonbast.HeroWidgetProvider;
import com.example.widgetbonbast.WatchlistWidgetProvider;

/**
 * Draws a widget at once from the current snapshot (or as loading) before its refresh work runs, and stores its
 * refresh policy.
 */
public final class WidgetUpdaterKt {
    private WidgetUpdaterKt() {
    }

    public static void renderWidget(Context context, AppWidgetManager manager, int id) {
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(id);
        String provider = info != null && info.provider != null ? info.provider.getClassName() : "";
        // The renderers publish only for the current refresh generation, so the render uses it.
        long generation = context.getApplicationContext().getSharedPreferences("rateo_widget_refresh", 0).getLong("current_generation", 0L);
        QuoteSnapshot snapshot = null;
        try {
            snapshot = MarketSnapshotUtils.loadSnapshot(context, null);
        } catch (Exception ignored) {
            // No current snapshot: the widget shows its loading state.
        }
        try {
            if (provider.equals(WatchlistWidgetProvider.class.getName())) {
                WidgetUtilsKt.updateWatchlistWidget(context, manager, id, snapshot, generation, false);
            } else if (provider.equals(HeroWidgetProvider.class.getName())) {
                CoroutineHelpers.updateTileWidget(context, manager, id, snapshot, generation, false, true, HeroWidgetProvider.class, "rateo.app.widget.HERO_REFRESH");
            } else if (provider.equals(BonbastWidgetProvider.class.getName())) {
                MiniWidgetUpdater.updateWidget(context, manager, id, snapshot, generation, false);
            } else {
                CoroutineHelpers.updateTileWidget(context, manager, id, snapshot, generation, false, false, com.example.widgetbonbast.SingleTileWidgetProvider.class, "rateo.app.widget.STRIP_REFRESH");
            }
        } catch (Exception ignored) {
            // The refresh work renders the widget again.
        }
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
        context.getSharedPreferences("rateo_widget_refresh_policy_v1", 0).edit().putString("widget_" + id, mode).apply();
    }

    /** Takes the refresh policy from the pin options when none is stored; without either the widget is hourly. */
    public static void applyDefaultRefreshMode(Context context, AppWidgetManager manager, int id) {
        if (context.getSharedPreferences("rateo_widget_refresh_policy_v1", 0).contains("widget_" + id)) return;
        Bundle options = manager.getAppWidgetOptions(id);
        if (options != null && options.containsKey("rateo.widget.refresh.mode")) {
            updateWithMode(id, context, "manual".equals(options.getString("rateo.widget.refresh.mode")) ? "manual" : "hourly");
        }
    }
}
