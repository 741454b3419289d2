package unnamed;

import android.content.Context;

/** Stored widget and price settings. */
public final class Checks {
    private Checks() {
    }

    /** "toman" or "rial" (rateo_preferences_v1 currency_unit); anything else reads as toman. */
    public static String getPriceUnit(Context context) {
        String unit = context.getSharedPreferences("rateo_preferences_v1", 0).getString("currency_unit", "toman");
        return "rial".equals(unit) ? "rial" : "toman";
    }

    /** The market pulse tab shown when none was saved: the Global tab. */
    public static String defaultPulseTab(Context context) {
        return "global";
    }

    /** Currency, gold and coin tiles come from the Iranian market and are priced in toman. */
    public static boolean isIranianTile(Tile tile) {
        return "currency".equals(tile.group) || "gold".equals(tile.group) || "coin".equals(tile.group);
    }

    /** A toman price of an Iranian tile in the chosen unit: one toman is ten rials. */
    public static Long resolvePrice(Context context, Tile tile, Long price) {
        if (price == null || tile == null || !isIranianTile(tile) || !"rial".equals(getPriceUnit(context))) return price;
        return price * 10L;
    }
}
