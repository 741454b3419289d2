package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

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
        String unit = context.getSharedPreferences("rateo_preferences_v1", 0).getString("currency_unit", "toman");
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
}
