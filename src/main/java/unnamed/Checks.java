package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stored widget and price settings. */
public final class Checks {
    private Checks() {
    }

    /** The watchlist a widget shows until the user picks one. */
    public static List defaultWatchlist(Context context) {
        return Arrays.asList("cur_usd", "cur_eur", "cur_usdt", "cur_gbp");
    }

    /** The gallery's watchlist (rateo_preferences_v1 gallery_watchlist, comma separated), or the default one. */
    public static List getWatchlist(Context context) {
        String stored = context.getSharedPreferences("rateo_preferences_v1", 0).getString("gallery_watchlist", null);
        if (stored == null) {
            return defaultWatchlist(context);
        }
        ArrayList symbols = new ArrayList();
        for (String symbol : stored.split(",")) {
            if (!symbol.trim().isEmpty()) {
                symbols.add(symbol);
            }
        }
        return symbols;
    }

    public static void saveWatchlist(Context context, List symbols) {
        context.getSharedPreferences("rateo_preferences_v1", 0).edit().putString("gallery_watchlist", android.text.TextUtils.join(",", symbols)).apply();
    }

    /** The gallery's hero toggles, as the gallery's settings dialog saves them; each defaults to on. */
    public static boolean isShowBuy(Context context) {
        return context.getSharedPreferences("rateo_preferences_v1", 0).getBoolean("hero_show_buy", true);
    }

    public static boolean isShowChange(Context context) {
        return context.getSharedPreferences("rateo_preferences_v1", 0).getBoolean("hero_show_change", true);
    }

    public static boolean isShowChart(Context context) {
        return context.getSharedPreferences("rateo_preferences_v1", 0).getBoolean("hero_show_chart", true);
    }

    public static String getRange(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rateo_preferences_v1", 0);
        return prefs.getString("hero_range", "24h");
    }
}
