package com.example.widgetbonbast

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayDeque
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.ActivityTab
import unnamed.BaseActivity
import unnamed.FrequencyRange
import unnamed.PendingTask
import unnamed.PersianTransliterator
import unnamed.PulseChange
import unnamed.PulseDetail
import unnamed.RateStore
import unnamed.RatesAdapter

class MainActivity : BaseActivity() {
    lateinit var firstNavLayout: LinearLayout
    lateinit var secondNavLayout: LinearLayout
    lateinit var thirdNavLayout: LinearLayout
    var selectedSymbol: String? = null
    lateinit var firstNavIcon: ImageView
    lateinit var secondNavIcon: ImageView
    var lastPayload: String? = null
    lateinit var thirdNavIcon: ImageView
    lateinit var firstNavLabel: TextView
    lateinit var secondNavLabel: TextView
    lateinit var titleText: TextView
    lateinit var thirdNavLabel: TextView
    var searchQuery: String? = null
    lateinit var amountInputLayout: TextInputLayout
    lateinit var amountInput: TextInputEditText
    lateinit var contentLayout: LinearLayout
    lateinit var fromInputLayout: TextInputLayout
    lateinit var toInputLayout: TextInputLayout
    lateinit var statusText: TextView
    lateinit var resultInputLayout: TextInputLayout
    lateinit var headerView: View
    lateinit var updatedText: TextView
    var refreshJob: Job? = null
    lateinit var particlesView: FinanceParticlesView
    lateinit var currencyDropdown: MaterialAutoCompleteTextView
    lateinit var actionButton: MaterialButton
    lateinit var currencyInputLayout: TextInputLayout
    lateinit var storyCard: MaterialCardView
    lateinit var storyImage: ImageView
    lateinit var loadingView: View
    var pulseAnimator: ObjectAnimator? = null
    var rateStore: RateStore? = null
    lateinit var clockText: TextView
    var lastRefreshMs: Long = 0L

    /**
     * Volatile so that a write made on one thread is seen by later reads, such as the one in
     * maybeCheckStories.
     */
    @Volatile
    var storiesDisabled: Boolean = false
    var storyJob: Job? = null
    var isRefreshing: Boolean = false
    lateinit var ratesAdapter: RatesAdapter
    var countAnimator: ValueAnimator? = null
    lateinit var ratesList: RecyclerView
    var pendingScrollPosition: Int? = null
    var currentTab: String = "global"
    val clockTicker = Runnable { tickClock() }
    val appLanguage: String
    var selectedHorizonIndex: Int = 0
    val expandedKeys = LinkedHashSet<String>()

