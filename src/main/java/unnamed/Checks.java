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
}
