package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-widget hero settings in rateo_preferences_v1, under hero_<id>_buy, _change, _chart and
 * _range (the keys WidgetPrefsHelper.clearWidgetPrefs removes). Missing flags read as shown and a
 * missing range as 24h.
 */
public final class ChildContainerSettingsKt {
    private ChildContainerSettingsKt() {
    }

    public static HeroWidgetConfig get(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE);
        String prefix = "hero_" + widgetId;
        String range = prefs.getString(prefix + "_range", "24h");
        return new HeroWidgetConfig(prefs.getBoolean(prefix + "_buy", true), prefs.getBoolean(prefix + "_change", true),
                prefs.getBoolean(prefix + "_chart", true), range == null ? "24h" : range);
    }

    public static void saveHeroConfig(Context context, int widgetId, HeroWidgetConfig config) {
        String prefix = "hero_" + widgetId;
        context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).edit()
                .putBoolean(prefix + "_buy", config.showBuy)
                .putBoolean(prefix + "_change", config.showChange)
                .putBoolean(prefix + "_chart", config.showChart)
                .putString(prefix + "_range", config.chartRange)
                .apply();
    }
}
