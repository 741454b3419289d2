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

    /** "toman" or "rial" (rateo_preferences_v1 currency_unit); anything else reads as toman. */
    public static String getPriceUnit(Context context) {
        String unit = context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).getString("currency_unit", "toman");
        return "rial".equals(unit) ? "rial" : "toman";
    }

    /** Iranian market tiles (currencies, gold, coins) are priced in toman; crypto and global ones are not. */
    public static boolean isPricedInToman(Tile rate) {
        return rate != null && ("currency".equals(rate.group) || "gold".equals(rate.group) || "coin".equals(rate.group));
    }

    /** The backend price in the chosen unit: toman prices are multiplied by 10 for rial. */
    public static Long resolvePrice(Context context, Tile rate, Long price) {
        if (price == null) return null;
        return getPriceUnit(context).equals("rial") && isPricedInToman(rate) ? price * 10 : price;
    }

    /** The market pulse tab shown when none was saved: the Global tab. */
    public static String defaultPulseTab(Context context) {
        return "global";
    }

    /** The gallery's watchlist (rateo_preferences_v1 gallery_watchlist, comma separated), or the default one. */
    public static List getWatchlist(Context context) {
        String stored = context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).getString("gallery_watchlist", null);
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
        context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).edit().putString("gallery_watchlist", android.text.TextUtils.join(",", symbols)).apply();
    }

    /** The gallery's hero toggles, as the gallery's settings dialog saves them; each defaults to on. */
    public static boolean isShowBuy(Context context) {
        return context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).getBoolean("hero_show_buy", true);
    }

    public static boolean isShowChange(Context context) {
        return context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).getBoolean("hero_show_change", true);
    }

    public static boolean isShowChart(Context context) {
        return context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).getBoolean("hero_show_chart", true);
    }

    public static String getRange(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE);
        return prefs.getString("hero_range", "24h");
    }
}