    companion object {
        @JvmStatic
        fun percentChangeWithFallback(item: JSONObject?, kind: String, history: List<Number>): Double? {
            val horizon = item?.optJSONObject("changes")?.optJSONObject(kind)
            if (horizon != null) return getChangePercent(kind, item)
            val declared = getChangePercent(kind, item)
            if (declared == null) {
                // Derive the change from the first and latest history points
                if (history.size >= 2) {
                    val first = history.first().toDouble()
                    val latest = history.last().toDouble()
                    if (first != 0.0) {
                        val pct = (latest - first) / first * 100.0
                        if (pct.isFinite()) return pct
                    }
                }
                return null
            }
            return declared
        }

        @JvmStatic
        fun setTextColorById(activity: MainActivity, viewId: Int, color: Int) {
            val view = activity.findViewById<TextView>(viewId)
            view?.setTextColor(color)
        }

        @JvmStatic
        fun getChangePercent(kind: String, item: JSONObject?): Double? {
            val horizon = item?.optJSONObject("changes")?.optJSONObject(kind)
            if (horizon != null) getFiniteDouble("pct", horizon)?.let { return it }
            val reported = item?.let {
                getFiniteDouble("changes_percentage", it) ?: getFiniteDouble("changesPercentage", it)
            }
            if (kind == "24h" && reported != null) return reported
            val current = getPrice(item)
            val previous = item?.let {
                getFiniteDouble("previous_close", it) ?: getFiniteDouble("previousClose", it)
            }
            // Price 105 against previous close 100 gives 5.0. A zero previous close gives null
            // rather than an infinite value.
            if (kind == "24h" && current != null && previous != null && previous != 0.0) {
                return (current - previous) / previous * 100.0
            }
            if (horizon?.optBoolean("insufficient_history", false) == true) return null
            return null
        }

        @JvmStatic
        fun historyOf(map: Map<Pair<String, String>, List<Number>>, key: String, horizon: String): List<Number> =
            map[key to horizon.lowercase(Locale.US)] ?: emptyList()

        @JvmStatic
        fun setPaddingVertical(view: View, top: Int, bottom: Int) {
            // Returning early skips setPaddingRelative when nothing changes. Start and end padding
            // are always kept.
            if (view.paddingTop == top && view.paddingBottom == bottom) {
                return
            }
            view.setPaddingRelative(view.paddingStart, top, view.paddingEnd, bottom)
        }

        @JvmStatic
        fun pricesOf(map: Map<Pair<String, String>, List<Number>>, key: String, horizon: String): List<Number> =
            map[key to horizon.lowercase(Locale.US)] ?: emptyList()

        @JvmStatic
        fun ratesOf(map: Map<Pair<String, String>, List<Number>>, key: String, horizon: String): List<Number> =
            map[key to horizon.lowercase(Locale.US)] ?: emptyList()

        @JvmStatic
        fun toPersianDigits(text: String): String {
            // Digits are only replaced when the default locale language is "fa". Each ASCII digit
            // maps to the extended Arabic-Indic digit of the same value.
            if (Locale.getDefault().language != "fa") {
                return text
            }
            val latinDigits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")
            val persianDigits = arrayOf(
                "\u06f0", "\u06f1", "\u06f2", "\u06f3", "\u06f4", "\u06f5", "\u06f6", "\u06f7", "\u06f8",
                "\u06f9",
            )
            var result = text
            for (i in 0 until 10) {
                result = result.replace(latinDigits[i], persianDigits[i], false)
            }
            return result
        }

        @JvmStatic
        fun seriesOf(map: Map<Pair<String, String>, List<Number>>, key: String, horizon: String): List<Number> =
            map[key to horizon.lowercase(Locale.US)] ?: emptyList()

        @JvmStatic
        fun hasStaleOpenItems(items: JSONObject, status: JSONObject): Boolean {
            for (key in items.keys().asSequence()) {
                val item = items.optJSONObject(key)
                // Stale items whose market is closed do not count, and the scan stops at the first
                // stale open item.
                if (isStale(item) && !isMarketClosed(item, status)) return true
            }
            return false
        }

        @JvmStatic
        fun enqueueForTab(
            iranIds: Set<Int>,
            tab: ActivityTab,
            iranQueue: ArrayDeque<PendingTask>,
            globalQueue: ArrayDeque<PendingTask>,
            id: Int,
            task: PendingTask,
        ) {
            val isIran = iranIds.contains(id)
            // A task is queued only when its id belongs to the given tab. Iran ids go to the Iran
            // queue and all others to the global queue; a mismatched task is dropped.
            if (tab == (if (isIran) ActivityTab.IRAN else ActivityTab.GLOBAL)) {
                (if (!isIran) globalQueue else iranQueue).addLast(task)
            }
        }

        @JvmStatic
        fun tehranClockText(): String {
            val calendar = GregorianCalendar(TimeZone.getTimeZone("Asia/Tehran"))
            calendar.time = Date()
            val (jalaliYear, jalaliMonth, jalaliDay) = toJalaliDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
            )
            // Locale.US keeps these digits ASCII whatever the device locale is.
            return String.format(
                Locale.US,
                "\ud83d\udd52 %04d/%02d/%02d | %04d-%02d-%02d | %02d:%02d Tehran",
                jalaliYear,
                jalaliMonth,
                jalaliDay,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
            )
        }

        @JvmStatic
        fun formatPrice(activity: MainActivity, value: Double?): String {
            if (value == null) {
                return "--"
            }
            return "" + activity.getNumberFormat().format(value)
        }

        @JvmStatic
        fun styleNavItem(
            activity: MainActivity,
            activeColor: Int,
            inactiveColor: Int,
            layout: LinearLayout,
            icon: ImageView,
            label: TextView,
            selected: Boolean,
        ) {
            layout.background = activity.createRippleBackground(22)
            val color = if (selected) activeColor else inactiveColor
            icon.imageTintList = ColorStateList.valueOf(color)
            label.setTextColor(color)
            // Unselected items are dimmed to 0.82 alpha as well as tinted.
            layout.alpha = if (selected) 1.0f else 0.82f
        }

