package unnamed

import android.content.Context

/**
 * The market pulse cards a region shows and their order (rateo_preferences_v1:
 * pulse_section_order_global/iran and pulse_section_hidden_global/iran, comma-separated section
 * names). Without a stored choice every card of the region shows, in the default order.
 */
object PulseSectionStore {
    @JvmStatic
    fun defaults(tab: PulseRegion): List<PulseSection> = when (tab) {
        PulseRegion.GLOBAL -> listOf(PulseSection.MACRO, PulseSection.MARKETS, PulseSection.STOCKS, PulseSection.CRYPTO)
        PulseRegion.IRAN -> listOf(PulseSection.BOURSE, PulseSection.GOLD_COIN, PulseSection.IRAN_CRYPTO)
    }

    @JvmStatic
    fun load(context: Context, tab: PulseRegion): PulseSectionSelection {
        val prefs = context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE)
        val suffix = tab.name.lowercase()
        val defaults = defaults(tab)
        // Unknown or foreign names are skipped; sections missing from the stored order follow it.
        val stored = parse(prefs.getString("pulse_section_order_$suffix", null)).filter { it in defaults }
        val order = ArrayList<PulseSection>(stored.distinct())
        defaults.filterTo(order) { it !in order }
        val hidden = parse(prefs.getString("pulse_section_hidden_$suffix", null))
        return PulseSectionSelection(order, order.filterTo(LinkedHashSet()) { it !in hidden })
    }

    private fun parse(stored: String?): List<PulseSection> =
        stored.orEmpty().split(",").mapNotNull { name -> PulseSection.values().firstOrNull { it.name == name.trim() } }
}
