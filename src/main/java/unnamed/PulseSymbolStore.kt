package unnamed

import android.content.Context

/**
 * The symbols the user chose for the market pulse hero tiles (rateo_preferences_v1:
 * pulse_hero_symbols_global and pulse_hero_symbols_iran, comma-separated catalog keys). Empty
 * without a choice; the callers then fall back to the catalog defaults.
 */
object PulseSymbolStore {
    @JvmStatic
    fun globalSymbols(context: Context): List<String> = read(context, "pulse_hero_symbols_global")

    @JvmStatic
    fun iranSymbols(context: Context): List<String> = read(context, "pulse_hero_symbols_iran")

    private fun read(context: Context, key: String): List<String> =
        context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).getString(key, null)
            .orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
}