        @JvmStatic
        fun formatChange(activity: MainActivity, value: Double?, unit: String): String {
            if (value == null) {
                return "\u2014"
            }
            // Only positive values get an explicit "+". Negatives get their minus from the number
            // format, and zero has no sign.
            val sign = if (value > 0.0) "+" else ""
            // Percentage points keep their " pp" suffix in every locale. Only "%" switches to the
            // Arabic percent sign under "fa".
            val suffix = if (unit == "pp") " pp" else if (Locale.getDefault().language == "fa") "\u066a" else "%"
            // The left-to-right mark keeps the sign and digits in order inside right-to-left text.
            return "\u200e" + sign + activity.getNumberFormat().format(value) + suffix
        }

        @JvmStatic
        fun formatTomanAmount(activity: MainActivity, rials: Double?): String {
            if (rials == null) {
                return "--"
            }
            // Toman is rials divided by ten. 25,000,000,000 rials is 2.5E9 toman, shown as 2.5
            // formatted plus "B"; 15,000,000 rials becomes 1.5 plus "M".
            val toman = rials / 10.0
            if (toman >= 1.0E9) {
                return activity.getNumberFormat().format(toman / 1.0E9) + "B"
            }
            if (toman >= 1.0E6) {
                return activity.getNumberFormat().format(toman / 1.0E6) + "M"
            }
            return activity.getNumberFormat().format(toman)
        }

        @JvmStatic
        fun pulseChangeFromHistory(items: JSONObject, key: String, history: List<Number>): PulseChange {
            // The change needs a first and a latest point, so fewer than two points give no value.
            if (history.size < 2) {
                return PulseChange(null)
            }
            val first = history.first().toDouble()
            val latest = history.last().toDouble()
            val unitKind = items.optJSONObject(key)?.optString("unit_kind", "")
            // Rates that are already percentages change by percentage points
            if ((unitKind ?: "") == "percent_rate") {
                val diff = latest - first
                return PulseChange(if (diff.isFinite()) diff else null, "pp")
            }
            if (first == 0.0) {
                return PulseChange(null)
            }
            val pct = (latest - first) / first * 100.0
            return PulseChange(if (pct.isFinite()) pct else null, "%")
        }

        @JvmStatic
        fun frequencyRange(key: String, item: JSONObject): FrequencyRange {
            val frequency = item.optJSONObject(key)?.optString("frequency", "")?.lowercase(Locale.US) ?: ""

            return when {
                // The checks are substring matches in this order, so "quarterly" and "monthly"
                // share a range. Anything unmatched, including a missing frequency, falls to the
                // 30d default.
                frequency.contains("quarter") -> FrequencyRange("3y", "5y", "5Y")
                frequency.contains("month") -> FrequencyRange("3y", "5y", "5Y")
                frequency.contains("week") -> FrequencyRange("365d", "3y", "3Y")
                else -> FrequencyRange("30d", "3y", "3Y")
            }
        }

        @JvmStatic
        fun maybeCheckStories(activity: MainActivity) {
            // This does nothing while stories are disabled or a check is still running, so at most
            // one fetch runs at a time.
            if (!activity.storiesDisabled) {
                val currentJob = activity.storyJob
                if (currentJob == null || !currentJob.isActive) {
                    val prefs = activity.getSharedPreferences("StoryPrefs", 0)
                    val lastCheckMs = prefs.getLong("story_last_check_ms_v2", 0L)
                    val elapsed = System.currentTimeMillis() - lastCheckMs
                    // A check within the last ten minutes only refreshes the current state
                    if (elapsed in 0L until 600000L) {
                        activity.refreshStoryState()
                        return
                    }
                    val job = activity.lifecycleScope.launch { activity.fetchStories(prefs) }
                    activity.storyJob = job
                    job.invokeOnCompletion {
                        // This clears the field only if no newer job has replaced it, so a
                        // finished old job never drops the handle to a running one.
                        if (activity.storyJob === job) activity.storyJob = null
                    }
                }
            }
        }

        @JvmStatic
        fun preferredChange(
            item: JSONObject,
            key: String,
            horizon: String,
        ): PulseChange {
            // The "24h" change is stored under the "previous" entry, so the name is mapped before
            // the lookup.
            val resolvedHorizon = if (horizon == "24h") "previous" else horizon
            val changes = item.optJSONObject(key)?.optJSONObject("changes")
                ?: return PulseChange(null)
            val change = changes.optJSONObject(resolvedHorizon) ?: return PulseChange(null)

            if (change.optBoolean("insufficient_history", false)) {
                return PulseChange(null)
            }

            val preferred = change.optJSONObject("preferred")
            // Without a finite preferred value, the plain "pct" is returned and always labelled
            // "%", whatever the preferred unit says.
            val value = getFiniteDouble("value", preferred) ?: return PulseChange(
                getFiniteDouble("pct", change),
                "%",
            )
            val unit = if (preferred?.optString("unit", "%") == "pp") "pp" else "%"

            return PulseChange(value, unit)
        }

        @JvmStatic
        fun trimTrailingZero(value: Double): String {
            var text = value.toString()
            // 5.0 becomes "5", while 5.25 is left unchanged.
            if (text.endsWith(".0")) {
                text = text.dropLast(2)
            }
            return text
        }

        @JvmStatic
        fun buildDetailRows(
            keys: Lazy<List<String>>,
            items: JSONObject,
            status: JSONObject,
            localized: Boolean,
            activity: MainActivity,
            history: Map<Pair<String, String>, List<Number>>,
            groups: List<String>,
            limit: Int,
        ): List<PulseDetail> {
            val selected = keys.value.mapNotNull { key ->
                val item = items.optJSONObject(key)
                if (item != null) {
                    val group = item.optString("group", "")
                    if (groups.any { group.contains(it) }) key to item else null
                } else {
                    null
                }
            }
            // Key order is kept, and the limit applies after the group filter. A negative limit
            // makes take throw, and an empty groups list selects nothing.
            return selected.take(limit).map { (key, item) ->
                val closed = isMarketClosed(item, status)
                val symbol = PersianTransliterator.transliterate(key, localized)
                val price = formatPrice(activity, getPrice(item))
                val change24h = percentChangeWithFallback(item, "24h", historyOf(history, key, "24h"))
                val change7d = percentChangeWithFallback(item, "7d", historyOf(history, key, "7d"))
                val change30d = percentChangeWithFallback(item, "30d", historyOf(history, key, "30d"))
                val history24h = historyOf(history, key, "24h")
                val history7d = historyOf(history, key, "7d")
                val history30d = historyOf(history, key, "30d")
                val change1h = percentChangeWithFallback(item, "1h", historyOf(history, key, "1h"))
                val history1h = historyOf(history, key, "1h")
                // Staleness is only reported for open markets, which matches the summary rows.
                val stale = isStale(item) && !closed
                PulseDetail(
                    symbol, price, change24h, change7d, change30d, history24h, history7d, history30d, null,
                    change1h, history1h, null, null, null, null, null, stale, closed, true,
                )
            }
        }

        @JvmStatic
        fun normalizeSymbol(raw: String): String =
            normalizeDigits(raw).uppercase(Locale.US).filter { it.isLetterOrDigit() }

        @JvmStatic
        fun buildSummaryRows(
            keys: Lazy<List<String>>,
            items: JSONObject,
            status: JSONObject,
            closedSymbols: LinkedHashSet<String>,
            staleSymbols: LinkedHashSet<String>,
            localized: Boolean,
            activity: MainActivity,
            history: Map<Pair<String, String>, List<Number>>,
            groups: List<String>,
            limit: Int,
        ): List<Triple<String, String, Double?>> {
            val selected = keys.value.mapNotNull { key ->
                val item = items.optJSONObject(key)
                if (item != null) {
                    val group = item.optString("group", "")
                    if (groups.any { group.contains(it) }) key to item else null
                } else {
                    null
                }
            }
            return selected.take(limit).map { (key, item) ->
                val symbol = PersianTransliterator.transliterate(key, localized)
                // A closed symbol is never also recorded as stale, so each symbol lands in at most
                // one of the two sets.
                if (isMarketClosed(item, status)) {
                    closedSymbols.add(symbol)
                } else if (isStale(item)) {
                    staleSymbols.add(symbol)
                }
                Triple(
                    symbol,
                    formatPrice(activity, getPrice(item)),
                    percentChangeWithFallback(item, "24h", historyOf(history, key, "24h")),
                )
            }
        }
    }
}
