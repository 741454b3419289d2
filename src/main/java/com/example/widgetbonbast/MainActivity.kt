package com.example.widgetbonbast

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.icu.util.ULocale
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone
import com.google.android.material.snackbar.Snackbar
import unnamed.ActivityTaskRunner
import unnamed.DelayedActivityTask
import unnamed.SearchTextWatcher
import unnamed.PulseDetail
import unnamed.PendingTask
import unnamed.CacheBundle
import unnamed.PulseRow
import unnamed.PulseSnapshot
import unnamed.MarketSource
import unnamed.QuoteSnapshot
import unnamed.RateTileAdapter
import unnamed.RowGroup
import unnamed.HomeScreen
import unnamed.PulseRegion
import unnamed.StoryRunnable
import unnamed.IndicatorRunnable
import unnamed.TickerItem
import unnamed.ValueHolder
import unnamed.fetchImageList
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import rateo.app.R
import unnamed.ActionHolder
import unnamed.ActivityCallback
import unnamed.Analytics
import unnamed.BackPressCallback
import unnamed.BankInfo
import unnamed.BaseActivity
import unnamed.BooleanHolder
import unnamed.CacheTrimLevel
import unnamed.CalendarDate
import unnamed.CalendarType
import unnamed.ChartState
import unnamed.Checks
import unnamed.ChromeInsetsListener
import unnamed.SnapshotUpdateReceiver
import unnamed.ClockTime
import unnamed.ClosedStates
import unnamed.ConversionRecord
import unnamed.ConverterType
import unnamed.CoroutineHelpers
import unnamed.CoroutineScopes
import unnamed.CurrencyFlags
import unnamed.DataSource
import unnamed.DateTextFormatter
import com.google.android.material.bottomsheet.BottomSheetDialog
import unnamed.DialogShowAction
import unnamed.FrameTaskRunnable
import unnamed.FrequencyRange
import unnamed.FxRates
import unnamed.GlowAnimatorEndListener
import unnamed.GridScrollListener
import unnamed.GridSpacingItemDecoration
import unnamed.HeaderRowBuilder
import unnamed.Initializer
import androidx.core.view.WindowInsetsControllerCompat
import unnamed.InsetsListener
import unnamed.LabelStyle
import unnamed.LanguageClickListener
import unnamed.LayoutChangeHandler
import unnamed.LoadState
import unnamed.LocaleHelper
import unnamed.MainActivityClickHandler
import unnamed.MainActivityProvider
import unnamed.MainGestureListener
import unnamed.MarketCatalog
import unnamed.MarketSymbol
import unnamed.MarketRowBuilder
import unnamed.MarketSnapshotUtils
import unnamed.TickerView
import unnamed.MenuClickListener
import unnamed.MultiModeFunction
import unnamed.NavigationDrawer
import unnamed.PanelController
import unnamed.ParsedPulseSource
import unnamed.BourseCatalog
import unnamed.PriceMode
import unnamed.PulseChange
import unnamed.PulseJobCompletionHandler
import unnamed.PulseLoadTask
import unnamed.PulseScrollListener
import unnamed.PulseSection
import unnamed.PulseSectionSelection
import unnamed.PulseSectionStore
import unnamed.PulseSymbolStore
import unnamed.PulseTabIndicatorSync
import unnamed.RefreshListener
import unnamed.RefreshSettleRunnable
import unnamed.RefreshWorker
import unnamed.ScopeTaskRunnable
import unnamed.ScreenController
import unnamed.ScrollViewTask
import unnamed.SectionKeyFormatter
import unnamed.ShebaAccount
import unnamed.ShowMoreRowBuilder
import unnamed.SpinnerItemClickListener
import unnamed.StateStore
import unnamed.StoryState
import unnamed.SuggestionAdapter
import unnamed.TabIndicatorTask
import androidx.core.widget.TextViewCompat
import unnamed.TickerState
import unnamed.Tile
import unnamed.TileCallbacks
import androidx.recyclerview.widget.DefaultItemAnimator
import unnamed.TileLayoutMode
import unnamed.TileTouchCallback
import unnamed.TileUtils
import unnamed.UiController
import unnamed.UiState
import unnamed.ViewActionRunnable
import unnamed.WidgetRefreshHelper

// The parts read these fields under other names.
private val PulseDetail.label get() = title
private val PulseChange.label get() = unit
private val ParsedPulseSource.signature get() = sourceKey
private val ParsedPulseSource.payload get() = latest
/**
 * Exposes the parsed chart map, keyed by (symbol, lower-case range) pairs such as ("BTCUSDT",
 * "24h"). The cast widens the Double lists that loadPulseSnapshot builds to the Number lists that
 * historyOf and its aliases read.
 */
private val ParsedPulseSource.history get() = chartSeries as Map<Pair<String, String>, List<Number>>?

class MainActivity : BaseActivity() {
    // Static helpers reached from the activity and from the callback classes. They keep no state
    // of their own and take the activity as an argument whenever they need colours, dp conversion,
    // strings or the shared number format.
    companion object {
        /** Read by the callback classes when they start, each under its own name; carries no state. */
        @JvmField
        val CLASS_INIT = 0
        /**
         * Like CLASS_INIT, each of these is a constant zero read under its own name.
         */
        @JvmField val staticInitMarker = 0
        @JvmField val globalState = 0
        @JvmField val companionToken = 0
        @JvmField val INITIAL_FLAG = 0

        /** The story viewer was opened: the ring follows the seen hash. */
        @JvmStatic
        fun handleStorySeen(activity: MainActivity) {
            activity.refreshStoryState()
        }

        // Recolours every TextView under root by its pulse role tag, or by its known label text.
        @JvmStatic
        fun applyTextColorRoles(
            onSurface: Int,
            onSurfaceMuted: Int,
            onSurfaceDeep: Int,
            activity: MainActivity,
            badgeBackground: Int,
            groupBadgeBackground: Int,
            groupBadgeStroke: Int,
            isDarkTheme: Boolean,
            neutralBackground: Int,
            root: View
        ) {
            // Walks the tree depth first: a TextView is recoloured first, then, if the view is
            // also a ViewGroup, each child is visited with the same colours. Role tags are set
            // when rows are built (headerCell uses pulse.role.tertiary), so a theme switch can
            // recolour rows without rebuilding them. The trimmed text is only used by the fallback
            // label matching.
            if (root is TextView) {
                val text = root.text?.toString()?.trim().orEmpty()
                when (root.tag) {
                    "pulse.role.primary" -> root.setTextColor(onSurface)
                    "pulse.role.secondary" -> root.setTextColor(onSurfaceMuted)
                    "pulse.role.tertiary" -> root.setTextColor(onSurfaceDeep)
                    "pulse.role.badge" -> {
                        // Badges fill and stroke with the same colour, so the 1dp stroke drawn by
                        // createStrokeBackground is invisible and only the 8dp rounded fill shows.
                        root.setTextColor(onSurfaceDeep)
                        root.background =
                            activity.createStrokeBackground(badgeBackground, badgeBackground, 8)
                    }

                    "pulse.role.group_badge" -> {
                        // Group badges are the only role with a distinct stroke colour; they are
                        // drawn at a 12dp radius.
                        root.setTextColor(onSurface)
                        root.background =
                            activity.createStrokeBackground(groupBadgeBackground, groupBadgeStroke, 12)
                    }

                    "pulse.role.change_neutral" -> {
                        // A neutral change reads in the deeper tone on dark backgrounds and in the
                        // muted tone on light ones, on a borderless 14dp pill.
                        root.setTextColor(if (isDarkTheme) onSurfaceDeep else onSurfaceMuted)
                        root.background =
                            activity.createStrokeBackground(neutralBackground, neutralBackground, 14)
                    }

                    "pulse.role.change" -> Unit
                    else -> {
                        // Untagged text falls back to fixed section and column labels in English
                        // and Persian. Substring matching means that a longer label containing one
                        // of these words is also caught.
                        when {
                            text.contains("US Macro") || text.contains("اقتصاد کلان") ||
                                text.contains("Global Market") || text.contains("بازارهای جهانی") -> {
                                root.setTextColor(onSurface)
                            }

                            text.contains("Stocks") ||
                                text.contains("سهام") ||
                                text.contains("Crypto") ||
                                text.contains("کریپتو") ||
                                text.contains("بازار بورس") ||
                                text.contains("طلا و سکه") ||
                                text.contains("ارزهای دیجیتال") -> {
                                root.setTextColor(onSurface)
                            }

                            // These two are exact matches, so only the whole label is muted.
                            text == "US Yields" || text == "US Economy" -> {
                                root.setTextColor(onSurfaceMuted)
                            }

                            // Column and series captions get the deepest tone; any other untagged
                            // text keeps its current colour.
                            text in listOf("US 2Y", "US 10Y", "US 30Y", "10Y - 2Y", "Fed Funds", "10Y Inflation", "GDP", "Unemployment", "PRICE", "24H") -> {
                                root.setTextColor(onSurfaceDeep)
                            }

                            else -> Unit
                        }
                    }
                }
            }

            // Children are handled after their parent, so each child's own tag decides its colour,
            // whatever the parent received.
            if (root is ViewGroup) {
                for (i in 0 until root.childCount) {
                    applyTextColorRoles(
                        onSurface = onSurface,
                        onSurfaceMuted = onSurfaceMuted,
                        onSurfaceDeep = onSurfaceDeep,
                        activity = activity,
                        badgeBackground = badgeBackground,
                        groupBadgeBackground = groupBadgeBackground,
                        groupBadgeStroke = groupBadgeStroke,
                        isDarkTheme = isDarkTheme,
                        neutralBackground = neutralBackground,
                        root = root.getChildAt(i)
                    )
                }
            }
        }

        /**
         * Returns the change for kind, falling back to the first and last history points only when
         * the quote has no changes.<kind> object at all. If that object exists, getChangePercent's
         * answer is returned even when it is null. Example with no changes object and no declared
         * value: history [50, 55] gives (55 - 50) / 50 * 100 = 10.0. A first point of 0, or fewer
         * than two points, gives null.
         */
        @JvmStatic
        fun percentChangeWithFallback(item: JSONObject?, kind: String, history: List<Number>): Double? {
            val horizon = item?.optJSONObject("changes")?.optJSONObject(kind)
            // An explicit horizon object wins outright, so history never replaces a value the
            // payload left out for that horizon.
            if (horizon != null) return getChangePercent(kind, item)
            val declared = getChangePercent(kind, item)
            // A declared value from the reported or previous-close fields (see getChangePercent)
            // is also preferred over history.
            if (declared == null) {
                // Derive the change from the first and latest history points
                if (history.size >= 2) {
                    val first = history.first().toDouble()
                    val latest = history.last().toDouble()
                    // A zero base would divide by zero, so such series give null instead of an
                    // infinite change.
                    if (first != 0.0) {
                        val pct = (latest - first) / first * 100.0
                        if (pct.isFinite()) return pct
                    }
                }
                return null
            }
            return declared
        }

        /**
         * Colours one TextView by id; an id that is not in the current layout is ignored.
         */
        @JvmStatic
        fun setTextColorById(activity: MainActivity, viewId: Int, color: Int) {
            val view = activity.findViewById<TextView>(viewId)
            view?.setTextColor(color)
        }

        /**
         * Looks up a percentage change in a fixed order. First comes changes.<kind>.pct when
         * finite. Then, for 24h only, the reported changes_percentage (snake case before camel
         * case). Then, again for 24h only, price against previous close: price 110 and
         * previous_close 100 give (110 - 100) / 100 * 100 = 10.0. Every other case, including 7d
         * or 30d without a pct value, yields null.
         */
        @JvmStatic
        fun getChangePercent(kind: String, item: JSONObject?): Double? {
            val horizon = item?.optJSONObject("changes")?.optJSONObject(kind)
            if (horizon != null) getFiniteDouble("pct", horizon)?.let { return it }
            val reported = item?.let {
                getFiniteDouble("changes_percentage", it) ?: getFiniteDouble("changesPercentage", it)
            }
            // The reported percentage is taken as a 24-hour figure, so other horizons never use
            // it.
            if (kind == "24h" && reported != null) return reported
            val current = getPrice(item)
            val previous = item?.let {
                getFiniteDouble("previous_close", it) ?: getFiniteDouble("previousClose", it)
            }
            // A zero previous close is skipped to avoid dividing by zero.
            if (kind == "24h" && current != null && previous != null && previous != 0.0) {
                return (current - previous) / previous * 100.0
            }
            if (horizon?.optBoolean("insufficient_history", false) == true) return null
            return null
        }

        /**
         * Lower-cases the horizon before the lookup because loadPulseSnapshot stores ranges
         * lower-cased, so "24H" and "24h" find the same series. An absent pair yields an empty
         * list, which callers treat as no history.
         */
        @JvmStatic
        fun historyOf(map: Map<Pair<String, String>, List<Number>>, key: String, horizon: String): List<Number> =
            map[key to horizon.lowercase(Locale.US)] ?: emptyList()
        /**
         * fxHistory, globalHistory, cryptoHistory and bourseHistory are the same lookup under
         * per-source names. changeFor is percentChangeWithFallback with its arguments reordered.
         */
        fun fxHistory(map: Map<Pair<String, String>, List<Number>>, key: String, horizon: String) = historyOf(map, key, horizon)
        fun globalHistory(map: Map<Pair<String, String>, List<Number>>, key: String, horizon: String) = historyOf(map, key, horizon)
        fun cryptoHistory(map: Map<Pair<String, String>, List<Number>>, key: String, horizon: String) = historyOf(map, key, horizon)
        fun bourseHistory(map: Map<Pair<String, String>, List<Number>>, key: String, horizon: String) = historyOf(map, key, horizon)
        fun changeFor(item: JSONObject?, kind: String, history: List<Number>) = percentChangeWithFallback(item, kind, history)

        /**
         * Changes only top and bottom padding and keeps the relative start and end padding. The
         * equality check skips setPaddingRelative, and the layout pass it requests, when nothing
         * would change.
         */
        @JvmStatic
        fun setPaddingVertical(view: View, top: Int, bottom: Int) {
            if (view.paddingTop == top && view.paddingBottom == bottom) {
                return
            }
            view.setPaddingRelative(view.paddingStart, top, view.paddingEnd, bottom)
        }

        /**
         * pricesOf, ratesOf and seriesOf repeat the historyOf lookup unchanged.
         */
        @JvmStatic
        fun pricesOf(map: Map<Pair<String, String>, List<Number>>, key: String, horizon: String): List<Number> =
            map[key to horizon.lowercase(Locale.US)] ?: emptyList()

        @JvmStatic
        fun ratesOf(map: Map<Pair<String, String>, List<Number>>, key: String, horizon: String): List<Number> =
            map[key to horizon.lowercase(Locale.US)] ?: emptyList()

        /**
         * Converts ASCII digits to the persianDigits entries only when the default locale's
         * language is fa; every other locale gets the text back untouched. Ten plain replace
         * passes run, one per digit, so separators, signs and letters are kept. Example in fa: in
         * "12:05" the four digits are swapped and the colon stays in place.
         */
        @JvmStatic
        fun toPersianDigits(text: String): String {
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

        /**
         * Reports true as soon as one item is stale while its market is open; a stale item whose
         * market counts as closed does not make the set stale. An empty items object, or one whose
         * values are not objects, yields false.
         */
        @JvmStatic
        fun hasStaleOpenItems(items: JSONObject, status: JSONObject?): Boolean {
            for (key in items.keys().asSequence()) {
                val item = items.optJSONObject(key)
                if (isStale(item) && !isMarketClosed(item, status)) return true
            }
            return false
        }
        /**
         * This two-argument isStale checks a whole items object, while the one-argument isStale
         * further down checks a single quote; the compiler picks between them by argument count.
         */
        fun isStale(items: JSONObject, status: JSONObject?) = hasStaleOpenItems(items, status)

        /**
         * Queues task only when the container id belongs to the active tab. Ids in iranIds belong
         * to IRAN and go to iranQueue; all others belong to GLOBAL and go to globalQueue. Example:
         * an Iran container id while tab is GLOBAL is dropped silently. populateRows has already
         * returned for containers of the other tab, so every task it passes here is queued.
         */
        @JvmStatic
        fun partitionByRegion(
            iranIds: Set<Int>,
            tab: PulseRegion,
            iranQueue: ArrayDeque<PendingTask>,
            globalQueue: ArrayDeque<PendingTask>,
            id: Int,
            task: PendingTask,
        ) {
            val isIran = iranIds.contains(id)
            if (tab == (if (isIran) PulseRegion.IRAN else PulseRegion.GLOBAL)) {
                (if (!isIran) globalQueue else iranQueue).addLast(task)
            }
        }

        /**
         * Builds the first line of the share text: the Jalali date, the Gregorian date and a
         * 24-hour time, all read from one calendar in the Asia/Tehran zone. Locale.US keeps ASCII
         * digits and zero padding whatever the device locale. Calendar.MONTH is zero-based, hence
         * the + 1 in both places.
         */
        @JvmStatic
        fun currentTehranDateText(): String {
            val calendar = GregorianCalendar(TimeZone.getTimeZone("Asia/Tehran"))
            calendar.time = Date()
            val (jalaliYear, jalaliMonth, jalaliDay) = toJalaliDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
            )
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

        /**
         * Null prices show as "--"; other values go through the activity's shared NumberFormat, so
         * grouping and fraction digits follow that one formatter.
         */
        @JvmStatic
        fun formatPrice(activity: MainActivity, value: Double?): String {
            if (value == null) {
                return "--"
            }
            return "" + activity.getNumberFormat().format(value)
        }

        /**
         * Styles one bottom-bar tab: the selected tab gets the active colour at full opacity, the
         * others the inactive colour at 0.82 alpha. A new ripple background is created on each
         * call, so it follows the current theme.
         */
        @JvmStatic
        fun applyCardState(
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
            layout.alpha = if (selected) 1.0f else 0.82f
        }

        /**
         * Renders a signed change. Null shows an em dash, positive values get an explicit plus
         * sign, negatives carry the formatter's minus sign and zero has no sign. Unit "pp" appends
         * " pp"; any other unit appends a percent sign, in its Arabic form when the locale
         * language is fa.
         */
        @JvmStatic
        fun formatChange(activity: MainActivity, value: Double?, unit: String): String {
            if (value == null) {
                return "\u2014"
            }
            val sign = if (value > 0.0) "+" else ""
            val suffix = if (unit == "pp") " pp" else if (Locale.getDefault().language == "fa") "\u066a" else "%"
            return "\u200e" + sign + activity.getNumberFormat().format(value) + suffix
        }
        fun formatPercentDelta(activity: MainActivity, value: Double?, unit: String) = formatChange(activity, value, unit)

        /**
         * Divides rials by 10 to get toman, then shortens large values. Example: 25,000,000,000
         * rials is 2.5e9 toman, formatted as 2.5 with a "B" suffix; 12,000,000 rials is 1.2e6
         * toman, shown as 1.2 with "M". Anything under a million toman is formatted in full, and
         * null shows "--".
         */
        @JvmStatic
        fun formatTomanAmount(activity: MainActivity, rials: Double?): String {
            if (rials == null) {
                return "--"
            }
            val toman = rials / 10.0
            if (toman >= 1.0E9) {
                return activity.getNumberFormat().format(toman / 1.0E9) + "B"
            }
            if (toman >= 1.0E6) {
                return activity.getNumberFormat().format(toman / 1.0E6) + "M"
            }
            return activity.getNumberFormat().format(toman)
        }

        /**
         * Computes the change across a whole history series, from the first point to the last.
         * Percent-rate series change by points: 4.25 to 4.5 gives 0.25 with unit "pp". Other
         * series change by percent: 200 to 150 gives -25.0 with "%". Fewer than two points, a zero
         * base or a non-finite result yields a null value.
         */
        @JvmStatic
        fun rangeChange(items: JSONObject, key: String, history: List<Number>): PulseChange {
            if (history.size < 2) {
                return PulseChange(null)
            }
            val first = history.first().toDouble()
            val latest = history.last().toDouble()
            // unit_kind is read from the item's own object; a missing item or field counts as an
            // ordinary series.
            val unitKind = items.optJSONObject(key)?.optString("unit_kind", "")
            // Rates that are already percentages change by percentage points
            if ((unitKind ?: "") == "percent_rate") {
                val diff = latest - first
                return PulseChange(if (diff.isFinite()) diff else null, "pp")
            }
            // Only the percent path divides, so a zero first point only matters here.
            if (first == 0.0) {
                return PulseChange(null)
            }
            val pct = (latest - first) / first * 100.0
            return PulseChange(if (pct.isFinite()) pct else null, "%")
        }

        /**
         * Picks the chart keys from the series' reporting frequency, matched as a substring after
         * lower-casing. Quarterly and monthly data use 3y for the short chart and 5y for the long
         * one, labelled 5Y. Weekly data uses 365d and 3y, labelled 3Y. Daily or unknown data uses
         * 30d and 3y, labelled 3Y, and a missing item or frequency field lands in this last case.
         */
        @JvmStatic
        fun resolveRange(key: String, item: JSONObject): FrequencyRange {
            val frequency = item.optJSONObject(key)?.optString("frequency", "")?.lowercase(Locale.US) ?: ""

            return when {
                frequency.contains("quarter") -> FrequencyRange("3y", "5y", "5Y")
                frequency.contains("month") -> FrequencyRange("3y", "5y", "5Y")
                frequency.contains("week") -> FrequencyRange("365d", "3y", "3Y")
                else -> FrequencyRange("30d", "3y", "3Y")
            }
        }

        /**
         * Refreshes the story ring and fetches the story list at most once per ten minutes.
         * Nothing happens when stories are disabled or a fetch is still running. The last-check
         * time lives in StoryPrefs; a negative elapsed time, as after the device clock moves back,
         * falls outside 0 until 600000 and forces a fetch.
         */
        @JvmStatic
        fun maybeCheckStories(activity: MainActivity) {
            if (!activity.storiesDisabled) {
                val currentJob = activity.storyJob
                if (currentJob == null || !currentJob.isActive) {
                    val prefs = activity.getSharedPreferences("StoryPrefs", Context.MODE_PRIVATE)
                    val lastCheckMs = prefs.getLong("story_last_check_ms_v2", 0L)
                    val elapsed = System.currentTimeMillis() - lastCheckMs
                    // A check within the last ten minutes only refreshes the current state
                    if (elapsed in 0L until 600000L) {
                        activity.refreshStoryState()
                        return
                    }
                    val job = activity.lifecycleScope.launch { activity.fetchStories(prefs) }
                    activity.storyJob = job
                    // The job clears storyJob on completion only if it is still the current one,
                    // so a newer fetch started meanwhile keeps its reference.
                    job.invokeOnCompletion {
                        if (activity.storyJob === job) activity.storyJob = null
                    }
                }
            }
        }

        /**
         * Reads a precomputed change for one horizon from changes.<horizon> of the item under key;
         * "24h" is stored under "previous". Missing changes, a missing horizon or
         * insufficient_history all give a null value with the default unit. A finite
         * preferred.value wins and carries preferred.unit ("pp" stays pp, anything else becomes
         * %). Without it, the horizon's pct is returned as a percent, possibly null.
         */
        @JvmStatic
        fun periodChange(
            item: JSONObject,
            key: String,
            horizon: String,
        ): PulseChange {
            val resolvedHorizon = if (horizon == "24h") "previous" else horizon
            val changes = item.optJSONObject(key)?.optJSONObject("changes")
                ?: return PulseChange(null)
            val change = changes.optJSONObject(resolvedHorizon) ?: return PulseChange(null)

            if (change.optBoolean("insufficient_history", false)) {
                return PulseChange(null)
            }

            val preferred = change.optJSONObject("preferred")
            val value = getFiniteDouble("value", preferred) ?: return PulseChange(
                getFiniteDouble("pct", change),
                "%",
            )
            val unit = if (preferred?.optString("unit", "%") == "pp") "pp" else "%"

            return PulseChange(value, unit)
        }

        /**
         * Drops a trailing ".0" from Double.toString output: 2.0 becomes "2" and 2.5 stays "2.5".
         * Used for fee percentages in the converter texts.
         */
        @JvmStatic
        fun trimTrailingZero(value: Double): String {
            var text = value.toString()
            if (text.endsWith(".0")) {
                text = text.dropLast(2)
            }
            return text
        }

        /**
         * Builds sheet details for the Iran rows. Keys are read from the lazy list in its order,
         * an item is kept when its group contains any of groups as a substring, and at most limit
         * items are built. This is the same selection buildIranRows applies to the same arguments,
         * so rows and details line up by symbol label. A stale flag is only raised for items whose
         * market is open.
         */
        @JvmStatic
        fun buildIranDetails(
            keys: Lazy<List<String>>,
            items: JSONObject,
            status: JSONObject,
            localized: Boolean,
            activity: MainActivity,
            history: Map<Pair<String, String>, List<Number>>,
            groups: List<String>,
            limit: Int,
        ): List<PulseDetail> {
            // keys.value evaluates the lazy list on first use; later calls that share the same
            // Lazy reuse the result.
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
                val closed = isMarketClosed(item, status)
                val symbol = BourseCatalog.transliterate(key, localized)
                val price = formatPrice(activity, getPrice(item))
                // Each horizon's change falls back to that horizon's own history series when the
                // quote has no changes object.
                val change24h = percentChangeWithFallback(item, "24h", historyOf(history, key, "24h"))
                val change7d = percentChangeWithFallback(item, "7d", historyOf(history, key, "7d"))
                val change30d = percentChangeWithFallback(item, "30d", historyOf(history, key, "30d"))
                val history24h = historyOf(history, key, "24h")
                val history7d = historyOf(history, key, "7d")
                val history30d = historyOf(history, key, "30d")
                val change1h = percentChangeWithFallback(item, "1h", historyOf(history, key, "1h"))
                val history1h = historyOf(history, key, "1h")
                val stale = isStale(item) && !closed
                PulseDetail(
                    symbol, price, change24h, change7d, change30d, history24h, history7d, history30d, null,
                    change1h, history1h, null, null, null, null, null, stale, closed, true, 0x3B900,
                )
            }
        }

        /**
         * Normalises an IBAN for checks and display: Persian and Arabic-Indic digits become ASCII,
         * letters are upper-cased, and spaces, dashes and any other non-alphanumeric characters
         * are removed. Example: "ir 12-34" becomes "IR1234".
         */
        @JvmStatic
        fun normalizeIban(raw: String): String =
            normalizeDigits(raw).uppercase(Locale.US).filter { it.isLetterOrDigit() }

        /**
         * Builds the three-column rows (symbol, formatted price, 24h change) for Iran groups and
         * records each symbol as closed or stale in the caller's sets. A closed market wins, so
         * its symbol never also goes into staleSymbols. Selection and limit follow
         * buildIranDetails.
         */
        @JvmStatic
        fun buildIranRows(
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
                val symbol = BourseCatalog.transliterate(key, localized)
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

        /**
         * Builds a sheet detail for a global or crypto symbol. When preferFx is set and fxData
         * holds a finite latest value under fxKey, the detail comes from that series, with
         * frequency-based ranges and labels. Otherwise it comes from the quote and its per-horizon
         * histories. A missing quote returns null only when FX is not preferred; with FX preferred
         * but absent, a detail is still built from the null quote, showing "--" and null changes.
         */
        @JvmStatic
        fun buildMarketRow(
            root: JSONObject,
            isFarsi: Boolean,
            fxData: JSONObject,
            globalStatus: JSONObject,
            cryptoStatus: JSONObject,
            globalQuotes: JSONObject,
            cryptoQuotes: JSONObject,
            fxHistoryMap: Map<Pair<String, String>, List<Number>>,
            activity: MainActivity,
            globalHistoryMap: Map<Pair<String, String>, List<Number>>,
            cryptoHistoryMap: Map<Pair<String, String>, List<Number>>,
            label: String,
            key: String,
            isGlobal: Boolean,
            preferFx: Boolean,
            fxKey: String,
        ): PulseDetail? {
            val quote = if (isGlobal) globalQuotes.optJSONObject(key) else cryptoQuotes.optJSONObject(key)
            if (quote == null && !preferFx) {
                return null
            }
            // Prefer the FX feed when it has a usable latest value for this symbol
            if (preferFx && optFiniteDouble("latest", fxData.optJSONObject(fxKey)) != null) {
                // This branch runs only when the series has a finite latest value; an empty fxKey
                // finds no object and falls through to the quote. The range picks the short and
                // long chart keys from the series frequency, while the year chart is always 365d
                // and its change comes from the "yearly" entry.
                val range = resolveRange(fxKey, fxData)
                val dayChange = periodChange(fxData, fxKey, "24h")
                val yearChange = periodChange(fxData, fxKey, "yearly")
                val shortHistory = fxHistory(fxHistoryMap, fxKey, range.shortKey)
                val yearHistory = fxHistory(fxHistoryMap, fxKey, "365d")
                val longHistory = fxHistory(fxHistoryMap, fxKey, range.longKey)
                // The long change is computed from the long history itself rather than read from
                // the payload.
                val longChange = rangeChange(fxData, fxKey, longHistory)
                return PulseDetail(
                    localizedLabel(label, isFarsi),
                    formatPrice(activity, optFiniteDouble("latest", fxData.optJSONObject(fxKey))),
                    dayChange.value,
                    yearChange.value,
                    longChange.value,
                    shortHistory,
                    yearHistory,
                    longHistory,
                    root.optString("source_as_of_utc", ""),
                    null,
                    null,
                    dayChange.label,
                    yearChange.label,
                    longChange.label,
                    if (isFarsi) "\u0642\u0628\u0644\u06cc" else "PREV",
                    range.label,
                    isStale(fxData.optJSONObject(fxKey)),
                    false,
                    false,
                    0x600,
                )
            }
            // Quote path: the price is the first finite price field, four histories (24h, 7d, 30d,
            // 1h) come from the global or crypto map, and the changes fall back to those
            // histories.
            val price = formatPrice(activity, priceOf(quote))
            val dayHistory = if (isGlobal) globalHistory(globalHistoryMap, key, "24h") else cryptoHistory(cryptoHistoryMap, key, "24h")
            val weekHistory = if (isGlobal) globalHistory(globalHistoryMap, key, "7d") else cryptoHistory(cryptoHistoryMap, key, "7d")
            val monthHistory = if (isGlobal) globalHistory(globalHistoryMap, key, "30d") else cryptoHistory(cryptoHistoryMap, key, "30d")
            val hourHistory = if (isGlobal) globalHistory(globalHistoryMap, key, "1h") else cryptoHistory(cryptoHistoryMap, key, "1h")
            val dayChange = changeFor(quote, "24h", dayHistory)
            val weekChange = changeFor(quote, "7d", weekHistory)
            val monthChange = changeFor(quote, "30d", monthHistory)
            val hourChange = changeFor(quote, "1h", hourHistory)
            // Closure is judged against the status object of the quote's own market.
            val closed = isMarketClosed(quote, if (isGlobal) globalStatus else cryptoStatus)
            return PulseDetail(
                localizedLabel(label, isFarsi),
                price,
                dayChange,
                weekChange,
                monthChange,
                dayHistory,
                weekHistory,
                monthHistory,
                "",
                hourChange,
                hourHistory,
                null,
                null,
                null,
                null,
                null,
                isStale(quote) && !closed,
                closed,
                false,
                0x3B800,
            )
        }

        /**
         * Decodes flags into buildMarketRow's switches: bit 0x2000 selects global quotes over
         * crypto, bit 0x4000 turns FX preference off and bit 0x8000 blanks fxKey. Example: 57344
         * (0xE000) sets all three, giving a global quote without FX. 8192 (0x2000) is global with
         * FX preferred and fxKey kept. 49152 (0xC000) is a crypto quote without FX.
         */
        @JvmStatic
        fun buildMarketDetail(
            root: JSONObject,
            isFarsi: Boolean,
            fxData: JSONObject,
            globalStatus: JSONObject,
            cryptoStatus: JSONObject,
            globalQuotes: JSONObject,
            cryptoQuotes: JSONObject,
            fxHistoryMap: Map<Pair<String, String>, List<Number>>,
            activity: MainActivity,
            globalHistoryMap: Map<Pair<String, String>, List<Number>>,
            cryptoHistoryMap: Map<Pair<String, String>, List<Number>>,
            label: String,
            key: String,
            fxKey: String,
            flags: Int,
        ): PulseDetail? {
            return buildMarketRow(
                root, isFarsi, fxData, globalStatus, cryptoStatus, globalQuotes, cryptoQuotes, fxHistoryMap, activity,
                globalHistoryMap, cryptoHistoryMap, label, key,
                (flags and 0x2000) != 0, (flags and 0x4000) == 0, if ((flags and 0x8000) != 0) "" else fxKey,
            )
        }

        @JvmStatic
        fun isValidIban(value: String): Boolean {
            val iban = normalizeIban(value)
            // ISO 13616 check: move the first four characters to the end and require mod 97 == 1
            return iban.startsWith("IR") && iban.length == 26 &&
                checksumMod97(toAlphanumericDigits(iban.substring(4) + iban.substring(0, 4))) == 1
        }

        /**
         * Builds one short ticker row and records, per display label, the change unit and whether
         * the label is closed or stale. Its flag bits differ from buildMarketDetail's: 0x4000
         * selects global quotes, 0x8000 turns FX preference off and 0x10000 blanks fxKey. Example:
         * 114688 (0x1C000) sets all three, 16384 (0x4000) is global with FX preferred, and 98304
         * (0x18000) is crypto without FX.
         */
        @JvmStatic
        fun buildTicker(
            changeLabels: LinkedHashMap<String, String?>,
            globalStatus: JSONObject,
            cryptoStatus: JSONObject,
            closedLabels: LinkedHashSet<String>,
            fxData: JSONObject,
            staleLabels: LinkedHashSet<String>,
            globalQuotes: JSONObject,
            cryptoQuotes: JSONObject,
            isFarsi: Boolean,
            activity: MainActivity,
            globalHistoryMap: Map<Pair<String, String>, List<Number>>,
            cryptoHistoryMap: Map<Pair<String, String>, List<Number>>,
            label: String,
            key: String,
            fxKey: String,
            flags: Int,
        ): TickerItem? {
            val isGlobal = (flags and 0x4000) != 0
            val preferFx = (0x8000 and flags) == 0
            val resolvedFxKey = if ((flags and 0x10000) != 0) "" else fxKey
            val quote = if (isGlobal) globalQuotes.optJSONObject(key) else cryptoQuotes.optJSONObject(key)
            if (quote == null && !preferFx) {
                return null
            }
            val displayLabel = localizedLabel(label, isFarsi)
            // FX is used only when preferred and when the series has a finite latest value; price
            // and change then both come from the series.
            val useFx = preferFx && optFiniteDouble("latest", fxData.optJSONObject(resolvedFxKey)) != null
            val price = formatPrice(
                activity,
                if (useFx) optFiniteDouble("latest", fxData.optJSONObject(resolvedFxKey)) else priceOf(quote),
            )
            val change = if (useFx) {
                periodChange(fxData, resolvedFxKey, "24h")
            } else {
                PulseChange(
                    changeFor(
                        quote,
                        "24h",
                        if (isGlobal) globalHistory(globalHistoryMap, key, "24h") else cryptoHistory(cryptoHistoryMap, key, "24h"),
                    ),
                )
            }
            // A later row with the same display label overwrites the earlier unit.
            changeLabels[displayLabel] = change.label
            // FX-backed rows are never marked closed. For quote rows a closed market takes
            // precedence, so a label lands in at most one of the two sets.
            if (!useFx && isMarketClosed(quote, if (!isGlobal) cryptoStatus else globalStatus)) {
                closedLabels.add(displayLabel)
            } else if (isStale(if (useFx) fxData.optJSONObject(resolvedFxKey) else quote)) {
                staleLabels.add(displayLabel)
            }
            return TickerItem(displayLabel, price, change.value)
        }

        /**
         * Decides whether a quote's market counts as closed, checking in this order. First, a
         * market_state listed in ClosedStates. Second, a stale or closed_or_delayed state for an
         * asset outside its trading hours in New York time. Third, a status object whose status is
         * "closed", ignoring case. A null quote with a null status gives false.
         */
        @JvmStatic
        fun isMarketClosed(quote: JSONObject?, status: JSONObject?): Boolean {
            val marketState = quote?.optString("market_state", "")?.lowercase(Locale.US) ?: ""
            val assetType = quote?.optString("asset_type", "")
            val now = System.currentTimeMillis()
            val state = marketState.trim().lowercase(Locale.US)
            // state is trimmed and lower-cased before the lookup, so " Closed " and "closed" match
            // the same entry.
            if (ClosedStates.values.contains(state)) {
                return true
            }
            // A stale or delayed quote counts as closed when it falls outside the asset's trading hours
            if (state == "stale" || state == "closed_or_delayed") {
                // Only these two states consult the clock; a live state is never turned into
                // closed by the time of day, and asset types not listed below fall through to the
                // status check.
                when ((assetType ?: "").trim().lowercase(Locale.US)) {
                    "commodity", "future", "continuous_future", "futures" -> {
                        // Futures pause from Friday 17:00 to Sunday 18:00 and daily 17:00-18:00 New York time
                        val calendar = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"), Locale.US)
                        calendar.timeInMillis = now
                        val day = calendar.get(Calendar.DAY_OF_WEEK)
                        val minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
                        // Minutes since midnight: 1020 is 17:00 and 1080 is 18:00. Example: a
                        // Wednesday at 17:30 is 1050, inside the daily break, so closed. Sunday at
                        // 17:59 is 1079, still closed. Friday from 17:00 and all of Saturday are
                        // closed.
                        val closed = when (day) {
                            Calendar.SUNDAY -> minutes < 1080
                            Calendar.FRIDAY -> minutes >= 1020
                            else -> day == Calendar.SATURDAY || minutes in 1020 until 1080
                        }
                        if (closed) {
                            return true
                        }
                    }
                    "etf", "index", "stock" -> {
                        // Equities count as trading on weekdays from 04:00 to 20:00 New York time
                        val calendar = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"), Locale.US)
                        calendar.timeInMillis = now
                        val day = calendar.get(Calendar.DAY_OF_WEEK)
                        // Weekends are closed all day for these asset types.
                        if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
                            return true
                        }
                        val minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
                        // 240 is 04:00 and 1200 is 20:00, so 03:59 (239) and 20:00 (1200) both
                        // fall outside the window.
                        if (minutes !in 240 until 1200) {
                            return true
                        }
                    }
                }
            }
            if (status?.optString("status", "")?.equals("closed", ignoreCase = true) == true) {
                return true
            }
            return false
        }

        /**
         * A quote is stale when its stale flag is true or its status is the string "stale". &&
         * binds tighter than ||, so the status test also runs when the flag is false. Null gives
         * false.
         */
        @JvmStatic
        fun isStale(quote: JSONObject?): Boolean {
            return quote != null && quote.optBoolean("stale", false) ||
                quote?.optString("status", "") == "stale"
        }
        fun isItemStale(quote: JSONObject?) = isStale(quote)

        /**
         * Builds a sheet detail for a macro series read from fxData under key. A missing or
         * non-finite latest value returns null, so listOfNotNull drops the series. Units K, M and
         * B are shown one step up after dividing by 1000: 220 with "K" shows 0.22 with "M", and
         * 700,000 with "M" shows 700 with "B". Any other unit is appended as is, so "%" gives
         * "4.33%" and "" gives the bare number. The update time falls back from source_as_of_utc
         * to updated_at.
         */
        @JvmStatic
        fun buildMacroDetail(
            activity: MainActivity,
            root: JSONObject,
            isFarsi: Boolean,
            fxData: JSONObject,
            fxHistoryMap: Map<Pair<String, String>, List<Number>>,
            label: String,
            key: String,
            unit: String,
        ): PulseDetail? {
            val value = optFiniteDouble("latest", fxData.optJSONObject(key)) ?: return null
            // Values given in K, M or B units are shown one unit higher
            val price = when (unit) {
                "M" -> activity.getNumberFormat().format(value / 1000.0) + "B"
                "K" -> activity.getNumberFormat().format(value / 1000.0) + "M"
                "B" -> activity.getNumberFormat().format(value / 1000.0) + "T"
                else -> activity.getNumberFormat().format(value) + unit
            }
            val range: FrequencyRange = resolveRange(key, fxData)
            val dayChange = periodChange(fxData, key, "24h")
            val yearChange = periodChange(fxData, key, "yearly")
            val shortHistory = fxHistory(fxHistoryMap, key, range.shortKey)
            val yearHistory = fxHistory(fxHistoryMap, key, "365d")
            val longHistory = fxHistory(fxHistoryMap, key, range.longKey)
            val longChange = rangeChange(fxData, key, longHistory)
            return PulseDetail(
                localizedLabel(label, isFarsi),
                price,
                dayChange.value,
                yearChange.value,
                longChange.value,
                shortHistory,
                yearHistory,
                longHistory,
                root.optString("source_as_of_utc", root.optString("updated_at", "")),
                null,
                emptyList<Double>(),
                dayChange.label,
                yearChange.label,
                longChange.label,
                if (isFarsi) "\u0642\u0628\u0644\u06cc" else "PREV",
                range.label,
                isStale(fxData.optJSONObject(key)),
                false,
                false,
                0,
            )
        }

        /**
         * Ticker counterpart of buildMacroDetail, with the same value check and unit scaling, plus
         * the 24h change read through periodChange. It records the change unit under the display
         * label and adds the label to staleLabels when the series is stale.
         */
        @JvmStatic
        fun buildFxTicker(
            activity: MainActivity,
            changeLabels: LinkedHashMap<String, String?>,
            fxData: JSONObject,
            staleLabels: LinkedHashSet<String>,
            isFarsi: Boolean,
            label: String,
            key: String,
            unit: String,
        ): TickerItem? {
            val value = optFiniteDouble("latest", fxData.optJSONObject(key)) ?: return null
            // Values given in K, M or B units are shown one unit higher
            val price = when (unit) {
                "M" -> activity.getNumberFormat().format(value / 1000.0) + "B"
                "K" -> activity.getNumberFormat().format(value / 1000.0) + "M"
                "B" -> activity.getNumberFormat().format(value / 1000.0) + "T"
                else -> activity.getNumberFormat().format(value) + unit
            }
            val displayLabel = localizedLabel(label, isFarsi)
            val dayChange = periodChange(fxData, key, "24h")
            changeLabels[displayLabel] = dayChange.label
            if (isStale(fxData.optJSONObject(key))) {
                staleLabels.add(displayLabel)
            }
            return TickerItem(displayLabel, price, dayChange.value)
        }

        /**
         * Reads a finite Double, or returns null. A null source, a missing key, an explicit JSON
         * null, a value org.json cannot convert (optDouble then returns the NaN fallback) and an
         * infinite value all give null. A numeric string such as "12.5" is converted by optDouble.
         */
        @JvmStatic
        fun optFiniteDouble(key: String, source: JSONObject?): Double? {
            if (source != null && !source.isNull(key)) {
                val value = source.optDouble(key, Double.NaN)
                if (value.isFinite()) {
                    return value
                }
            }
            return null
        }
        fun getFiniteDouble(key: String, source: JSONObject?) = optFiniteDouble(key, source)

        /**
         * Takes the first finite value among price, price_num and value, so quotes from different
         * feeds share one reader; null when none is usable.
         */
        @JvmStatic
        fun priceOf(quote: JSONObject?): Double? {
            return optFiniteDouble("price", quote)
                ?: optFiniteDouble("price_num", quote)
                ?: optFiniteDouble("value", quote)
        }
        fun getPrice(quote: JSONObject?) = priceOf(quote)

        /**
         * Turns an ISO timestamp with milliseconds and an offset into HH:mm in Tehran time,
         * followed by " Tehran", with Persian digits in the fa locale. A blank input or the
         * literal "null" shows an em dash. A timestamp the pattern rejects throws, and the catch
         * then shows its first 16 characters with T replaced by a space.
         */
        @JvmStatic
        fun formatTehranTime(timestamp: String): String {
            if (!timestamp.isBlank() && !timestamp.equals("null", ignoreCase = true)) {
                try {
                    // Locale.US keeps parsing independent of the device's digit shapes.
                    val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).parse(timestamp)
                    if (date != null) {
                        val format: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
                        format.timeZone = TimeZone.getTimeZone("Asia/Tehran")
                        return toPersianDigits(format.format(date)) + " Tehran"
                    }
                } catch (e: Exception) {
                    return timestamp.take(16).replace("T", " ")
                }
            }
            return "\u2014"
        }

        /**
         * Builds the Iran hero tiles. Candidates are the saved Iran symbols, then the catalog's
         * bourse defaults, then every IRT crypto symbol, with duplicates removed so that earlier
         * lists win. Bourse keys format prices with formatPrice and crypto keys with
         * formatTomanAmount; unresolvable keys, other sources and missing quotes are skipped.
         * Every candidate is built before the first four are kept, so the saved symbols fill the
         * slots first.
         */
        @JvmStatic
        fun buildPinnedRows(
            activity: MainActivity,
            bourseQuotes: JSONObject,
            bourseRoot: JSONObject,
            bourseHistoryMap: Map<Pair<String, String>, List<Number>>,
            cryptoQuotes: JSONObject,
            cryptoHistoryMap: Map<Pair<String, String>, List<Number>>,
        ): List<PulseDetail> {
            val keys = PulseSymbolStore.iranSymbols(activity) + MarketCatalog.bourseSymbolKeys
            val symbolKeys = MarketCatalog.irtCryptoSymbols.map { (it as MarketSymbol).id }
            val rows = ArrayList<PulseDetail>()
            for (key in (keys + symbolKeys).distinct()) {
                val symbol = MarketCatalog.resolveSymbol(key as String)
                var row: PulseDetail? = null
                if (symbol != null) {
                    val group = symbol.source
                    val id = symbol.symbol
                    // source decides which quote set and price format apply. Closure only applies
                    // to bourse items, which are checked against the bourse root status.
                    if (group == "bourse") {
                        val quote = bourseQuotes.optJSONObject(id)
                        if (quote != null) {
                            val label = symbol.label(activity)
                            val closed = isMarketClosed(quote, bourseRoot)
                            row = PulseDetail(
                                label,
                                formatPrice(activity, priceOf(quote)),
                                changeFor(quote, "24h", bourseHistory(bourseHistoryMap, id, "24h")),
                                changeFor(quote, "7d", bourseHistory(bourseHistoryMap, id, "7d")),
                                changeFor(quote, "30d", bourseHistory(bourseHistoryMap, id, "30d")),
                                bourseHistory(bourseHistoryMap, id, "24h"),
                                bourseHistory(bourseHistoryMap, id, "7d"),
                                bourseHistory(bourseHistoryMap, id, "30d"),
                                bourseRoot.optString("source_as_of_utc", bourseRoot.optString("updated_at_utc", "")),
                                changeFor(quote, "1h", bourseHistory(bourseHistoryMap, id, "1h")),
                                bourseHistory(bourseHistoryMap, id, "1h"),
                                null,
                                null,
                                null,
                                null,
                                null,
                                isStale(quote) && !closed,
                                closed,
                                true,
                                0x3B800,
                            )
                        }
                    } else if (group == "crypto") {
                        val quote = cryptoQuotes.optJSONObject(id)
                        if (quote != null) {
                            val hourHistory = cryptoHistory(cryptoHistoryMap, id, "1h")
                            val dayHistory = cryptoHistory(cryptoHistoryMap, id, "24h")
                            val weekHistory = cryptoHistory(cryptoHistoryMap, id, "7d")
                            val monthHistory = cryptoHistory(cryptoHistoryMap, id, "30d")
                            row = PulseDetail(
                                symbol.label(activity),
                                formatTomanAmount(activity, priceOf(quote)),
                                changeFor(quote, "24h", dayHistory),
                                changeFor(quote, "7d", weekHistory),
                                changeFor(quote, "30d", monthHistory),
                                dayHistory,
                                weekHistory,
                                monthHistory,
                                null,
                                changeFor(quote, "1h", hourHistory),
                                hourHistory,
                                null,
                                null,
                                null,
                                null,
                                null,
                                isItemStale(quote),
                                false,
                                false,
                                0x3B900,
                            )
                        }
                    }
                }
                if (row != null) {
                    rows.add(row)
                }
            }
            return rows.take(4)
        }

        /**
         * Normalises an IBAN and groups it in fours for display: a 26-character IBAN becomes six
         * groups of four and a last group of two.
         */
        @JvmStatic
        fun formatInGroupsOfFour(value: String): String {
            return normalizeIban(value).chunked(4).joinToString(" ")
        }

        /**
         * Rebuilds one pulse section container. It returns without touching anything when the
         * container belongs to the other tab. Otherwise it clears the container, returns if the
         * section is hidden, adds the column header unless rows are compact, and queues row work
         * instead of adding rows directly. For each non-empty group it queues a header marker, the
         * first initialRowCount rows and, when rows remain, a show-more row that holds the rest.
         * The queued functions run later, in order, from the queue partitionByRegion picks.
         */
        @JvmStatic
        fun populateRows(
            group: Set<Int>,
            period: PulseRegion,
            activity: MainActivity,
            builder: PulseSectionSelection,
            isRtl: Boolean,
            sectionShowRunnables: ArrayDeque<Function0<*>>,
            sectionNextRunnables: ArrayDeque<Function0<*>>,
            visibleContentKeys: LinkedHashSet<String>,
            visibleContentAlreadyAnnouncedKeys: LinkedHashSet<String>,
            deltaAnimationsPlayed: LinkedHashMap<String, String?>,
            revealStep: Int,
            sectionContainerId: Int,
            sections: List<RowGroup>,
            accentAnimators: LinkedHashMap<String, PulseDetail>,
            initialRowCount: Int,
        ) {
            // The container's tab is fixed by whether its id is in group, the set of Iran
            // container ids.
            val containerPeriod = if (group.contains(sectionContainerId)) PulseRegion.IRAN else PulseRegion.GLOBAL
            if (period != containerPeriod) return
            val container = activity.findViewById<LinearLayout>(sectionContainerId) ?: return
            // Cleared before the visibility check below, so a hidden section ends up empty rather
            // than showing old rows.
            container.removeAllViews()

            val sectionSpec = when (sectionContainerId) {
                R.id.containerPulseMacroRows -> PulseSection.MACRO
                R.id.containerPulseMarketRows -> PulseSection.MARKETS
                R.id.containerPulseStockRows -> PulseSection.STOCKS
                R.id.containerPulseCryptoRows -> PulseSection.CRYPTO
                R.id.containerPulseMarketRowsIran -> PulseSection.BOURSE
                R.id.containerPulseStockRowsIran -> PulseSection.GOLD_COIN
                R.id.containerPulseCryptoRowsIran -> PulseSection.IRAN_CRYPTO
                else -> null
            }
            // sectionSpec stays null for an unknown container id, and such containers are always
            // filled.
            if (sectionSpec != null && sectionSpec !in builder.visible) {
                return
            }

            val night = activity.isDarkTheme()
            val textPrimary = activity.getColor(if (night) R.color.text_primary_dark else R.color.text_primary_light)
            activity.getColor(if (night) R.color.text_secondary_dark else R.color.text_secondary_light)
            val textTertiary = activity.getColor(
                if (night) R.color.text_tertiary_dark else R.color.text_tertiary_light,
            )
            val stroke = activity.getColor(if (night) R.color.stroke_dark else R.color.stroke_light)

            val resources = activity.resources.configuration
            // Rows are compact below 380dp of screen width or at a font scale of 1.25 and above;
            // compact rows drop the header row.
            val wide = resources.screenWidthDp >= 380
            val largeText = resources.fontScale >= 1.25f
            val compactRows = !wide || largeText

            val headerRow = LinearLayout(activity)
            headerRow.orientation = LinearLayout.HORIZONTAL
            headerRow.layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            headerRow.gravity = Gravity.CENTER_VERTICAL
            headerRow.setPadding(0, 0, 0, activity.dpToPx(8))

            // Header cells carry the tertiary role tag, so applyTextColorRoles recolours them
            // after a theme switch.
            fun headerCell(text: String): TextView = TextView(activity).apply {
                this.text = text
                tag = "pulse.role.tertiary"
                setTextColor(textTertiary)
                textSize = 11.5f
                includeFontPadding = false
            }

            headerRow.addView(
                headerCell(activity.getString(R.string.header_symbol)).apply {
                    // The symbol column sits on the reading-start side, which is the right side in
                    // right-to-left layouts.
                    gravity = (if (isRtl) Gravity.RIGHT else Gravity.LEFT) or Gravity.CENTER_VERTICAL
                    textDirection = if (isRtl) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
                },
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f),
            )
            headerRow.addView(
                headerCell(activity.getString(R.string.header_price)).apply {
                    gravity = (if (isRtl) Gravity.LEFT else Gravity.RIGHT) or Gravity.CENTER_VERTICAL
                    // Prices are always laid out left to right, so digits and separators keep
                    // their order inside Persian text.
                    textDirection = View.TEXT_DIRECTION_LTR
                },
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    marginEnd = activity.dpToPx(16)
                },
            )
            headerRow.addView(
                headerCell(
                    if (sectionContainerId == R.id.containerPulseMacroRows) {
                        activity.getString(R.string.label_change)
                    } else {
                        activity.getString(R.string.header_24h)
                    },
                ).apply {
                    gravity = Gravity.CENTER
                },
                LinearLayout.LayoutParams(activity.dpToPx(78), LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    marginStart = activity.dpToPx(8)
                },
            )
            if (!compactRows) {
                container.addView(headerRow)
            }

            for (rowGroup in sections) {
                val label = rowGroup.first
                val rows = rowGroup.second
                // Empty groups are skipped entirely, header included.
                if (rows.isEmpty()) continue
                // An empty label, as used by the Iran gold and coin sections, means the group gets
                // no header marker.
                if (label.isNotEmpty()) {
                    val marker = HeaderRowBuilder(activity, container, label, textPrimary, isRtl, night, stroke)
                    partitionByRegion(group, period, sectionShowRunnables, sectionNextRunnables, sectionContainerId, marker)
                }

                // Example: 10 rows with initialRowCount 3 show 3 now and leave 7 for the show-more
                // row; negative counts are treated as 0.
                val collapsedViews = ArrayList<Any>()
                val itemsArray = ArrayDeque<Any>()
                // Only the first rows are shown at once; the rest wait behind a "show more" row.
                val visibleCount = minOf(rows.size.coerceAtLeast(0), initialRowCount.coerceAtLeast(0))
                // These holders are shared between every row builder of the group and its
                // show-more builder.
                val showAllLabel = BooleanHolder()
                val showHideLabel = BooleanHolder()
                val showAllButton = ActionHolder()
                for ((rowIndex, item) in rows.withIndex()) {
                    // Every row gets a builder, hidden ones included, and each builder shares
                    // collapsedViews and the holders with its group.
                    val views = MarketRowBuilder(
                        activity,
                        rowIndex,
                        label,
                        visibleCount,
                        showAllLabel,
                        collapsedViews,
                        item as PulseRow,
                        visibleContentKeys,
                        visibleContentAlreadyAnnouncedKeys,
                        sectionContainerId,
                        compactRows,
                        showAllButton,
                        container,
                        isRtl,
                        accentAnimators,
                        deltaAnimationsPlayed,
                    )
                    if (rowIndex < visibleCount) {
                        partitionByRegion(group, period, sectionShowRunnables, sectionNextRunnables, sectionContainerId, views)
                    } else {
                        itemsArray.addLast(views)
                    }
                }
                // No hidden rows means no show-more row.
                if (itemsArray.isEmpty()) continue

                partitionByRegion(
                    group,
                    period,
                    sectionShowRunnables,
                    sectionNextRunnables,
                    sectionContainerId,
                    ShowMoreRowBuilder(
                        activity,
                        showAllButton,
                        container,
                        textTertiary,
                        showHideLabel,
                        showAllLabel,
                        collapsedViews,
                        itemsArray,
                        revealStep,
                    ),
                )
            }
        }

        /**
         * Inserts a row just before the show-more anchor, so rows revealed later appear above it.
         * When the anchor is not set or is no longer a child (indexOfChild returns -1), the row is
         * appended. Null layout parameters keep the view's own.
         */
        @JvmStatic
        fun addViewBeforeAnchor(
            showAllButton: ActionHolder,
            ratesLayout: LinearLayout,
            rowView: View,
            layoutParams: LinearLayout.LayoutParams?,
        ) {
            val anchorIndex = (showAllButton.anchor as TextView?)?.let { anchor -> ratesLayout.indexOfChild(anchor).takeIf { it >= 0 } }
            when {
                layoutParams == null -> if (anchorIndex == null) {
                    ratesLayout.addView(rowView)
                } else {
                    ratesLayout.addView(rowView, anchorIndex)
                }
                anchorIndex == null -> ratesLayout.addView(rowView, layoutParams)
                else -> ratesLayout.addView(rowView, anchorIndex, layoutParams)
            }
        }

        /**
         * Opens the bottom sheet for one pulse item. It shows the title and default-range badge, a
         * large price, the trend for the default range, one row per horizon (1h, 24h, 7d, 30d) and
         * the update line. The sheet is wrapped in a NestedScrollView, capped at 720dp wide on
         * screens at least 720dp wide, and each call creates a new dialog.
         */
        @JvmStatic
        fun showDetailSheet(
            h: PulseDetail,
            activity: MainActivity,
        ) {
            val updatedText = h.updatedRaw
            val pct1h = h.pct1hUnit
            val pct24h = h.pct24hUnit
            val pct7d = h.pct7dUnit
            val pct30d = h.pct30dUnit
            // Histories are cast to Double lists for smoothing; the series come from
            // loadPulseSnapshot as Double values.
            val v1h = h.values1h as List<Double>
            val v24h = h.values24h as List<Double>
            val v7d = h.values7d as List<Double>
            val v30d = h.values30d as List<Double>
            val title = h.title

            val night = activity.isDarkTheme()
            val bg = activity.getColor(if (night) R.color.card_bg_dark else R.color.surface_light_2)
            val textPrimary = activity.getColor(if (night) R.color.text_primary_dark else R.color.text_primary_light)
            val textSecondary = activity.getColor(if (night) R.color.text_secondary_dark else R.color.text_secondary_light)
            val stroke = activity.getColor(if (night) R.color.stroke_dark else R.color.stroke_light)

            val dialog = BottomSheetDialog(activity)
            // Titles containing Arabic-script characters are laid out right to left.
            val persian = title.any { it.code in 0x0600..0x06FF }
            val resources = activity.resources.configuration
            val wide = resources.screenWidthDp >= 380
            val largeText = resources.fontScale >= 1.25f
            val compactRows = !wide || largeText
            val landscape = resources.orientation == Configuration.ORIENTATION_LANDSCAPE
            val sheet = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                val pad = activity.dpToPx(if (compactRows) 14 else 20)
                // Bottom padding is smaller in landscape, where vertical space is short.
                setPadding(pad, activity.dpToPx(14), pad, activity.dpToPx(if (landscape) 16 else 22))
                background = activity.createStrokeBackground(bg, stroke, 28)
                layoutDirection = if (persian) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
                gravity = if (persian) Gravity.END else Gravity.START
            }

            val grabber = View(activity).apply {
                // The grabber is a 44 by 5dp translucent white pill in both themes.
                background = activity.createStrokeBackground(0x33FFFFFF, 0x00FFFFFF, 10)
            }
            sheet.addView(
                grabber,
                LinearLayout.LayoutParams(activity.dpToPx(44), activity.dpToPx(5)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    bottomMargin = activity.dpToPx(16)
                },
            )

            val persianLocale = Locale.getDefault().language == "fa"
            // Persian horizon labels are used only when both the locale and the title are Persian;
            // a label supplied by the item always wins.
            val label24h = h.label24h ?: if (persianLocale && persian) "۲۴ ساعته" else "24H"
            val label1h = if (persianLocale && persian) "۱ ساعته" else "1H"
            val label7d = h.label7d ?: if (persianLocale && persian) "۷ روزه" else "7D"
            val label30d = h.label30d ?: if (persianLocale && persian) "۳۰ روزه" else "30D"
            val defaultRange = activity.getDefaultChartRange()
            // values and pct follow the user's default chart range, which getDefaultChartRange
            // limits to the four known keys.
            val values = when (defaultRange) {
                "7d" -> v7d
                "30d" -> v30d
                "1h" -> v1h
                else -> v24h
            }
            val pct = when (defaultRange) {
                "7d" -> h.pct7d
                "30d" -> h.pct30d
                "1h" -> h.pct1h
                else -> h.pct24h
            }

            val topRow = LinearLayout(activity).apply {
                orientation = if (compactRows) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
                gravity = if (compactRows) Gravity.START else Gravity.CENTER_VERTICAL
            }

            val nameView = TextView(activity).apply {
                text = title
                setTextColor(textPrimary)
                textSize = 22f
                typeface = Typeface.DEFAULT_BOLD
                includeFontPadding = false
                textDirection = if (persian) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
                gravity = if (persian) Gravity.RIGHT else Gravity.LEFT
                textAlignment = if (persian) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
            }
            topRow.addView(
                nameView,
                if (compactRows) {
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    )
                } else {
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                },
            )

            // The badge reads like "24H +1.23%", using the same range as the trend below it.
            val defaultRangeLabel = if (defaultRange == "30d") label30d else if (defaultRange == "7d") label7d else if (defaultRange == "1h") label1h else label24h
            val defaultPctText = formatPercentDelta(activity, pct, if (defaultRange == "30d") pct30d else if (defaultRange == "7d") pct7d else if (defaultRange == "1h") pct1h else pct24h)
            val defaultBadge = TextView(activity).apply {
                text = "$defaultRangeLabel $defaultPctText"
                setTextColor(
                    when {
                        pct == null -> textSecondary
                        // Green for gains, red for losses, and the secondary text colour for null
                        // or zero.
                        pct > 0 -> 0xFF22C55E.toInt()
                        pct < 0 -> 0xFFE85D6A.toInt()
                        else -> textSecondary
                    },
                )
                textSize = 12f
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                includeFontPadding = false
                setPadding(activity.dpToPx(10), activity.dpToPx(6), activity.dpToPx(10), activity.dpToPx(6))
                background = activity.createStrokeBackground(
                    when {
                        // Fill and stroke share one translucent tint of the same hue, so the badge
                        // has no visible border.
                        pct == null -> 0x10FFFFFF
                        pct > 0 -> 0x1822C55E
                        pct < 0 -> 0x18E85D6A
                        else -> 0x10FFFFFF
                    },
                    when {
                        pct == null -> 0x10FFFFFF
                        pct > 0 -> 0x1822C55E
                        pct < 0 -> 0x18E85D6A
                        else -> 0x10FFFFFF
                    },
                    14,
                )
            }
            topRow.addView(
                defaultBadge,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    if (compactRows) {
                        topMargin = activity.dpToPx(10)
                        gravity = if (persian) Gravity.END else Gravity.START
                    }
                },
            )

            sheet.addView(topRow)

            val bigPrice = TextView(activity).apply {
                text = h.price
                setTextColor(textPrimary)
                textSize = 34f
                typeface = Typeface.DEFAULT_BOLD
                includeFontPadding = false
                setSingleLine(true)
                gravity = if (persian) Gravity.RIGHT else Gravity.LEFT
                textAlignment = if (persian) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
                ellipsize = TextUtils.TruncateAt.END
            }
            // The price shrinks from 34sp down to 20sp in 1sp steps to stay on one line before it
            // is ellipsized.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(bigPrice, 20, 34, 1, TypedValue.COMPLEX_UNIT_SP)
            sheet.addView(
                bigPrice,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    topMargin = activity.dpToPx(14)
                },
            )

            val miniTrend = MiniTrendView(activity).apply {
                // The series is shifted to start at zero, so the trend shows movement relative to
                // the first point; fewer than two points gives an empty chart.
                val series = if (values.size >= 2) {
                    val first = values.first()
                    values.map { it - first }
                } else {
                    emptyList()
                }
                // Downsampled to at most 42 points and smoothed over 3 points on each side.
                setData(smoothSeries(series, 42, 3), pct)
            }

            sheet.addView(
                miniTrend,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    activity.dpToPx(if (landscape) 60 else 76),
                ).apply {
                    topMargin = activity.dpToPx(if (landscape) 12 else 18)
                    bottomMargin = activity.dpToPx(if (landscape) 12 else 18)
                },
            )

            // The sheet's compact flag goes in as buildRow's isPro weight switch, and landscape as
            // its compact padding switch. The first argument is the 1h label, so the 1h row is
            // skipped for items without 1h support. The last argument is the unit passed to the
            // change formatter.
            buildRow(label1h, h, activity, compactRows, sheet, landscape, textSecondary, persian, label1h, h.pct1h, v1h, pct1h)
            buildRow(label1h, h, activity, compactRows, sheet, landscape, textSecondary, persian, label24h, h.pct24h, v24h, pct24h)
            buildRow(label1h, h, activity, compactRows, sheet, landscape, textSecondary, persian, label7d, h.pct7d, v7d, pct7d)
            buildRow(label1h, h, activity, compactRows, sheet, landscape, textSecondary, persian, label30d, h.pct30d, v30d, pct30d)

            // Without an item timestamp, the sheet copies the pulse header's update text, or a
            // placeholder when that view is absent.
            val updated = if (updatedText.isBlank()) {
                (activity.findViewById<View>(R.id.tvPulseUpdated) as? TextView)?.text?.toString() ?: activity.getString(R.string.label_updated_placeholder)
            } else {
                activity.getString(R.string.label_updated, formatTehranTime(updatedText))
            }
            // A closed market is reported in preference to staleness.
            val updatedUi = when {
                h.closed -> "$updated • ${activity.getString(R.string.label_closed)}"
                h.stale -> "$updated • ${activity.getString(R.string.label_stale)}"
                else -> updated
            }
            sheet.addView(
                TextView(activity).apply {
                    text = updatedUi
                    setTextColor(textSecondary)
                    textSize = 12f
                    includeFontPadding = false
                    gravity = if (persian) Gravity.RIGHT else Gravity.LEFT
                    textAlignment = if (persian) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
                    textDirection = if (persian) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
                },
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    topMargin = activity.dpToPx(12)
                },
            )

            val scroll = NestedScrollView(activity).apply {
                isFillViewport = false
                clipToPadding = false
                overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
                // Wide screens get a fixed 720dp sheet centred horizontally; narrower ones use the
                // full width.
                addView(
                    sheet,
                    FrameLayout.LayoutParams(
                        if (resources.screenWidthDp >= 720) activity.dpToPx(720) else LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    ).apply { gravity = Gravity.CENTER_HORIZONTAL },
                )
                ViewCompat.setOnApplyWindowInsetsListener(this, InsetsListener(9))
            }
            dialog.setContentView(scroll)
            dialog.setOnShowListener(DialogShowAction(dialog, scroll, 3))
            dialog.show()
        }

        /**
         * Turns letters into numbers for the mod-97 check: digits are kept, A to Z become 10 to
         * 35, and anything else is dropped. Example: "IR00" becomes "182700".
         */
        @JvmStatic
        fun toAlphanumericDigits(iban: String): String {
            val sb = StringBuilder()
            val ibanUpper = iban.uppercase(Locale.US)
            for (ch in ibanUpper) {
                if (ch.isDigit()) sb.append(ch)
                else if (ch in 'A'..'Z') {
                    val v = ch - 'A' + 10
                    sb.append(v)
                }
            }
            return sb.toString()
        }

        /**
         * Calls [refresh]: bit 1 of [mask] turns the first flag off, bit 2 makes the
         * second flag depend on whether the SOON section is shown.
         */
        @JvmStatic
        fun refreshWithDefaults(mask: Int, activity: MainActivity) {
            // Example: mask 0 refreshes with force and pulse; mask 1 without force but with pulse;
            // mask 2 with force and with pulse only while the SOON section is shown; mask 3
            // without force and with pulse only on SOON.
            activity.refreshData((mask and 1) == 0, (mask and 2) == 0 || activity.currentSection == HomeScreen.SOON)
        }
        fun refreshStatus(mask: Int, activity: MainActivity) = refreshWithDefaults(mask, activity)

        /**
         * Computes a decimal digit string modulo 97 one digit at a time, as (r * 10 + digit) % 97,
         * so strings longer than any integer type are handled. Example: "12345" steps through 1,
         * 12, 26, 70, 26 and returns 26. Non-digit characters are skipped.
         */
        @JvmStatic
        fun checksumMod97(n: String): Int {
            var r = 0
            for (ch in n) {
                if (!ch.isDigit()) continue
                val v = ch - '0'
                r = (r * 10 + v) % 97
            }
            return r
        }

        /**
         * Maps the two listed digit ranges to ASCII and passes every other character unchanged, so
         * the length never changes.
         */
        @JvmStatic
        fun normalizeDigits(input: String): String {
            val sb = StringBuilder(input.length)
            for (ch in input) {
                val out = when (ch) {
                    in '\u06F0'..'\u06F9' -> '0' + (ch - '\u06F0')          // Persian
                    in '\u0660'..'\u0669' -> '0' + (ch - '\u0660')          // Arabic
                    else -> ch
                }
                sb.append(out)
            }
            return sb.toString()
        }

        @JvmStatic
        fun fmt(code: String): String {
            // The toman gets the Iranian flag; other codes get their prefix from CurrencyFlags.
            return if (code == "TMN") "🇮🇷  TMN"
            else "${CurrencyFlags.flagFor(code, "currency")}  $code"
        }

        /**
         * Converts a Gregorian date to a Jalali (Persian Solar Hijri) date.
         *
         * @param gy Gregorian year
         * @param gm Gregorian month (1-12)
         * @param gd Gregorian day (1-31)
         * @return Triple containing the Jalali year, month (1-12), and day (1-31).
         */
        @JvmStatic
        fun toJalaliDate(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> {
            // gdm holds the number of days before each Gregorian month in a common year; a gm
            // outside 1..12 indexes outside it and throws.
            val gdm = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
            // Leap days are counted through the following year once the date is past February, so
            // the current year's leap day is included.
            val gy2 = if (gm > 2) gy + 1 else gy

            // days counts from a fixed origin. 12053 days make one 33-year cycle and 1461 days one
            // four-year block, and the divisions turn whole cycles and blocks into Jalali years.
            var days = 355666 + (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400) + gd + gdm[gm - 1]
            var jy = -1595 + (33 * (days / 12053))
            days %= 12053
            jy += (4 * (days / 1461))
            days %= 1461
            // The first year of a block is 366 days long, hence days - 1 before dividing the rest
            // into 365-day years.
            if (days > 365) {
                jy += ((days - 1) / 365)
                days = (days - 1) % 365
            }
            // The first six Jalali months have 31 days (186 in all) and the rest have 30. Example:
            // days = 200 is past 186, so the month is 7 + 14 / 30 = 7 and the day is 1 + 14 % 30 =
            // 15.
            val jm = if (days < 186) 1 + (days / 31) else 7 + ((days - 186) / 30)
            val jd = 1 + if (days < 186) (days % 31) else ((days - 186) % 30)

            return Triple(jy, jm, jd)
        }

        /**
         * Translates English labels to Persian labels if the flag is true.
         */
        @JvmStatic
        fun sectionTitle(label: String, translate: Boolean): String {
            if (!translate) return label
            // Keys are exact, case-sensitive English labels. Any other label is returned
            // unchanged, so a new series shows in English until it is added here.
            return when (label) {
                // Commodities
                "Brent Oil" -> "نفت برنت"
                "WTI Oil" -> "نفت WTI"
                "Natural Gas" -> "گاز طبیعی"
                "Silver" -> "نقره"
                "Gram" -> "گرام"
                "Copper" -> "مس"
                "Coffee" -> "قهوه"
                "Sugar" -> "شکر"
                "Wheat" -> "گندم"
                "Corn" -> "ذرت"
                "Agriculture" -> "محصولات کشاورزی"
                "Commodities" -> "کالاها"

                // Indexes
                "S&P 500" -> "اس اند پی 500"
                "Nasdaq" -> "نزدک (Nasdaq)"
                "Dow Jones" -> "داو جونز (Dow Jones)"
                "Russell 2000" -> "راسل 2000"
                "VIX" -> "شاخص ترس (VIX)"
                "Indexes" -> "شاخص\u200cها"

                // Rates & Yields
                "Fed Funds Rate" -> "نرخ بهره فدرال"
                "10Y-2Y Spread" -> "اسپرد بازدهی 10Y-2Y"
                "SOFR" -> "نرخ SOFR"
                "High Yield OAS" -> "اسپرد اوراق پرریسک"
                "Rates & Yields" -> "نرخ بهره و اوراق"

                // Macro / Labor
                "Inflation & Labor" -> "تورم و اشتغال"
                "CPI Inflation" -> "تورم CPI"
                "Core PCE" -> "تورم هسته PCE"
                "Unemployment" -> "نرخ بیکاری"
                "Jobless Claims" -> "مدعیان بیکاری"
                "Economic Growth" -> "رشد اقتصادی"
                "Real GDP" -> "رشد اقتصادی (GDP)"
                "Industrial Prod" -> "تولیدات صنعتی"
                "Retail Sales" -> "خرده\u200cفروشی"

                // Crypto
                "Bitcoin" -> "بیت\u200cکوین"
                "Ethereum" -> "اتریوم"
                "Solana" -> "سولانا"
                "Ripple" -> "ریپل"
                "BNB" -> "بایننس\u200cکوین"
                "TRON" -> "ترون"
                "Cardano" -> "کاردانو"
                "Dogecoin" -> "دوج\u200cکوین"
                "Litecoin" -> "لایت\u200cکوین"
                "Top Caps" -> "ارزهای برتر"
                "Altcoins" -> "آلت\u200cکوین\u200cها"

                // US Stocks
                "Apple" -> "اپل"
                "Microsoft" -> "مایکروسافت"
                "Nvidia" -> "انویدیا"
                "Alphabet" -> "گوگل (Alphabet)"
                "Meta" -> "متا (Meta)"
                "Amazon" -> "آمازون"
                "Tesla" -> "تسلا"
                "Netflix" -> "نتفلیکس"
                "JPMorgan" -> "جی\u200cپی مورگان"
                "AMD" -> "ای\u200cام\u200cدی (AMD)"
                "Big Tech" -> "غول\u200cهای تکنولوژی"

                // Other
                "Other" -> "سایر سهام"

                else -> label
            }
        }
        /**
         * Alias used by the row and detail builders.
         */
        fun localizedLabel(label: String, translate: Boolean) = sectionTitle(label, translate)

        /**
         * Adds one row to [container]: the label, a sparkline of [trend] and the formatted change.
         */
        @JvmStatic
        fun buildRow(
            trend1hLabel: String,
            detail: PulseDetail,
            context: MainActivity,
            isPro: Boolean,
            container: LinearLayout,
            compactRows: Boolean,
            textColor: Int,
            isRtl: Boolean,
            label: String,
            changePercent: Double?,
            trend: List<Double>,
            currencyCode: String
        ) {
            // The row for the 1h label is left out entirely for items without 1h support.
            if (label == trend1hLabel && !detail.supports1h) return
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, context.dpToPx(if (compactRows) 5 else 8), 0, context.dpToPx(if (compactRows) 5 else 8))
            }

            val labelView = TextView(context).apply {
                text = label
                setTextColor(textColor)
                textSize = 13f
                includeFontPadding = false
                maxLines = 1
                gravity = (if (isRtl) Gravity.RIGHT else Gravity.LEFT) or Gravity.CENTER_VERTICAL
                textAlignment = if (isRtl) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
                ellipsize = TextUtils.TruncateAt.END
            }
            // isPro widens the label (0.85 against 0.75) and narrows the spark (1.25 against 1.7)
            // and its margins.
            row.addView(labelView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, if (isPro) 0.85f else 0.75f))

            val spark = MiniTrendView(context).apply {
                // With fewer than two points the spark is INVISIBLE rather than GONE, so the
                // percent column keeps its position.
                if (trend.size >= 2) {
                    val firstValue = trend.first()
                    val adjusted = trend.map { it - firstValue }
                    // The series is shifted to start at zero, then sampled to at most 25 points
                    // and smoothed over 2 points on each side.
                    val smoothed = smoothSeries(adjusted, 25, 2)
                    setData(smoothed, changePercent)
                } else {
                    visibility = View.INVISIBLE
                }
            }
            val sparkParams = LinearLayout.LayoutParams(0, context.dpToPx(26), if (isPro) 1.25f else 1.7f).apply {
                marginStart = context.dpToPx(if (isPro) 6 else 12)
                marginEnd = context.dpToPx(if (isPro) 6 else 12)
            }
            row.addView(spark, sparkParams)

            // A zero change without any trend data is shown as unknown.
            val shownPercent = if (changePercent != null && changePercent == 0.0 && trend.isEmpty()) null else changePercent
            val percentView = TextView(context).apply {
                text = formatPercentDelta(context, shownPercent, currencyCode)
                // Green above zero, red below, and the row's text colour for null or zero.
                val color = if (shownPercent == null) textColor else when {
                    shownPercent > 0 -> 0xFF22C55E.toInt()
                    shownPercent < 0 -> 0xFFE85D6A.toInt()
                    else -> textColor
                }
                setTextColor(color)
                textSize = 14f
                setTypeface(Typeface.DEFAULT_BOLD)
                gravity = (if (isRtl) Gravity.LEFT else Gravity.RIGHT) or Gravity.CENTER_VERTICAL
                textAlignment = if (isRtl) View.TEXT_ALIGNMENT_VIEW_START else View.TEXT_ALIGNMENT_VIEW_END
                includeFontPadding = false
                setSingleLine(true)
            }
            row.addView(percentView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f))

            container.addView(row)
        }

        /**
         * Downsamples, then smooths. When raw has more than maxPoints values, maxPoints indices
         * are picked evenly: 100 values into 42 points uses a step of 99 / 41, about 2.41, so
         * point 41 lands on index 99. Each point is then replaced by the average of the points
         * within window places on either side, fewer at the ends; with a window of 3 an inner
         * point averages 7 values.
         */
        @JvmStatic
        fun smoothSeries(raw: List<Double>, maxPoints: Int, window: Int): List<Double> {
            if (raw.size < 2) return raw
            val sampled = if (raw.size <= maxPoints) {
                raw
            } else {
                val step = (raw.size - 1).toDouble() / (maxPoints - 1)
                (0 until maxPoints).map { i ->
                    val idx = (i * step).toInt().coerceIn(0, raw.size - 1)
                    raw[idx]
                }
            }
            // A series no longer than the window is returned without smoothing.
            if (sampled.size <= window) return sampled
            val smoothed = MutableList(sampled.size) { i ->
                val start = (i - window).coerceAtLeast(0)
                val end = (i + window).coerceAtMost(sampled.size - 1)
                sampled.subList(start, end + 1).average()
            }
            return smoothed
        }

        /**
         * Parses one source's latest JSON and chart JSON into a ParsedPulseSource, reusing
         * previous when nothing changed. The sourceKey fingerprint is "0" followed by the length
         * and hashCode of each payload, so equal strings always give an equal key. Malformed or
         * blank JSON becomes an empty object rather than an error. Cancellation is checked between
         * steps and every 128 chart points.
         */
        @JvmStatic
        suspend fun loadPulseSnapshot(
            scope: PulseRegion,
            source: MarketSource,
            rateJson: String,
            chartJson: String,
            previous: ParsedPulseSource?,
        ): ParsedPulseSource? {
            // Cheap fingerprint of both payloads, used to skip reparsing unchanged input
            val sourceKey = buildString {
                append("0")
                listOf(rateJson, chartJson).forEach { part ->
                    append('|')
                    append(part.length)
                    append(':')
                    append(part.hashCode())
                }
            }
            val allowedSources = when (scope) {
                PulseRegion.GLOBAL -> setOf(MarketSource.FMP, MarketSource.CRYPTO, MarketSource.MACRO)
                PulseRegion.IRAN -> setOf(MarketSource.BOURSE, MarketSource.CRYPTO)
            }
            // previous is returned as is in two cases: the source does not belong to this scope,
            // or its inputs are unchanged since the last parse. It may be null.
            if (source !in allowedSources || previous?.sourceKey == sourceKey) return previous
            coroutineContext.ensureActive()
            val root = try {
                if (rateJson.isBlank()) JSONObject() else JSONObject(rateJson)
            } catch (e: Exception) {
                JSONObject()
            }
            coroutineContext.ensureActive()
            val chartRoot = try {
                if (chartJson.isBlank()) JSONObject() else JSONObject(chartJson)
            } catch (e: Exception) {
                JSONObject()
            }
            // Charts live under "data", or under "charts" in the other payload shape.
            val data = chartRoot.optJSONObject("data") ?: chartRoot.optJSONObject("charts") ?: JSONObject()
            // Ranges outside this set are not kept.
            val requiredRanges = setOf("1h", "24h", "7d", "30d", "365d", "3y", "5y")
            val charts = HashMap<Pair<String, String>, List<Double>>()
            data.keys().asSequence().forEach { symbol ->
                coroutineContext.ensureActive()
                val ranges = data.optJSONObject(symbol) ?: return@forEach
                ranges.keys().asSequence().forEach { rawRange ->
                    val range = rawRange.lowercase(Locale.US)
                    // Ranges are stored lower-cased, so a second key differing only in case
                    // overwrites the first.
                    if (range !in requiredRanges) return@forEach
                    val array = ranges.optJSONArray(rawRange) ?: return@forEach
                    val values = ArrayList<Double>(array.length())
                    // The cancellation check inside runs where index and 0x7f is zero, at indices
                    // 0, 128, 256 and so on.
                    for (index in 0 until array.length()) {
                        // Check for cancellation every 128 points
                        if ((index and 0x7f) == 0) coroutineContext.ensureActive()
                        val point = array.optJSONArray(index)
                        // A point is either an array whose second element is the value, such as
                        // [timestamp, value], or an object with a value field. Anything else
                        // becomes NaN and is skipped.
                        val value = when {
                            point != null && point.length() >= 2 -> point.optDouble(1, Double.NaN)
                            else -> array.optJSONObject(index)?.optDouble("value", Double.NaN) ?: Double.NaN
                        }
                        if (value.isFinite()) values.add(value)
                    }
                    charts[symbol to range] = values
                }
            }
            coroutineContext.ensureActive()
            return ParsedPulseSource(sourceKey, root, charts)
        }

        /**
         * A change is significant at an absolute value of 0.01 or more: -0.005 is not, -0.01 is,
         * and null never is.
         */
        @JvmStatic
        fun isSignificantChange(change: Double?): Boolean = change != null && abs(change) >= 0.01

        // Puts the first item of each pulse group in front, in group order, followed by the remaining items
        @JvmStatic
        fun collectPulseItems(items: List<Tile>): ArrayList<Tile> {
            val selected = arrayListOf<Tile>()
            addFirstMatching(items, selected, MultiModeFunction(6))
            addFirstMatching(items, selected, MultiModeFunction(9))
            addFirstMatching(items, selected, MultiModeFunction(10))
            addFirstMatching(items, selected, MultiModeFunction(11))
            addFirstMatching(items, selected, MultiModeFunction(12))
            addFirstMatching(items, selected, MultiModeFunction(13))
            addFirstMatching(items, selected, MultiModeFunction(14))
            addFirstMatching(items, selected, MultiModeFunction(15))
            addFirstMatching(items, selected, MultiModeFunction(16))
            addFirstMatching(items, selected, MultiModeFunction(17))
            addFirstMatching(items, selected, MultiModeFunction(7))
            addFirstMatching(items, selected, MultiModeFunction(8))
            // Tiles picked by no predicate follow in their original order; ids already picked are
            // filtered out so no tile appears twice.
            val consumedIds = selected.map { it.id }.toSet()
            return ArrayList(selected + items.filter { it.id !in consumedIds })
        }

        /**
         * Adds the first item for which predicate returns exactly true. Null or any non-Boolean
         * result counts as no match, and an id already in selected is not added again.
         */
        @JvmStatic
        fun addFirstMatching(
            items: List<Tile>,
            selected: ArrayList<Tile>,
            predicate: (Tile) -> Any?,
        ) {
            val item = items.firstOrNull { predicate(it) == true } ?: return
            if (selected.none { it.id == item.id }) selected.add(item)
        }

        /**
         * Applies the pulse palette. It clears the section backgrounds to transparent, colours all
         * nine card surfaces and strokes, the title, update line, refresh button, segment row and
         * tab chips, and the hero labels of both tabs. With styleRows set, it then recolours the
         * current scope's hero card, other cards and row containers, using role tags for cards and
         * applyTextColors for containers; the other scope's rows wait for their next render.
         */
        @JvmStatic
        fun styleGlobalPulseCards(
            activity: MainActivity,
            backgroundColor: Int,
            cardColor: Int,
            surfaceColor: Int,
            segmentColor: Int,
            strokeColor: Int,
            primaryText: Int,
            secondaryText: Int,
            tertiaryText: Int,
            selectedChipText: Int,
            styleRows: Boolean = true,
        ) {
            val scope = activity.currentScope()
            activity.findViewById<View>(R.id.containerSoon)?.setBackgroundColor(Color.TRANSPARENT)
            activity.findViewById<View>(R.id.scrollMarketPulse)?.setBackgroundColor(Color.TRANSPARENT)
            activity.findViewById<View>(R.id.marketPulseRoot)?.setBackgroundColor(Color.TRANSPARENT)
            listOf(
                R.id.cardPulseHero,
                R.id.cardPulseMacro,
                R.id.cardPulseGlobal,
                R.id.cardPulseStocks,
                R.id.cardPulseCrypto,
                R.id.cardPulseHeroIran,
                R.id.cardPulseGlobalIran,
                R.id.cardPulseStocksIran,
                R.id.cardPulseCryptoIran,
            ).forEach { id ->
                activity.findViewById<MaterialCardView>(id)?.let { card ->
                    card.setCardBackgroundColor(cardColor)
                    card.setStrokeColor(strokeColor)
                }
            }
            setTextColorById(activity, R.id.tvPulseTitle, primaryText)
            setTextColorById(activity, R.id.tvPulseUpdated, secondaryText)
            // Stored so the refresh button returns to this colour in its idle and loading states.
            activity.defaultTextColor = primaryText
            activity.applyStatusColor(activity.findViewById(R.id.btnPulseRefresh))
            activity.findViewById<View>(R.id.btnPulseRefresh)?.background =
                activity.createStrokeBackground(surfaceColor, strokeColor, 18)
            activity.findViewById<View>(R.id.pulseMarketTypeRow)?.background =
                activity.createStrokeBackground(segmentColor, strokeColor, 22)
            val isGlobal = activity.activeTab == PulseRegion.GLOBAL
            // Chip backgrounds are cleared before the indicator and the new ripples are set.
            activity.findViewById<TextView>(R.id.chipPulseGlobal)?.background = null
            activity.findViewById<TextView>(R.id.chipPulseIran)?.background = null
            val isDark = activity.isDarkTheme()
            val accentColor = activity.getColor(R.color.accent_blue)
            // Dark themes tint the indicator with translucent white, light themes with the accent
            // at alpha 30 of 255.
            val indicatorColor = if (isDark) 0x26FFFFFF else ColorUtils.setAlphaComponent(accentColor, 30)
            activity.findViewById<View>(R.id.pulseTabIndicator)?.background =
                activity.createStrokeBackground(indicatorColor, 0, 18)
            activity.findViewById<TextView>(R.id.chipPulseGlobal)?.apply {
                setTextColor(if (isGlobal) selectedChipText else secondaryText)
                background = activity.createRippleBackground(18)
            }
            activity.findViewById<TextView>(R.id.chipPulseIran)?.apply {
                setTextColor(if (!isGlobal) selectedChipText else secondaryText)
                background = activity.createRippleBackground(18)
            }
            listOf(
                R.id.tvPulseUs10yLabel, R.id.tvPulseDowLabel,
                R.id.tvPulseBrentLabel, R.id.tvPulseBtcLabel,
            ).forEach { id -> setTextColorById(activity, id, secondaryText) }
            listOf(
                R.id.tvPulseUs10y, R.id.tvPulseDow,
                R.id.tvPulseBrent, R.id.tvPulseBtc,
            ).forEach { id -> setTextColorById(activity, id, primaryText) }
            listOf(
                R.id.tvPulseUs10yLabelIran, R.id.tvPulseDowLabelIran,
                R.id.tvPulseBrentLabelIran, R.id.tvPulseBtcLabelIran,
            ).forEach { id -> setTextColorById(activity, id, secondaryText) }
            listOf(
                R.id.tvPulseUs10yIran, R.id.tvPulseDowIran,
                R.id.tvPulseBrentIran, R.id.tvPulseBtcIran,
            ).forEach { id -> setTextColorById(activity, id, primaryText) }
            if (!styleRows) return
            // Luminance below 0.5 picks the dark row tints, whatever theme is saved.
            val darkBackground = ColorUtils.calculateLuminance(backgroundColor) < 0.5
            val rowSurface = if (darkBackground) 0x1AFFFFFF else 0x0E000000
            val rowStroke = if (darkBackground) 0x1AFFFFFF else 0x12000000
            when (scope) {
                PulseRegion.IRAN -> {
                    activity.findViewById<View>(R.id.cardPulseHeroIran)?.let { hero ->
                        applyTextColorRoles(
                            primaryText,
                            secondaryText,
                            tertiaryText,
                            activity,
                            rowSurface,
                            surfaceColor,
                            strokeColor,
                            darkBackground,
                            rowStroke,
                            hero
                        )
                        // Hero cards also get their 1dp dividers tinted with the stroke colour.
                        tintMatchingViews(activity, strokeColor, hero)
                    }
                    listOf(
                        R.id.cardPulseGlobalIran,
                        R.id.cardPulseStocksIran,
                        R.id.cardPulseCryptoIran,
                    ).forEach { id ->
                        val card = activity.findViewById<View>(id) ?: return@forEach
                        applyTextColorRoles(
                            primaryText,
                            secondaryText,
                            tertiaryText,
                            activity,
                            rowSurface,
                            surfaceColor,
                            strokeColor,
                            darkBackground,
                            rowStroke,
                            card
                        )
                    }
                    // Row containers are coloured per direct child: column headings take the
                    // tertiary colour, badges take the primary colour on surfaceColor, first cells
                    // the secondary colour and second cells the primary colour.
                    listOf(
                        R.id.containerPulseMarketRowsIran,
                        R.id.containerPulseStockRowsIran,
                        R.id.containerPulseCryptoRowsIran,
                    ).forEach { id ->
                        activity.applyTextColors(
                            tertiaryText, primaryText, surfaceColor,
                            strokeColor, secondaryText, id
                        )
                    }
                }

                PulseRegion.GLOBAL -> {
                    activity.findViewById<View>(R.id.cardPulseHero)?.let { hero ->
                        applyTextColorRoles(
                            primaryText,
                            secondaryText,
                            tertiaryText,
                            activity,
                            rowSurface,
                            surfaceColor,
                            strokeColor,
                            darkBackground,
                            rowStroke,
                            hero
                        )
                        tintMatchingViews(activity, strokeColor, hero)
                    }
                    activity.findViewById<View>(R.id.cardPulseMacro)?.let { macro ->
                        applyTextColorRoles(
                            primaryText,
                            secondaryText,
                            tertiaryText,
                            activity,
                            rowSurface,
                            surfaceColor,
                            strokeColor,
                            darkBackground,
                            rowStroke,
                            macro
                        )
                        // Only the macro card gets its 72dp rows restyled.
                        applyRowBackgrounds(activity, surfaceColor, strokeColor, macro)
                    }
                    listOf(
                        R.id.cardPulseGlobal,
                        R.id.cardPulseStocks,
                        R.id.cardPulseCrypto,
                    ).forEach { id ->
                        val card = activity.findViewById<View>(id) ?: return@forEach
                        applyTextColorRoles(
                            primaryText,
                            secondaryText,
                            tertiaryText,
                            activity,
                            rowSurface,
                            surfaceColor,
                            strokeColor,
                            darkBackground,
                            rowStroke,
                            card
                        )
                    }
                    listOf(
                        R.id.containerPulseMacroRows,
                        R.id.containerPulseMarketRows,
                        R.id.containerPulseStockRows,
                        R.id.containerPulseCryptoRows,
                    ).forEach { id ->
                        activity.applyTextColors(
                            tertiaryText, primaryText, surfaceColor,
                            strokeColor, secondaryText, id
                        )
                    }
                }
            }
        }

        /**
         * Keeps only currency, gold, coin and crypto tiles, in their original order.
         */
        @JvmStatic
        fun filterLocalMarketItems(items: List<Tile>): ArrayList<Tile> {
            val result = arrayListOf<Tile>()
            for (item in items) {
                if (setOf("currency", "gold", "coin", "crypto").contains(item.group)) {
                    result.add(item)
                }
            }
            return result
        }

        // Applies a finished scope switch only if no newer refresh has started since
        @JvmStatic
        fun finishScopeSwitch(
            generation: Int,
            activity: MainActivity,
            scope: PulseRegion,
            renderedKey: String,
            wasDark: Boolean,
        ) {
            // pulseRevision moves on with every new render, so a frame task from an older render
            // that finishes late leaves the state alone.
            if (generation == activity.pulseRevision) {
                activity.pendingRunnable = null
                activity.pendingScopeKey = ""
                activity.activeRequest = null
                // Recording the payload lets the next refreshPulse with the same payload keep the
                // rows already shown.
                activity.lastRenderedByRegion[scope] = renderedKey
                // If the theme changed while rows were still being built, they are recoloured once
                // at the end.
                if (activity.isDarkTheme() != wasDark) {
                    activity.applyThemeColors2()
                }
                activity.postPulseScroll()
            }
        }

        // Colors 1dp divider views in the tree with the given color
        @JvmStatic
        fun tintMatchingViews(activity: MainActivity, color: Int, view: View) {
            // A leaf view that is neither text nor a group, with a layout width or height of
            // exactly dpToPx(1) pixels, counts as a divider and is painted.
            val layoutParams = view.layoutParams
            if (layoutParams != null &&
                (layoutParams.width == activity.dpToPx(1) || layoutParams.height == activity.dpToPx(1)) &&
                view !is TextView && view !is ViewGroup
            ) {
                view.setBackgroundColor(color)
            }
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    tintMatchingViews(activity, color, view.getChildAt(index))
                }
            }
        }

        // Restyles 72dp rows that already have a background
        @JvmStatic
        fun applyRowBackgrounds(activity: MainActivity, fillColor: Int, strokeColor: Int, view: View) {
            // Only LinearLayouts that already have a background and an explicit 72dp layout height
            // get the new rounded background. WRAP_CONTENT and MATCH_PARENT heights are negative
            // constants, so they never match.
            if (view is LinearLayout && view.background != null) {
                val height = view.layoutParams?.height
                val rowHeight = activity.dpToPx(72)
                if (height != null && height == rowHeight) {
                    view.background = activity.createStrokeBackground(fillColor, strokeColor, 18)
                }
            }
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    applyRowBackgrounds(activity, fillColor, strokeColor, view.getChildAt(index))
                }
            }
        }
    }

    // Either "global" or "iran". currentScope maps only "iran" to IRAN, so any other value counts
    // as global.
    @JvmField
    var pulseTab: String = "global"
    var isLoading = false
    var errorMessage: String? = null
    var darkMode: Boolean = false
    val activityCallback = ActivityCallback(2, this)

    // Header & Navigation
    var titleView: TextView? = null
    var subtitleView: TextView? = null

    // Split screen (Header & Bottom)
    var rootLayout: LinearLayout? = null
    var bottomBar: LinearLayout? = null
    var headerCard: MaterialCardView? = null
    var statusText: TextView? = null
    var containerPulse: LinearLayout? = null
    var searchCard: MaterialCardView? = null
    var searchInput: EditText? = null
    var emptyText: TextView? = null
    var headerContainer: View? = null
    var isMarketDrawerOpen = false
    val updateTask = ActivityTaskRunner(3, this)
    val clockTask = ActivityTaskRunner(4, this)
    var clockView: TextView? = null
    var changeView: TextView? = null
    var themeIcon: ImageView? = null
    var rateItems = ArrayList<Any>()
    var lastUpdateTime: Long = 0L
    var rateStore: Job? = null
    var chartLoader: Job? = null
    var pulseAdapter: RateTileAdapter? = null
    var orientation = 0
    var isFirstLoad = false
    var isPaused = false
    var primarySource: MarketSource? = null
    var secondarySource: MarketSource? = null
    var swipeRefresh: SwipeRefreshLayout? = null

    // RecyclerView
    var recyclerView: RecyclerView? = null
    var scrollView: ScrollView? = null

    // Navigation UI
    var navBar: LinearLayout? = null
    var navHome: LinearLayout? = null
    var navConverter: LinearLayout? = null
    var navSheba: LinearLayout? = null
    var navHomeIcon: ImageView? = null
    var navConverterIcon: ImageView? = null
    var navShebaIcon: ImageView? = null
    var navHomeLabel: TextView? = null
    var navConverterLabel: TextView? = null
    var navShebaLabel: TextView? = null

    var amountLayout: TextInputLayout? = null
    var amountInput: TextInputEditText? = null
    var fromCurrencyLayout: TextInputLayout? = null
    var toCurrencyLayout: TextInputLayout? = null
    var unitLayout: TextInputLayout? = null
    var resultText: TextView? = null
    var fromCurrencyInput: MaterialAutoCompleteTextView? = null
    var toCurrencyInput: MaterialAutoCompleteTextView? = null
    var unitInput: MaterialAutoCompleteTextView? = null
    var convertButton: MaterialButton? = null
    var swapButton: MaterialButton? = null
    var bankLayout: TextInputLayout? = null
    var shebaAccountLayout: TextInputLayout? = null
    var shebaIbanLayout: TextInputLayout? = null
    var bankCard: MaterialCardView? = null
    var bankIcon: ImageView? = null
    var bankInput: MaterialAutoCompleteTextView? = null

    // متغیرهای نگهدارنده حالت بانک انتخاب شده
    var bankAutoFilled = false
    // The bank used by the Sheba converter. It is set from the dropdown, defaulted in
    // setupShebaBankDropdown, and replaced when a parsed IBAN's bank code matches a known bank.
    @JvmField
    var selectedBank: BankInfo? = null
    var bankQuery: String = ""
    var shebaResultText: TextView? = null
    var shebaErrorText: TextView? = null
    var conversionRepository: ItemTouchHelper? = null
    var gridDecoration: GridSpacingItemDecoration? = null
    var rates: List<Any> = emptyList()
    var selectedUnitIndex = 0
    var lastAmount: Double? = null
    var rateMap: Map<String, Any> = emptyMap()
    // Keys of ratesByCode in order, rebuilt whenever the rates change.
    @JvmField
    var currencyCodes: List<String> = emptyList()
    // Selected converter currencies, used as keys into ratesByCode; applyFxRates resets them to
    // USD and TMN when they are missing.
    @JvmField
    var fromCurrency: String = "USD"
    @JvmField
    var toCurrency: String = "TMN"

    // Extras UI
    var shimmerAnimator: ValueAnimator? = null
    // preferences() casts this lazy value to SharedPreferences.
    val bankLookup = lazy(MainActivityProvider(0, this))
    // Comma-joined tile ids saved by hideRateTile and read by applyTileOrder.
    val KEY_TILE_ORDER = "tile_order_v1"
    // Once true, applyTileOrder follows the saved order instead of the default grouping.
    val KEY_USER_REORDERED = "user_reordered_v1"
    // Created on first use and shared by every price and change formatter through getNumberFormat.
    val numberFormatter = lazy<NumberFormat>(Initializer(7))
    // Suggestions offered in the fee percent dropdown.
    @JvmField
    val quickAmountOptions = listOf("1", "2", "3", "3.5", "4", "5", "6", "7", "9", "10")

    // ✅ همه بانک‌های اصلی ایران
    @JvmField
    val bankOptions = listOf(
        BankInfo("017", "Bank Melli Iran", "بانک ملی ایران", R.drawable.ic_bank_melli),
        BankInfo("018", "Bank Tejarat", "بانک تجارت", R.drawable.ic_bank_tejarat),
        BankInfo("015", "Bank Sepah", "بانک سپه", R.drawable.ic_bank_sepah),
        BankInfo("012", "Bank Mellat", "بانک ملت", R.drawable.ic_bank_mellat),
        BankInfo("061", "Shahr Bank", "بانک شهر", R.drawable.ic_bank_shahr),
        BankInfo("019", "Bank Saderat Iran", "بانک صادرات ایران", R.drawable.ic_bank_saderat),
        BankInfo("057", "Bank Pasargad", "بانک پاسارگاد", R.drawable.ic_bank_pasargad),
        BankInfo("054", "Bank Parsian", "بانک پارسیان", R.drawable.ic_bank_parsian),
        BankInfo("014", "Bank Maskan", "بانک مسکن", R.drawable.ic_bank_maskan),
        BankInfo("063", "Ansar Bank", "بانک انصار", R.drawable.ic_bank_ansar),
        BankInfo("062", "Ayandeh Bank", "بانک آینده", R.drawable.ic_bank_ayandeh),
        BankInfo("053", "Bank Karafarin", "بانک کارآفرین", R.drawable.ic_bank_karafarin),
        BankInfo("016", "Bank Keshavarzi", "بانک کشاورزی", R.drawable.ic_bank_keshavarzi),
        BankInfo("013", "Bank Refah", "بانک رفاه کارگران", R.drawable.ic_bank_refah),
        BankInfo("010", "Central Bank of Iran", "بانک مرکزی جمهوری اسلامی ایران", R.drawable.ic_bank_default),
        BankInfo("066", "Day Bank", "بانک دی", R.drawable.ic_bank_day),
        BankInfo("055", "Eghtesad Novin Bank", "بانک اقتصاد نوین", R.drawable.ic_bank_default),
        BankInfo("020", "Export Development Bank of Iran", "بانک توسعه صادرات ایران", R.drawable.ic_bank_export_development),
        BankInfo("065", "Hekmat Iranian Bank", "بانک حکمت ایرانیان", R.drawable.ic_bank_default),
        BankInfo("069", "Iran Zamin Bank", "بانک ایران زمین", R.drawable.ic_bank_default),
        BankInfo("073", "Kosar Credit Institution", "مؤسسه اعتباری کوثر", R.drawable.ic_bank_default),
        BankInfo("060", "Mehr Iran Bank", "بانک قرض‌الحسنه مهر ایران", R.drawable.ic_bank_mehr_iran),
        BankInfo("075", "Melal Credit Institution", "مؤسسه اعتباری ملل", R.drawable.ic_bank_default),
        BankInfo("078", "Middle East Bank", "بانک خاورمیانه", R.drawable.ic_bank_default),
        BankInfo("080", "Noor Credit Institution", "مؤسسه اعتباری نور", R.drawable.ic_bank_default),
        BankInfo("021", "Post Bank Iran", "پست بانک ایران", R.drawable.ic_bank_post),
        BankInfo("070", "Resalat Bank", "بانک قرض‌الحسنه رسالت", R.drawable.ic_bank_resalat),
        BankInfo("011", "Bank of Industry and Mine", "بانک صنعت و معدن", R.drawable.ic_bank_sanat_madan),
        BankInfo("056", "Saman Bank", "بانک سامان", R.drawable.ic_bank_saman),
        BankInfo("058", "Sarmayeh Bank", "بانک سرمایه", R.drawable.ic_bank_sarmayeh),
        BankInfo("059", "Sina Bank", "بانک سینا", R.drawable.ic_bank_sina),
        BankInfo("051", "Tose'e Bank", "بانک توسعه", R.drawable.ic_bank_default),
        BankInfo("022", "Tose'e Ta'avon Bank", "بانک توسعه تعاون", R.drawable.ic_bank_tosee_taavon),
        BankInfo("064", "Tourism Bank", "بانک گردشگری", R.drawable.ic_bank_tourism)
    )

    // isDarkTheme reads this key with THEME_DARK as the default, so no saved value means dark and
    // any value other than "dark" means light.
    @JvmField
    val KEY_DEFAULT_THEME = "app_theme_mode"
    @JvmField
    val THEME_DARK = "dark"
    @JvmField
    val THEME_LIGHT = "light"
    var layoutMode: TileLayoutMode = TileLayoutMode.GRID
    var converterType: ConverterType = ConverterType.UNIVERSAL
    var dateLabel: String? = null
    var emptyMessage: String? = null
    var timeLabel: String? = null
    var weekdayLabel: String? = null
    var pulseSubtitle: String? = null
    var sourceLabel: String? = null
    var updateLabel: String? = null
    var statusLabel: String? = null
    var isReorderMode = false
    var chartState: ChartState? = null
    var pulseStore: Job? = null
    var headerHeight: Int = 0
    var refreshJob: Job? = null
    val selectedIds = LinkedHashSet<String>()
    val tileViews = LinkedHashMap<String, Any>()
    var searchQuery: String = ""
    var searchJob: Job? = null
    // Another name for pulseFrameTask; finishScopeSwitch clears it under this name.
    var pendingRunnable: Runnable? by ::pulseFrameTask
    // Regions whose parsed snapshot can be drawn directly, in which case loadPulse calls
    // refreshPulse without loading. applyRegionData and applyFilter remove regions whose data
    // changed or was dropped.
    val expandedIds = LinkedHashSet<PulseRegion>()
    var isDragging = false
    var drawerAnimatorSet: AnimatorSet? = null
    var loadState: LoadState = LoadState.IDLE
    var scrollOffset = 0
    var selectedPosition = -1
    var drawerAnimator: ObjectAnimator? = null
    var pulseAnimator: ObjectAnimator? = null
    var pulseTileAdapter: RateTileAdapter? = null
    // Main-thread handler; onDestroy removes refreshRunnable from it.
    val mainHandler = Handler(Looper.getMainLooper())
    var tabIndex = 0

    @Volatile
    var isFetching = false

    @Volatile
    var fetchGeneration = 0
    @JvmField var isHeaderCollapsed = false
    var isBankListShown = false
    var isKeyboardOpen = false
    var pulseJob: Job? = null
    var pendingScrollToTop = false
    var hasScrolled = false
    val animatedKeys = LinkedHashSet<String>()
    var ticker: TickerView? = null
    var listScrollPosition = 0
    var listState: Parcelable? = null
    var pendingAccentColor: Int? = null
    var listScrollOffset = 0
    var restoreListState = false
    var lastStatusBarColor: Int? = null
    var lastNavBarColor: Int? = null
    @JvmField
    var isAnimatingTheme = false
    /** The running theme switch of MainActivityClickHandler kind 1; AnimationEndListener clears it. */
    @JvmField var themeAnimator: ValueAnimator? = null
    var statusBarHeight = 0
    var navBarHeight = 0
    var isStatusShown = false
    var isResumedOnce = false
    var isFirstResume = true
    // Main-thread handler for the clock ticker, the clock cycle task and the hint hide task.
    val uiHandler = Handler(Looper.getMainLooper())
    val statusTask = ActivityTaskRunner(5, this)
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
    lateinit var fromInputLayout: TextInputLayout
    lateinit var toInputLayout: TextInputLayout
    lateinit var resultInputLayout: TextInputLayout
    lateinit var headerView: View
    lateinit var updatedText: TextView
    lateinit var particlesView: FinanceParticlesView
    lateinit var currencyDropdown: MaterialAutoCompleteTextView
    lateinit var actionButton: MaterialButton
    lateinit var currencyInputLayout: TextInputLayout
    lateinit var storyCard: MaterialCardView
    lateinit var storyImage: ImageView
    lateinit var loadingView: View
    lateinit var clockText: TextView
    var lastRefreshMs: Long = 0L

    // Read by maybeCheckStories; while it is true, no story check starts.
    @Volatile
    var storiesDisabled: Boolean = false
    // The story fetch in flight, or null; maybeCheckStories starts at most one at a time.
    var storyJob: Job? = null
    lateinit var ratesAdapter: RateTileAdapter
    var countAnimator: ValueAnimator? = null
    lateinit var ratesList: RecyclerView
    var pendingScrollPosition: Int? = null
    var currentTab: String = "global"
    // Runs tickClock. startClockTicker posts it and tickClock reposts it every minute.
    val clockTicker = Runnable { tickClock() }
    var selectedHorizonIndex: Int = 0

    lateinit var layoutMarkets: LinearLayout
    lateinit var layoutTabs: LinearLayout
    lateinit var btnBothHeader: ImageView
    lateinit var btnBuyHeader: ImageView
    lateinit var currentUnit: String
    lateinit var btnSellHeader: ImageView
    lateinit var edtAmount: TextInputEditText
    lateinit var layoutAmount: TextInputLayout
    lateinit var layoutAmount2: TextInputLayout
    lateinit var layoutFxTo: TextInputLayout
    lateinit var acExchange: MaterialAutoCompleteTextView
    lateinit var acFxTo: MaterialAutoCompleteTextView
    lateinit var btnBuy: MaterialButton
    lateinit var btnSell: MaterialButton
    lateinit var layoutDate: TextInputLayout
    lateinit var layoutAmount3: TextInputLayout
    lateinit var layoutLabel: TextInputLayout
    lateinit var cardMain: MaterialCardView
    lateinit var acBank: MaterialAutoCompleteTextView
    lateinit var logoImage: ImageView
    lateinit var edtShebaAccount: TextInputEditText
    lateinit var edtShebaIban: TextInputEditText
    @JvmField var isChartCollapsed: Boolean = false
    lateinit var btnConvert: MaterialButton
    lateinit var repository: ItemTouchHelper
    @JvmField var isDarkMode: Boolean = false
    lateinit var marketsList: RecyclerView
    @JvmField val taskRunner = ActivityTaskRunner(4, this)
    @JvmField val defaultLabel: String = ""
    var containerView: View? = null
    var buyLabel: TextView? = null
    var errorView: TextView? = null
    var ratesLayout: LinearLayout? = null
    var pulseScrollY: Int? = null
    var inputLayout: TextInputLayout? = null
    var primaryInput: TextInputEditText? = null
    var secondaryInput: TextInputEditText? = null
    var screenState: HomeScreen? = null
    var iconView: ImageView? = null

    val clickHandler = ActivityTaskRunner(3, this)
    val refreshRunnable = ActivityTaskRunner(4, this)
    lateinit var dateView: TextView
    lateinit var toolbar: MaterialToolbar
    var amountInputLayout: TextInputLayout? = null

    // While true, updateClockLabel leaves the subtitle alone.
    var isRefreshing = false

    lateinit var contentLayout: LinearLayout
    // Cleared by cancelRefresh and when a scope switch finishes.
    var activeRequest: PulseRegion? = null
    // Raised by each refreshData start and by onDestroy; onRefreshFinished only acts for the
    // current value.
    var refreshGeneration: Int = 0
    var mainView: View? = null
    var screenController: ScreenController? = null
    var panelController: PanelController? = null
    var pendingTask: Job? = null
    var isReady: Boolean = false

    @Volatile
    var loadToken: Int = 0
    var lastCheckTime: Long = 0L
    var needsRefresh: Boolean = false
    val stateStore = StateStore()
    // Payload of the last completed pulse render per region. finishScopeSwitch writes it and
    // refreshPulse compares against it to keep existing rows.
    val lastRenderedByRegion = LinkedHashMap<PulseRegion, String>()
    // Cleared when a scope switch completes.
    var pendingScopeKey: String = ""
    val pendingKeys = LinkedHashSet<String>()
    lateinit var ivThemeToggle: ImageView
    lateinit var storyRingView: View
    lateinit var badgeView: View
    lateinit var convertLayout: LinearLayout
    lateinit var tvResultLabel: TextView
    lateinit var tilShebaBank: TextInputLayout
    lateinit var tilShebaAccountNumber: TextInputLayout
    lateinit var tilShebaIban: TextInputLayout
    lateinit var ivSelectedShebaBankLogo: ImageView
    lateinit var rv: RecyclerView
    lateinit var containerConvert: ScrollView
    var convertLabel: String = ""
    @JvmField var refreshing = false
    lateinit var btnShebaSwapMode: MaterialButton
    var selectedPageIndex = 0
    var progressAnimator: ValueAnimator? = null
    var activityTab: PulseRegion? = null

    // Recolours the direct children of one row container. A TextView child takes textColor. A
    // LinearLayout holding exactly one TextView is a badge and gets accentColor on a rounded fill.
    // In any other LinearLayout, cells whose text is a known column heading in English or Persian
    // take textColor, the first cell takes firstColumnColor and the second accentColor, and later
    // cells are left alone. A missing container is ignored.
    fun applyTextColors(textColor: Int, accentColor: Int, fillColor: Int, strokeColor: Int, firstColumnColor: Int, containerId: Int) {
        val container = findViewById<LinearLayout>(containerId) ?: return
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            when (child) {
                is TextView -> child.setTextColor(textColor)
                is LinearLayout -> {
                    if (child.childCount == 1 && child.getChildAt(0) is TextView) {
                        val badge = child.getChildAt(0) as TextView
                        badge.setTextColor(accentColor)
                        badge.background = createStrokeBackground(fillColor, strokeColor, 12)
                    } else {
                        for (j in 0 until child.childCount) {
                            val crumb = child.getChildAt(j)
                            if (crumb is TextView) {
                                val text = crumb.text?.toString()?.trim().orEmpty()
                                if (text == "PRICE" || text == "24H" || text == "SYMBOL" ||
                                    text.contains("\u0642\u06cc\u0645") ||
                                    text.contains("\u0633\u0627\u0639\u062a") ||
                                    text.contains("\u0646\u0645\u0627\u062f") ||
                                    text.contains("\u0646\u0645\u0640\u0627\u062f") ||
                                    text.contains("\u0633\u0640\u0627\u0639\u062a")
                                ) {
                                    crumb.setTextColor(textColor)
                                } else if (j == 0) {
                                    crumb.setTextColor(firstColumnColor)
                                } else if (j == 1) {
                                    crumb.setTextColor(accentColor)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Fills up to four hero cards from items, matching each slot index to the id arrays; slots
    // beyond the item count keep whatever they showed before. The shown change, series and unit
    // follow the default chart range. The change text reads "<range> <change>" plus a closed
    // marker, with colour and tint following the sign. Each card gets a click listener bound to
    // its item.
    fun renderPulseGroups(
        items: List<PulseDetail>,
        cardIds: IntArray,
        titleIds: IntArray,
        priceIds: IntArray,
        changeIds: IntArray,
        trendIds: IntArray,
    ) {
        items.take(4).forEachIndexed { index, item ->
            findViewById<TextView>(titleIds[index]).text = item.title
            findViewById<TextView>(priceIds[index]).text = item.price
            val (change, rangeValues, unit) = when (getDefaultChartRange()) {
                "30d" -> Triple(item.pct30d, item.values30d, item.pct30dUnit)
                "7d" -> Triple(item.pct7d, item.values7d, item.pct7dUnit)
                "1h" -> Triple(item.pct1h, item.values1h, item.pct1hUnit)
                else -> Triple(item.pct24h, item.values24h, item.pct24hUnit)
            }
            val closed = item.closed
            val changeView = findViewById<TextView>(changeIds[index])
            changeView.visibility = View.VISIBLE
            val rangeLabel = when (getDefaultChartRange()) {
                "30d" -> "30D"
                "7d" -> "7D"
                "1h" -> "1H"
                else -> getString(R.string.header_24h)
            }
            val closedSuffix = if (closed) " \u2022 " + getString(R.string.label_closed) else ""
            val changeText = formatChange(this, change, unit)
            changeView.text = "$rangeLabel $changeText$closedSuffix"

            // The secondary text colour for null or zero, green above zero and red below.
            var changeColor = getColor(if (isDarkTheme()) R.color.text_secondary_dark else R.color.text_secondary_light)
            if (change != null) {
                if (change > 0.0) {
                    changeColor = 0xFF22C55E.toInt()
                } else if (change < 0.0) {
                    changeColor = 0xFFE85D6A.toInt()
                }
            }
            // Matching translucent badge tints; fill and stroke are the same colour.
            var changeBackground = 0x10FFFFFF
            if (change != null) {
                if (change > 0.0) {
                    changeBackground = 0x1822C55E
                } else if (change < 0.0) {
                    changeBackground = 0x18E85D6A
                }
            }
            changeView.setTextColor(changeColor)
            changeView.background = createStrokeBackground(changeBackground, changeBackground, 12)

            val trendView = findViewById<MiniTrendView>(trendIds[index])
            // Two or more points are shifted to start at zero and reduced to at most 32 smoothed
            // points; otherwise the trend is cleared and removed from the layout.
            if (rangeValues.size >= 2) {
                // Shift the series so it starts at zero
                val base = (rangeValues.first() as Number).toDouble()
                val values = rangeValues.map { (it as Number).toDouble() - base }
                trendView.setData(smoothSeries(values, 32, 2), change)
                trendView.visibility = View.VISIBLE
            } else {
                trendView.setData(emptyList(), null)
                trendView.visibility = View.GONE
            }
            findViewById<View>(cardIds[index])?.setOnClickListener(MenuClickListener(item, this))
        }
    }

    var converting = false
    var bottomInset = 0
    var lastDragPosition = 0

    // Another name for statusPulseAnimator.
    var toolbarStatusPulseAnimator: AnimatorSet? by this::statusPulseAnimator
    val toolbarStatusRestoreRunnable = ActivityTaskRunner(3, this)

    // Another name for pulseAnimator, the story ring's animator.
    var storyRingAnimator: ObjectAnimator? by this::pulseAnimator
    val storyRingRestoreRunnable = ActivityTaskRunner(4, this)

    // Stops the status-dot pulse and restores the dot and glow to full size and opacity. The
    // reference is cleared and the listeners removed before cancel, so the end listener does not
    // react to this cancel.
    fun resetToolbarStatus() {
        if (::toolbarStatusGlow.isInitialized) {
            toolbarStatusGlow.removeCallbacks(toolbarStatusRestoreRunnable)
        }
        val animator = toolbarStatusPulseAnimator
        toolbarStatusPulseAnimator = null
        animator?.removeAllListeners()
        animator?.cancel()
        toolbarStatusDot.scaleX = 1f
        toolbarStatusDot.scaleY = 1f
        toolbarStatusGlow.scaleX = 1f
        toolbarStatusGlow.scaleY = 1f
        toolbarStatusGlow.alpha = 1f
    }

    // Stops the story ring pulse and resets its scale and alpha. Each view access is guarded
    // because this also runs from onStop and onDestroy.
    fun resetStoryRing() {
        if (::storyRingView.isInitialized) {
            storyRingView.removeCallbacks(storyRingRestoreRunnable)
        }
        storyRingAnimator?.cancel()
        storyRingAnimator = null
        if (::storyRingView.isInitialized) {
            storyRingView.scaleX = 1f
            storyRingView.scaleY = 1f
            storyRingView.alpha = 1f
        }
    }

    // Pads the grid, converter and pulse scroll views so content clears the toolbar and the
    // floating bottom bar. Top padding is 8dp plus the toolbar height, or a dimension before the
    // toolbar is measured. Bottom padding is 12dp plus bar height and margin; for example, a 64px
    // bar with a 16px margin gives 12dp + 80px. The refresh spinner is placed just under the
    // toolbar.
    fun updateContentPadding() {
        if (!::toolbar.isInitialized || !::rv.isInitialized || !::containerConvert.isInitialized) return
        val bb = findViewById<FrameLayout>(R.id.bottomBarFrame) ?: return
        val pulseScroll = findViewById<ScrollView>(R.id.scrollMarketPulse)

        val toolbarPad = toolbar.height.takeIf { e -> e > 0 } ?: resources.getDimensionPixelSize(R.dimen.main_content_top_padding)
        val topPad = dpToPx(8) + toolbarPad
        val bottomMargin = resources.getDimensionPixelSize(R.dimen.bottom_bar_bottom_margin)
        val bottomNavHeight = bb.height.takeIf { e -> e > 0 } ?: resources.getDimensionPixelSize(R.dimen.bottom_bar_min_height)
        val bottomBarTotal = bottomNavHeight + bottomMargin
        var finalBottom = dpToPx(12) + bottomBarTotal
        // While converting, the bottom padding becomes 12dp plus lastDragPosition - bottomInset; a
        // negative difference is clamped to zero.
        val showing = (lastDragPosition - bottomInset).coerceAtLeast(0)
        if (converting) {
            finalBottom = maxOf(dpToPx(12), dpToPx(12) + showing)
        }

        setPaddingVertical(rv, topPad, finalBottom)
        setPaddingVertical(containerConvert, topPad, finalBottom)
        pulseScroll?.let { setPaddingVertical(it, topPad, finalBottom) }

        swipe.setProgressViewOffset(false, topPad, dpToPx(40) + topPad)
    }

    // ── Pulse tab switch ──────────────────────────────────────────────────
    fun switchPulseTab(tab: String) {
        // Switches the pulse tab with a slide. The indicator moves under the target chip, the
        // outgoing cards fade and slide away and are hidden at the end, and the incoming cards
        // slide in from the other side. Pending frame work and the running refresh are dropped
        // before pulseTab changes, so nothing queued for the old tab runs afterwards. Without raw
        // data for the new tab a non-forced refresh with pulse starts; otherwise loadPulse draws
        // it.
        val goingGlobal = tab == "global"
        val sectionOut = findViewById<View>(if (goingGlobal) R.id.containerPulseIranCards else R.id.containerPulseGlobalCards)
        val sectionIn = findViewById<View>(if (goingGlobal) R.id.containerPulseGlobalCards else R.id.containerPulseIranCards)
        val tabStrip = findViewById<View>(R.id.pulseTabIndicator)
        val chipGlobal = findViewById<View>(R.id.chipPulseGlobal)
        val targetChip = findViewById<View>(if (goingGlobal) R.id.chipPulseGlobal else R.id.chipPulseIran)

        // The offset is measured from the global chip, so the global tab always lands at 0.
        tabStrip?.animate()?.translationX((targetChip.left - chipGlobal.left).toFloat())
            ?.setDuration(250)?.setInterpolator(DecelerateInterpolator(1.5f))?.start()

        val slideDist = dpToPx(28).toFloat()
        // Going to global, the Iran cards leave to the right and the global cards come in from the
        // left; going to Iran, the reverse.
        val direction = if (goingGlobal) -1 else 1
        // Cancelling first lets a quick second switch start from the views' current alpha and
        // offset.
        sectionOut?.animate()?.cancel()
        sectionIn?.animate()?.cancel()
        sectionOut?.animate()?.alpha(0f)?.translationX(-direction * slideDist)?.setDuration(180)
            ?.withEndAction { sectionOut.visibility = View.GONE }?.start()
        sectionIn?.visibility = View.VISIBLE
        sectionIn?.alpha = 0f
        sectionIn?.translationX = direction * slideDist
        sectionIn?.animate()?.alpha(1f)?.translationX(0f)?.setDuration(220)?.start()
        clearPendingUpdates(); cancelRefresh()
        pulseTab = tab; applyThemeColors()
        val screen = currentScope()
        // expandedKeys holds the regions that have already received raw data through
        // applyRegionData.
        if (!expandedKeys.contains(screen)) {
            refreshStatus(1, this)
            return
        }
        loadPulse(screen)
    }

    // Moon icon for dark, sun for light, each with its own fixed tint.
    fun updateThemeToggle() {
        val isDark = isDarkTheme()
        if (isDark) {
            ivThemeToggle.setImageResource(R.drawable.ic_toolbar_moon)
            ivThemeToggle.imageTintList = ColorStateList.valueOf(0xFFD8DEEA.toInt())
        } else {
            ivThemeToggle.setImageResource(R.drawable.ic_toolbar_sun)
            ivThemeToggle.imageTintList = ColorStateList.valueOf(0xFF4A5568.toInt())
        }
    }

    @JvmField
    var isIbanMode = false

    lateinit var acShebaBank: MaterialAutoCompleteTextView

    // Shows the selected bank as "name • code" in the locale's language; false stops the dropdown
    // from filtering on the new text. No bank shows an empty field and the default logo.
    fun updateShebaBank() {
        val bank = selectedBank
        acShebaBank.setText(bank?.let { (if (Locale.getDefault().language == "fa") it.nameFa else it.nameEn) + " \u2022 " + it.code } ?: "", false)
        tilShebaBank.startIconDrawable = null
        ivSelectedShebaBankLogo.setImageResource(bank?.logoRes ?: R.drawable.ic_bank_default)
    }

    // Account mode asks for a bank and an account number and shows a Sheba result; IBAN mode asks
    // only for the IBAN and shows an account result.
    fun updateShebaSwapMode() {
        if (!isIbanMode) {
            btnShebaSwapMode.text = getString(R.string.btn_account_to_sheba)
            tilShebaBank.visibility = View.VISIBLE
            tilShebaAccountNumber.visibility = View.VISIBLE
            tilShebaIban.visibility = View.GONE
            tvResultLabel.text = getString(R.string.label_sheba)
        } else {
            btnShebaSwapMode.text = getString(R.string.btn_sheba_to_account)
            tilShebaBank.visibility = View.GONE
            tilShebaAccountNumber.visibility = View.GONE
            tilShebaIban.visibility = View.VISIBLE
            tvResultLabel.text = getString(R.string.label_account)
        }
    }
    private var isSwipeToRefresh = false
    private lateinit var resultSourceLabel: String
    // Another name for pulseSnapshot.
    private var convertState: PulseSnapshot? by ::pulseSnapshot
    private lateinit var tvPromo: TextView
    lateinit var financeParticlesView: FinanceParticlesView
    private var refreshAttemptId = 0
    private lateinit var listContainer: LinearLayout
    private lateinit var logoBadgeSurface: View
    private lateinit var ivLogoBadge: ImageView
    private lateinit var uiController: UiController
    private var animationScheduled = false
    private var lastFetchTime: Long = 0L
    lateinit var seamlessMarketTicker: TickerView
    // Registered in onStart and unregistered in onStop.
    private val snapshotUpdateReceiver = SnapshotUpdateReceiver(2, this)
    private val pinnedIds = LinkedHashSet<String>()

    // Applies the saved theme to everything outside the pulse rows: adapter, window and system
    // bars, toolbar, input fields, converter card, buttons and ticker. It finishes with the bottom
    // bar, the converter tabs and the pulse cards, so those always pick up the same palette.
    fun applyThemeColors() {
        val useDark = isDarkTheme()

        if (::adapter.isInitialized) {
            val items = adapter.visibleItems
            adapter.darkTheme = useDark
            // Rebinds only when there are items, so the adapter redraws them in the new theme.
            if (items.size > 0) adapter.notifyItemRangeChanged(0, items.size)
        }

        val bgColor = getColor(if (useDark) R.color.app_bg_dark else R.color.app_bg_light)
        val textPrimary = getColor(if (useDark) R.color.text_primary_dark else R.color.text_primary_light)
        val textSecondary = getColor(if (useDark) R.color.text_secondary_dark else R.color.text_secondary_light)
        val textTertiary = getColor(if (useDark) R.color.text_tertiary_dark else R.color.text_tertiary_light)
        val cardBg = getColor(if (useDark) R.color.card_bg_dark else R.color.surface_light)
        val strokeColor = getColor(if (useDark) R.color.stroke_dark else R.color.stroke_light)
        val surface2 = getColor(if (useDark) R.color.surface_dark_2 else R.color.surface_light_2)

        applyInputColors(cardBg, strokeColor, textPrimary, textSecondary, surface2)

        findViewById<View>(android.R.id.content).setBackgroundColor(bgColor)
        toolbarNormalCard.setCardBackgroundColor(cardBg)
        toolbarNormalCard.strokeColor = strokeColor
        toolbar.setBackgroundColor(bgColor)
        window.statusBarColor = bgColor
        window.navigationBarColor = bgColor

        toolbarTitleText.setTextColor(textPrimary)
        toolbarSubtitleText.setTextColor(textSecondary)
        logoBadgeSurface.setBackgroundResource(if (useDark) R.drawable.bg_logo_badge else R.drawable.bg_logo_badge_light)
        ivLogoBadge.setImageResource(if (useDark) R.drawable.ic_rateo_monogram else R.drawable.ic_rateo_monogram_light)

        ivThemeToggle.setImageResource(if (useDark) R.drawable.ic_toolbar_moon else R.drawable.ic_toolbar_sun)
        ivThemeToggle.imageTintList = ColorStateList.valueOf(textPrimary)
        tvLangToggle.setTextColor(textPrimary)

        findViewById<View?>(R.id.btnMenuWrap)?.background = createStrokeBackground(surface2, strokeColor, 17)
        findViewById<View?>(R.id.btnThemeWrap)?.background = createStrokeBackground(surface2, strokeColor, 17)
        findViewById<View?>(R.id.btnSearchWrap)?.background = createStrokeBackground(surface2, strokeColor, 17)

        findViewById<ImageView?>(R.id.tvMenuIcon)?.imageTintList = ColorStateList.valueOf(textPrimary)
        cardConvertResultBox.setCardBackgroundColor(surface2)
        cardConvertResultBox.strokeColor = strokeColor
        tvResultLabel.setTextColor(textTertiary)
        tvConvertResult.setTextColor(textPrimary)
        tvConvertMeta.setTextColor(textSecondary)

        tvPromo.setTextColor(if (useDark) getColor(R.color.promo_dark) else getColor(R.color.accent_blue))

        val blueColor = getColor(R.color.accent_blue)
        val whiteColor = getColor(R.color.surface_light)
        btnCopy.setTextColor(if (useDark) getColor(R.color.convert_button_text_dark) else whiteColor)
        btnCopy.setBackgroundTintList(ColorStateList.valueOf(if (useDark) Color.TRANSPARENT else blueColor))
        btnCopy.setStrokeColor(ColorStateList.valueOf(if (useDark) getColor(R.color.convert_button_stroke_dark) else blueColor))
        listOf(btnFxSwap, btnShebaSwapMode).forEach { btn ->
            btn.setTextColor(textPrimary)
            btn.setStrokeColor(ColorStateList.valueOf(strokeColor))
            btn.setBackgroundTintList(ColorStateList.valueOf(cardBg))
        }
        if (::seamlessMarketTicker.isInitialized) {
            seamlessMarketTicker.setColors(
                if (useDark) getColor(R.color.surface_dark) else getColor(R.color.surface_light),
                textPrimary,
                textSecondary
            )
            // The ticker rebuilds its items with the new colours only when tiles have loaded.
            if (allTiles.isNotEmpty()) updateTicker(allTiles)
        }

        // Pick the system bar controller that matches the running API level
        val activityWindow = window
        val decorView = window.decorView
        val refreshHelper = WidgetRefreshHelper(decorView, 12)
        val sdkInt = Build.VERSION.SDK_INT
        val insetsController: WindowInsetsControllerCompat = if (sdkInt >= 35) {
            WindowInsetsControllerCompat(activityWindow, decorView)
        } else if (sdkInt >= 30) {
            WindowInsetsControllerCompat(activityWindow, decorView)
        } else if (sdkInt >= 26) {
            WindowInsetsControllerCompat(activityWindow, decorView)
        } else {
            WindowInsetsControllerCompat(activityWindow, decorView)
        }
        // Light bars mean dark system icons, used with the light theme.
        val lightBars = !useDark
        insetsController.setAppearanceLightStatusBars(lightBars)
        insetsController.setAppearanceLightNavigationBars(lightBars)

        financeParticlesView.setLightMode(lightBars)
        // applyMode restyles the converter mode strip with the new colours.
        applyTabTheme(currentSection)
        applyMode(convertMode)
        applyThemeColors2()
    }

    // Dark uses a translucent white indicator and light a translucent accent; active and inactive
    // colours also follow the theme.
    fun applyTabTheme(section: HomeScreen?) {
        val useDark = isDarkTheme()
        val bbBase = getColor(if (useDark) R.color.bottom_bar_dark else R.color.bottom_bar_light)
        val strokeColor = getColor(if (useDark) R.color.stroke_dark else R.color.stroke_light)
        val blue = getColor(R.color.accent_blue)

        // Dark mode uses a faint white tint, light mode a translucent accent
        val bbTonalHue = if (useDark) {
            0x26FFFFFF
        } else {
            ColorUtils.setAlphaComponent(blue, 30)
        }
        val active = getColor(if (useDark) R.color.text_primary_dark else R.color.accent_blue)
        val inactive = getColor(if (useDark) R.color.bottom_inactive_dark else R.color.bottom_inactive_light)

        applyBottomBarColors(bbBase, strokeColor, bbTonalHue, active, inactive, section)
    }

    // Applies a rates result, or returns if the activity is destroyed or the adapter is not yet
    // created. Only local market groups are kept, and tiles given by the caller replace the saved
    // ordering. The status dot turns red for cached data and green for fresh data. The grid keeps
    // its saved scroll position and the ticker gets the tiles in pulse order.
    fun onRatesLoaded(r: QuoteSnapshot, tiles: List<Any>?) {
        if (isDestroyed || ::adapter.isInitialized.not()) return
        val currencyItems = filterLocalMarketItems(r.tiles)
        val shownTiles = tiles ?: applyTileOrder(currencyItems)

        amountText = r.updatedAt
        allTiles = currencyItems
        applyStatusDot(if (r.fromCache) DataSource.CACHE else DataSource.FRESH)
        adapter.setItems(shownTiles)
        restoreScrollPosition()
        scheduleAnimation()
        updateTicker(collectPulseItems(currencyItems))
    }

    // Styles the bar and its indicator, then marks exactly one of the three tabs: sell for GRID,
    // buy for CONVERT and both for SOON.
    fun applyBottomBarColors(bbBase: Int, strokeColor: Int, bbTonalHue: Int, active: Int, inactive: Int, section: HomeScreen?) {
        findViewById<View?>(R.id.bottomBarFrame)?.background = createStrokeBackground(bbBase, strokeColor, 26)
        findViewById<View?>(R.id.bottomTabIndicator)?.background = createStrokeBackground(bbTonalHue, 0, 22)
        applyCardState(this@MainActivity, active, inactive, btnSellTab, iconSell, textSell, section == HomeScreen.GRID)
        applyCardState(this@MainActivity, active, inactive, btnBuyTab, iconBuy, textBuy, section == HomeScreen.CONVERT)
        applyCardState(this@MainActivity, active, inactive, btnBothTab, iconBoth, textBoth, section == HomeScreen.SOON)
    }

    // Builds the converter's share text: a Tehran date line, a title, the mode line, the amount
    // and result lines, and fee lines when a fee is set. Asterisks and backticks are kept as
    // message markup. Without a valid amount or rates, or without a usable rate pair, it returns
    // the date line and a status message instead. Persian digits and labels are used in the fa
    // locale.
    fun buildShareText(): String {
        // Parse the typed amount, ignoring thousands separators
        val rawAmount = etAmount.text?.toString().orEmpty()
        // Only commas are stripped, so "1,250.5" parses as 1250.5; text that still is not a number
        // yields the invalid-amount message.
        val numericAmount = rawAmount.replace(",", "").trim().toDoubleOrNull()
        val isFa = Locale.getDefault().language == "fa"
        val defaultTitle = "Universal Convert"

        if (numericAmount == null || ratesByCode.isEmpty()) {
            val notReady = if (isFa) "\u0645\u0628\u062f\u0644 \u062c\u0647\u0627\u0646\u06cc \u0627\u0631\u0632" else defaultTitle
            val invalidAmt = if (isFa) {
                "\u0645\u0628\u0644\u063a \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a"
            } else {
                "No valid amount selected"
            }
            return "${currentTehranDateText()}\n\n\ud83c\udf0d *$notReady*\n\u26a0\ufe0f Status: $invalidAmt"
        }

        val rateFrom = ratesByCode[fromCurrency]
        val rateTo = ratesByCode[toCurrency]

        // A zero source rate would divide by zero, so it counts as unavailable.
        if (rateFrom == null || rateTo == null || rateFrom == 0.0) {
            val notReady = if (isFa) "\u0645\u0628\u062f\u0644 \u062c\u0647\u0627\u0646\u06cc \u0627\u0631\u0632" else defaultTitle
            val unavailable = if (isFa) {
                "\u0646\u0631\u062e \u0627\u0631\u0632 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a"
            } else {
                "FX rate unavailable"
            }
            return "${currentTehranDateText()}\n\n\ud83c\udf0d *$notReady*\n\u26a0\ufe0f Status: $unavailable"
        }

        // Rates are units per USD, so amount / rateFrom is the USD value and multiplying by rateTo
        // gives the target. Example: 100 EUR at 0.875013 to USD at 1.0 gives about 114.28.
        val convertedValue = rateTo * numericAmount / rateFrom

        val displayToCurrency = if (toCurrency == "TMN") "TMN" else toCurrency

        val sb = StringBuilder()

        sb.append("${currentTehranDateText()}\n\n")

        val universalTitle = getString(R.string.copy_universal_title)
        sb.appendLine("\ud83c\udf0d *$universalTitle*")

        val resFrom = fromCurrency
        val resTo = toCurrency
        val modeUi = getString(R.string.copy_mode, "$resFrom \u2794 $resTo")
        sb.appendLine("\ud83d\udd04 $modeUi\n")

        var formattedInput = getNumberFormat().format(numericAmount)
        if (isFa) formattedInput = toPersianDigits(formattedInput)
        var formattedResult = getNumberFormat().format(convertedValue)
        if (isFa) formattedResult = toPersianDigits(formattedResult)

        if (isFa) {
            sb.appendLine("\ud83d\udcb5 *\u0645\u0628\u0644\u063a:* $formattedInput $resFrom")
            sb.appendLine("\u2705 *\u0645\u0639\u0627\u062f\u0644:* `$formattedResult` $displayToCurrency")
        } else {
            sb.appendLine("\ud83d\udcb5 *Amount:* $formattedInput $resFrom")
            sb.appendLine("\u2705 *Converted:* `$formattedResult` $displayToCurrency")
        }

        // Add the fee lines when a fee percentage is set
        val activeFeePercent = feePercent
        if (activeFeePercent != null) {
            // Example: a 2% fee on 1,000 gives a multiplier of 1.02, a total of 1,020 and a fee of
            // 20.
            val feeMultiplier = activeFeePercent / 100.0 + 1.0
            val totalFinal = feeMultiplier * convertedValue
            val feeAmt = totalFinal - convertedValue

            var formattedFee = getNumberFormat().format(feeAmt)
            if (isFa) formattedFee = toPersianDigits(formattedFee)
            var formattedFinal = getNumberFormat().format(totalFinal)
            if (isFa) formattedFinal = toPersianDigits(formattedFinal)
            var normalizedPercentage = trimTrailingZero(activeFeePercent)
            if (isFa) normalizedPercentage = toPersianDigits(normalizedPercentage)

            if (isFa) {
                sb.appendLine("\u2696\ufe0f *\u06a9\u0627\u0631\u0645\u0632\u062f ($normalizedPercentage\u066a):* +$formattedFee $displayToCurrency")
                sb.append("\ud83d\udcb0 *\u0645\u062c\u0645\u0648\u0639 \u0646\u0647\u0627\u06cc\u06cc:* `$formattedFinal` $displayToCurrency\n")
            } else {
                sb.appendLine("\u2696\ufe0f *Fee ($normalizedPercentage%):* +$formattedFee $displayToCurrency")
                sb.append("\ud83d\udcb0 *Total:* `$formattedFinal` $displayToCurrency\n")
            }
        }

        val telegramSig = (getString(R.string.copy_telegram))
        sb.append("\n$telegramSig")

        // trim removes the final newline after the signature.
        return sb.toString().trim()
    }

    // Drops cached pulse data under memory pressure or when leaving the pulse section. KEEP, and
    // any call after destruction, does nothing. Otherwise the running refresh and pending frame
    // work are cancelled first. Ordinal 1 keeps only the current tab's sources in the snapshot and
    // clears the other tab's rows; ordinal 2 drops the whole snapshot and clears both tabs.
    fun applyFilter(trimLevel: CacheTrimLevel) {
        if (trimLevel == CacheTrimLevel.KEEP || isDestroyed) return
        cancelRefresh()
        clearPendingUpdates()
        when (trimLevel.ordinal) {
            0 -> {
                // Nothing to reset at this level
            }
            1 -> {
                val requestedTab = currentScope()
                // selectedTab is the tab not shown; selectTab clears it below.
                val selectedTab = if (requestedTab != PulseRegion.GLOBAL) {
                    PulseRegion.GLOBAL
                } else {
                    PulseRegion.IRAN
                }
                // Market sources that stay valid for the current tab
                val modeSources: Set<MarketSource> = when (requestedTab.ordinal) {
                    // Ordinal 0 gets the source set loadPulseSnapshot allows for GLOBAL, and
                    // ordinal 1 the IRAN set.
                    0 ->
                        setOf(
                            MarketSource.FMP,
                            MarketSource.CRYPTO,
                            MarketSource.MACRO
                        )
                    1 ->
                        setOf(
                            MarketSource.BOURSE,
                            MarketSource.CRYPTO
                        )
                    else -> {
                        throw NoWhenBranchMatchedException()
                        return
                    }
                }
                // Dropped sources become null and the key is rebuilt in loadPulseBundle's format:
                // a flag, then one field per source, with '-' for a missing one. feeEnabled is
                // another name for filterFlag, which applyRegionData sets from the bundle's
                // fromCache, so the flag means the same thing in both places.
                convertState = convertState?.let { cfg ->
                    val allowedFmp = cfg.fmp.takeIf { MarketSource.FMP in modeSources }
                    val allowedCrypto = cfg.crypto.takeIf { MarketSource.CRYPTO in modeSources }
                    val allowedMacro = cfg.macro.takeIf { MarketSource.MACRO in modeSources }
                    val allowedBourse = cfg.bourse.takeIf { MarketSource.BOURSE in modeSources }
                    val keyParts = listOf(
                        allowedFmp?.sourceKey,
                        allowedCrypto?.sourceKey,
                        allowedMacro?.sourceKey,
                        allowedBourse?.sourceKey
                    )
                    val builtKey = buildString {
                        append(if (feeEnabled) '1' else '0')
                        keyParts.forEach { keyPart ->
                            append('|')
                            append(keyPart ?: "-")
                        }
                    }
                    PulseSnapshot(
                        cacheKey = builtKey,
                        fmp = allowedFmp,
                        crypto = allowedCrypto,
                        macro = allowedMacro,
                        bourse = allowedBourse
                    )
                }
                expandedIds.retainAll(CoroutineScopes.forTab(requestedTab))
                selectTab(selectedTab)
            }
            2 -> {
                convertState = null
                expandedIds.clear()
                selectTab(PulseRegion.GLOBAL)
                selectTab(PulseRegion.IRAN)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
    lateinit var btnModeUniversal: TextView
    lateinit var btnModeSheba: TextView
    var lastAmountText: String? = null
    lateinit var etAmount: TextInputEditText
    var lastFromCode: String? = null
    lateinit var tilPercent: TextInputLayout
    var lastToCode: String? = null
    lateinit var resultCard: MaterialCardView
    lateinit var tilFxFrom: TextInputLayout
    lateinit var tilFxTo: TextInputLayout
    var loadJob: Job? = null
    lateinit var acPercent: MaterialAutoCompleteTextView
    var cancelGeneration: Int = 0
    lateinit var acFxFrom: MaterialAutoCompleteTextView
    lateinit var btnFxSwap: MaterialButton
    var pendingRequest: PulseRegion? = null
    var updateGeneration: Int = 0
    var pendingFrame: Runnable? = null
    lateinit var etShebaIban: TextInputEditText
    var rateJob: Job? = null
    var cachedColumns = 2
    lateinit var containerSoon: LinearLayout
    val modeCallback = MultiModeFunction(4, this)
    val pendingCallbacks = LinkedHashSet<Job>()
    val seenCodes = LinkedHashSet<String>()

    // Styles the seven converter input layouts and their seven fields as two parallel lists. It
    // gives the four dropdowns a rounded 18dp popup and styles the two swap buttons with
    // accentColor as their background tint.
    fun applyInputColors(fill: Int, stroke: Int, valueColor: Int, labelColor: Int, accentColor: Int) {
        val layouts = listOf(tilAmount, tilPercent, tilFxFrom, tilFxTo, tilShebaBank, tilShebaAccountNumber, tilShebaIban)
        val fields = listOf(etAmount, acPercent, acFxFrom, acFxTo, acShebaBank, etShebaAccountNumber, etShebaIban)
        
        layouts.forEach { l -> 
            l.defaultHintTextColor = ColorStateList.valueOf(labelColor)
            l.boxStrokeColor = stroke
            l.setBoxBackgroundColor(fill)
            l.setEndIconTintList(ColorStateList.valueOf(labelColor))
        }

        fields.forEach { v -> v.setTextColor(valueColor); v.setHintTextColor(labelColor) }

        listOf(acPercent, acFxFrom, acFxTo, acShebaBank).forEach { d ->
            val popupBg = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dpToPx(18).toFloat()
                setColor(fill)
                setStroke(dpToPx(1), stroke)
            }
            d.setDropDownBackgroundDrawable(popupBg)
        }

        listOf(btnFxSwap, btnShebaSwapMode).forEach { b ->
            b.setTextColor(valueColor)
            b.iconTint = ColorStateList.valueOf(valueColor)
            b.strokeColor = ColorStateList.valueOf(stroke)
            b.backgroundTintList = ColorStateList.valueOf(accentColor)
            b.cornerRadius = dpToPx(22)
        }
    }

    // Derives the grid column count from the width in dp and the font scale. A non-positive width
    // reuses the cached count, or 2. Font scales below 1 count as 1 and scales above 3 as 3;
    // larger scales need wider cells. Columns are floor((width + 10) / (cell + 10)), clamped to
    // 1..6. Example: 360dp at scale 1 gives floor(370 / 170) = 2; 600dp gives 3, but at scale 1.5
    // it gives floor(610 / 215) = 2.
    fun columnCount(widgetWidthDp: Int): Int {
        if (widgetWidthDp <= 0) return if (cachedColumns > 0) cachedColumns else 2
        
        val fontScale = resources.configuration.fontScale
        // Ensure it's not negative or zero
        val safeWidth = if (widgetWidthDp < 1) 1 else widgetWidthDp
        
        // Strict check for finite number
        val safeFontScale = if (fontScale.isFinite() && fontScale > 0) fontScale else 1.0f
        val scale = safeFontScale.coerceIn(1.0f, 3.0f)
        
        // Larger font scales need wider cells
        val cellThreshold = when {
            scale >= 2.0f -> 280f
            scale >= 1.75f -> 240f
            scale >= 1.5f -> 205f
            scale >= 1.3f -> 176f
            else -> 160f
        }
        
        val cols = floor((safeWidth + 10f) / (cellThreshold + 10f)).toInt()
        return cols.coerceIn(1, 6)
    }

    // Colours the converter mode strip: the active mode gets tabActiveText at full opacity, the
    // other mode tabInactiveText at 0.82 alpha.
    fun updateModeTabs(tabFrameBg: Int, tabFrameBorder: Int, tabIndicatorBg: Int, tabActiveText: Int, tabInactiveText: Int) {
        findViewById<View>(R.id.convertModeFrame)?.background = createStrokeBackground(tabFrameBg, tabFrameBorder, 22)
        findViewById<View>(R.id.convertTabIndicator)?.background = createStrokeBackground(tabIndicatorBg, Color.TRANSPARENT, 18)

        val convertCurrency = btnModeUniversal
        val isConvert = convertMode == ConverterType.UNIVERSAL
        convertCurrency.background = createRippleBackground(18)
        convertCurrency.setTextColor(if (isConvert) tabActiveText else tabInactiveText)
        convertCurrency.alpha = if (isConvert) 1f else 0.82f

        val convertSheba = btnModeSheba
        val isSheba = convertMode == ConverterType.SHEBA
        convertSheba.background = createRippleBackground(18)
        convertSheba.setTextColor(if (isSheba) tabActiveText else tabInactiveText)
        convertSheba.alpha = if (isSheba) 1f else 0.82f
    }

    // Invalidates pulse work that has not run yet. updateGeneration moves on first. The pending
    // jobs are copied and the set is cleared before cancelling, so a callback that touches
    // pendingCallbacks during cancel sees an empty set. pendingFrame is removed from both views it
    // may have been posted to. activeTab is cleared so the next refreshPulse does not stop at its
    // same-scope, same-key check.
    fun clearPendingUpdates() {
        updateGeneration++
        
        // Run and drop the pending cancel actions
        val currentPending = pendingCallbacks.toList()
        pendingCallbacks.clear()
        currentPending.forEach { it.cancel() }
        
        // Clear frame runnables specifically
        pendingFrame?.let { r ->
            if (::containerSoon.isInitialized) {
                containerSoon.removeCallbacks(r)
            }
            window.decorView.removeCallbacks(r)
        }
        pendingFrame = null
        
        activeTab = null
        pendingRequest = null
    }

    // Refreshes the scrolling ticker from local tiles. It first picks the listed symbols, each
    // matched by group and by code or title; when fewer than 6 are found, other local tiles are
    // added until the list reaches 12. Each tile becomes a record with a formatted price, the most
    // telling change and a label, Persian in the fa locale. The ticker is rebuilt, at its current
    // offset, only when the records differ.
    fun updateTicker(list: List<Tile>) {
        if (!::seamlessMarketTicker.isInitialized) return

        // 1. Pick the listed assets; when fewer than 6 are found, top up to 12 from the rest
        val targetSymbols = listOf("USD", "EUR", "USDT", "BTC", "GOLD", "GOLD18", "EMAMI", "AED", "TRY", "GBP", "CAD", "CNY", "RUB", "IQD")
        val priorityFiatSymbols = setOf("USD", "EUR", "USDT", "AED", "TRY", "GBP", "CAD", "CNY", "RUB", "IQD")
        val minimumDisplayCount = 12

        // Symbols are looked up in the order of targetSymbols, so that order becomes the ticker
        // order; unmatched symbols are skipped.
        val displayItems = targetSymbols.mapNotNull { target ->
            when {
                target in priorityFiatSymbols -> list.find { it.group == "currency" && it.code.equals(target, ignoreCase = true) }
                target == "BTC" -> list.find { it.group == "crypto" && it.code.equals("BTC", ignoreCase = true) }
                // GOLD is looked up among crypto tiles, GOLD18 among gold tiles by code or title,
                // and EMAMI among coin tiles by title.
                target == "GOLD" -> list.find { it.group == "crypto" && it.code.equals("GOLD", ignoreCase = true) }
                target == "GOLD18" -> list.find { 
                    it.group == "gold" && (it.code.equals("GOLD18", ignoreCase = true) || it.title.contains("Gold 18", ignoreCase = true))
                }
                target == "EMAMI" -> list.find { it.group == "coin" && it.title.contains("Emami", ignoreCase = true) }
                else -> null
            }
        }
            .distinctBy { it.id }
            .let { selected ->
                if (selected.size >= 6) selected
                else {
                    // Example: 4 matches add up to 8 fallback tiles, in list order, for a total of
                    // 12.
                    val fallback = list.asSequence()
                        .filter { item -> selected.none { it.id == item.id } }
                        .filter { it.group == "currency" || it.group == "crypto" || it.group == "gold" || it.group == "coin" }
                        .take(minimumDisplayCount - selected.size)
                        .toList()
                    selected + fallback
                }
            }

        // 2. Map to ConversionRecord for the premium ticker
        val items = displayItems.map { tile ->
            val symbol = tile.code
            val name = tile.title
            // A market price counts only when it is finite and positive. Prices under 10 get up to
            // 4 fraction digits, others up to 2.
            val safePrice = tile.marketPrice?.toDouble()?.takeIf { it.isFinite() && it > 0 }
            
            val valStr = if (safePrice != null) {
                val formatter = NumberFormat.getNumberInstance(java.util.Locale.getDefault())
                formatter.minimumFractionDigits = 0
                formatter.maximumFractionDigits = if (safePrice < 10) 4 else 2
                formatter.format(safePrice)
            } else {
                // Without a market price the sell price is used, then the buy price, then "--".
                val raw = tile.sell ?: tile.buy
                if (raw == null) "--"
                else {
                    when {
                        symbol.equals("BTC", true) -> {
                            val d = raw.toDouble()
                            when {
                                // BTC values are shortened: 1,250,000 shows as 1.25M and 12,500 as
                                // 12,500 with grouping.
                                d >= 1_000_000_000 -> String.format(java.util.Locale.getDefault(), "%.2fB", d / 1_000_000_000)
                                d >= 1_000_000 -> String.format(java.util.Locale.getDefault(), "%.2fM", d / 1_000_000)
                                d >= 1_000 -> String.format(java.util.Locale.getDefault(), "%,.0f", d)
                                else -> getNumberFormat().format(d)
                            }
                        }
                        symbol.equals("GOLD", true) -> getNumberFormat().format(raw)
                        else -> NumberFormat.getInstance(java.util.Locale.getDefault()).format(raw)
                    }
                }
            }

            val change24h = tile.change24h
            val change1h = tile.change1h
            val change7d = tile.change7d
            val change30d = tile.change30d
            // The first change of at least 0.01 in absolute value wins, checked in the order 24h,
            // 7d, 30d, 1h; failing that, the first non-null change in the same order.
            val highFlow = when {
                isSignificantChange(change24h) -> change24h
                isSignificantChange(change7d) -> change7d
                isSignificantChange(change30d) -> change30d
                isSignificantChange(change1h) -> change1h
                change24h != null -> change24h
                change7d != null -> change7d
                change30d != null -> change30d
                else -> change1h
            }

            val displaySymbol = if (Locale.getDefault().language != "fa") {
                when {
                    symbol.equals("GOLD", true) -> "GOLD"
                    symbol.equals("GOLD18", true) -> "GOLD18"
                    name.contains("Emami", true) -> "EMAMI"
                    else -> symbol.uppercase(java.util.Locale.US)
                }
            } else {
                when (symbol.uppercase(java.util.Locale.US)) {
                    "USD" -> "\u062f\u0644\u0627\u0631"
                    "EUR" -> "\u06cc\u0648\u0631\u0648"
                    "USDT" -> "\u062a\u062a\u0631"
                    "AED" -> "\u062f\u0631\u0647\u0645"
                    "TRY" -> "\u0644\u06cc\u0631 \u062a\u0631\u06a9\u06cc\u0647"
                    "GBP" -> "\u067e\u0648\u0646\u062f"
                    "CAD" -> "\u062f\u0644\u0627\u0631 \u06a9\u0627\u0646\u0627\u062f\u0627"
                    "CNY", "RMB" -> "\u06cc\u0648\u0627\u0646 \u0686\u06cc\u0646"
                    "RUB" -> "\u0631\u0648\u0628\u0644 \u0631\u0648\u0633\u06cc\u0647"
                    "IQD" -> "\u062f\u06cc\u0646\u0627\u0631 \u0639\u0631\u0627\u0642"
                    "GOLD" -> "\u0627\u0646\u0633 \u0637\u0644\u0627"
                    "GOLD18" -> "\u0637\u0644\u0627\u06cc \u06f1\u06f8"
                    "BTC" -> "\u0628\u06cc\u062a\u200c\u06a9\u0648\u06cc\u0646"
                    else -> if (name.contains("Emami", true)) "\u0633\u06a9\u0647 \u0627\u0645\u0627\u0645\u06cc" else symbol.uppercase(java.util.Locale.US)
                }
            }
            
            ConversionRecord(symbol, valStr, highFlow, displaySymbol)
        }

        // 3. Update the view with scrolling animation
        val orderedItems = items.asSequence()
            .filter { it.symbol.isNotBlank() }
            .distinctBy { it.symbol }
            .toList()
        
        // Blank and repeated symbols were dropped above; an unchanged list leaves the running
        // scroll untouched.
        if (orderedItems != seamlessMarketTicker.items) {
            val currentOffset = seamlessMarketTicker.currentOffset()
            seamlessMarketTicker.stopAutoScroll(false)
            seamlessMarketTicker.items = orderedItems
            seamlessMarketTicker.rebuildContent(currentOffset)
        }
    }

    // Abandons the running pulse load. cancelGeneration moves on so the old job can tell it was
    // replaced, and the job is cancelled and forgotten. refreshInProgress is not touched here.
    fun cancelRefresh() {
        cancelGeneration++
        loadJob?.cancel(null)
        loadJob = null
        activeRequest = null
    }

    lateinit var toolbarStatusDot: View
    lateinit var toolbarSubtitleText: TextView
    lateinit var tvConvertMeta: TextView
    lateinit var tvConvertResult: TextView
    lateinit var hiddenTileIds: List<String>
    @JvmField
    var sortKey: String = ""

    var glowAnimator: ObjectAnimator? = null

    var dataSource: ChartState? = null

    var clockStyleIndex = 0

    var convertRateState: PulseRegion? = null

    var lastRefreshTime = 0L

    var dividerView: View? = null
    var isWindowFullyVisible: Boolean = false

    // Draws the toolbar clock in one of three calendars chosen by clockStyleIndex: Jalali in
    // Tehran time, Umm al-Qura Hijri in Baghdad time, or Gregorian in GMT. The text is normalised
    // to ASCII digits, parsed back into a ClockTime through DateTextFormatter's pattern, and
    // formatted in the widest style that fits. A label the pattern cannot read throws
    // IllegalStateException. With animate set, the old text slides out to the left and the new one
    // slides in from the right.
    fun updateClockLabel(animate: Boolean) {
        if (!::toolbarSubtitleText.isInitialized || isRefreshing) return

        val ORBITAL_TRANSLATION_DP = 18f

        val calendarTypes = DateTextFormatter.calendarTypes
        // The double modulo keeps negative indices valid: index -1 with 3 calendars gives ((-1 %
        // 3) + 3) % 3 = 2.
        val type = calendarTypes[(clockStyleIndex % calendarTypes.size + calendarTypes.size) % calendarTypes.size]

        val rawDateTimeRef = when (type) {
            CalendarType.TEHRAN_JALALI -> {
                val cal = GregorianCalendar(TimeZone.getTimeZone("Asia/Tehran")).apply { time = Date() }
                val year = cal[Calendar.YEAR]
                val month = cal[Calendar.MONTH] + 1
                val day = cal[Calendar.DAY_OF_MONTH]
                val hour = cal[Calendar.HOUR_OF_DAY]
                val minute = cal[Calendar.MINUTE]
                val second = cal[Calendar.SECOND]
                val (jalaliYear, jalaliMonth, jalaliDay) = toJalaliDate(year, month, day)
                // Persian digits are only substituted in the fa locale; the normalisation below
                // undoes them before parsing.
                toPersianDigits(String.format(
                    Locale.US,
                    "%04d/%02d/%02d • %02d:%02d:%02d",
                    jalaliYear,
                    jalaliMonth,
                    jalaliDay,
                    hour,
                    minute,
                    second
                ))
            }

            CalendarType.BAGHDAD_HIJRI -> {
                // ICU's Umm al-Qura calendar in the ar_IQ locale; ICU months are also zero-based,
                // hence the + 1.
                val cal =
                    android.icu.util.Calendar.getInstance(
                        android.icu.util.TimeZone.getTimeZone("Asia/Baghdad"),
                        ULocale("ar_IQ@calendar=islamic-umalqura")
                    ).apply { time = Date() }
                toPersianDigits(String.format(
                    Locale.US,
                    "%04d/%02d/%02d • %02d:%02d:%02d",
                    cal[android.icu.util.Calendar.YEAR],
                    cal[android.icu.util.Calendar.MONTH] + 1,
                    cal[android.icu.util.Calendar.DAY_OF_MONTH],
                    cal[android.icu.util.Calendar.HOUR_OF_DAY],
                    cal[android.icu.util.Calendar.MINUTE],
                    cal[android.icu.util.Calendar.SECOND]
                ))
            }

            CalendarType.GMT_GREGORIAN -> {
                val defaultFormatter =
                    SimpleDateFormat("yyyy-MM-dd • HH:mm:ss", Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("GMT")
                    }
                defaultFormatter.format(
                    Date()
                )
            }
        }

        // Persian and Arabic-Indic digits become ASCII digits so the label can be parsed
        val normalizedDateTimeRef = buildString(rawDateTimeRef.length) {
            rawDateTimeRef.forEach { char ->
                var charCode = char.code

                // Subtracting (block start - 48) maps each digit to its ASCII code, so the first
                // code of each range becomes 48, the digit '0'.
                if (charCode in 1776..1785) {
                    charCode -= (1776 - 48)
                } else if (charCode in 1632..1641) {
                    charCode -= (1632 - 48)
                }
                append(charCode.toChar())
            }
        }

        // Groups 1 to 5 are read as year, month, day, hour and minute; the seconds are not used.
        val parsed =
            DateTextFormatter.formatter.find(normalizedDateTimeRef)
        if (parsed == null) {
            error("Unsupported clock label: $rawDateTimeRef")
        }

        val clockTime = ClockTime(
            type,
            CalendarDate(
                parsed.groupValues[1].toInt(),
                parsed.groupValues[2].toInt(),
                parsed.groupValues[3].toInt()
            ),
            parsed.groupValues[4].toInt(),
            parsed.groupValues[5].toInt()
        )

        val locale = Locale.getDefault()

        var formatted = DateTextFormatter.formatDateTime(clockTime, LabelStyle.NORMAL, locale)

        // Before the first layout the width is 0, which goes straight to the compact style without
        // measuring. TIME_ONLY is chosen only after a measured compact label still overflows.
        val availableWidth = if (::toolbarSubtitleText.isInitialized) {
            (toolbarSubtitleText.width - toolbarSubtitleText.paddingStart - toolbarSubtitleText.paddingEnd).coerceAtLeast(
                0
            )
        } else {
            0
        }

        // Fall back to shorter label styles when the full label does not fit
        if (availableWidth <= 0 || toolbarSubtitleText.paint.measureText(formatted.plainText) > availableWidth) {
            formatted =
                DateTextFormatter.formatDateTime(clockTime, LabelStyle.COMPACT, locale)
            if (availableWidth > 0 && toolbarSubtitleText.paint.measureText(formatted.plainText) > availableWidth) {
                formatted =
                    DateTextFormatter.formatDateTime(clockTime, LabelStyle.TIME_ONLY, locale)
            }
        }

        val outputText = formatted.displayText

        toolbarSubtitleText.apply {
            val orbitalTranslationPixels =
                ORBITAL_TRANSLATION_DP * this@MainActivity.resources.displayMetrics.density
            // The screen reader text is the plain label, set at once even when the animation swaps
            // the visible text later.
            contentDescription = formatted.plainText

            if (!animate) {
                alpha = 1f
                translationX = 0f
                text = outputText
                return
            }

            // Cancelling first lets a new tick restart cleanly from the middle of an animation.
            animate().cancel()
            animate()
                .alpha(0f)
                .translationX(-orbitalTranslationPixels)
                .setDuration(220L)
                .withEndAction {
                    text = outputText
                    translationX = orbitalTranslationPixels
                    alpha = 0.18f
                    animate()
                        .alpha(1f)
                        .translationX(0f)
                        .setDuration(420L)
                        .setInterpolator(DecelerateInterpolator(1.6f))
                        .start()
                }
                .start()
        }
    }

    // Runs the Sheba conversion for the current mode and fills the result, the detail lines and
    // the share text kept in sortKey. Account mode builds an IBAN from the selected bank and
    // account number; IBAN mode parses the typed IBAN and selects the bank its code names, when
    // known. A null from either builder leaves the previous output. Validation failures throw
    // IllegalArgumentException with a localised message, which is shown as is; any other exception
    // shows a generic error. Both failure paths clear sortKey, so no old share text remains.
    fun convertSheba() {
        try {
            val account = if (!isIbanMode) {
                buildShebaAccount(
                    selectedBank,
                    etShebaAccountNumber.text?.toString().orEmpty()
                ) ?: return
            } else {
                parseSheba(etShebaIban.text?.toString().orEmpty()) ?: return
            }

            if (isIbanMode) {
                val bank = mapById()[account.bankCode]
                if (bank != null) {
                    selectedBank = bank
                    updateShebaBank()
                }
            }

            val validationText = if (account.isValid)
                getString(R.string.status_valid)
            else
                getString(R.string.status_invalid)

            val bankName = account.bankName
            val bankCode = account.bankCode

            if (!isIbanMode) {
                tvConvertResult.text = account.formattedIban
                val details = listOf(
                    getString(R.string.sheba_detail_bank, bankName),
                    getString(R.string.sheba_detail_bank_code, bankCode),
                    getString(R.string.sheba_detail_account_type, account.accountType),
                    getString(R.string.sheba_detail_raw_account, account.accountNumber),
                    getString(R.string.sheba_detail_account_18, account.account18),
                    getString(R.string.sheba_detail_validation, validationText)
                )
                tvConvertMeta.text = details.joinToString("\n")
            } else {
                tvConvertResult.text = account.accountNumber
                val details = listOf(
                    getString(R.string.sheba_detail_bank, bankName),
                    getString(R.string.sheba_detail_bank_code, bankCode),
                    getString(R.string.sheba_detail_account_type, account.accountType),
                    getString(R.string.sheba_detail_account_18, account.account18),
                    getString(R.string.sheba_detail_iban, account.formattedIban),
                    getString(R.string.sheba_detail_validation, validationText)
                )
                tvConvertMeta.text = details.joinToString("\n")
            }

            sortKey = buildList {
                add("🏦 *" + getString(R.string.sheba_detail_bank, bankName) + "*")
                add("🔢 " + getString(R.string.sheba_detail_bank_code, bankCode))
                add("🆔 " + getString(R.string.sheba_detail_account_number, account.accountNumber))
                add("💳 " + getString(R.string.sheba_detail_iban, account.iban))
                add("✅ " + getString(R.string.sheba_detail_validation, validationText))
            }.joinToString("\n")
        } catch (e: IllegalArgumentException) {
            tvConvertResult.text = "--"
            val validationText = e.message
                ?: getString(R.string.sheba_error_invalid_input)
            tvConvertMeta.text = validationText
            sortKey = ""
        } catch (e: Exception) {
            tvConvertResult.text = "--"
            tvConvertMeta.text = getString(R.string.sheba_error_conversion)
            sortKey = ""
        }
    }

    fun refreshStoryState() {
        if (storyRingView == null) return
        val currentHash = storyActiveHash
        val seenHash = getSharedPreferences("StoryPrefs", MODE_PRIVATE)
            .getLong("seen_story_hash", 0L)
        val shouldShowRing = items.isNotEmpty() && currentHash != seenHash
        setStoryRingVisible(shouldShowRing)
    }

    /** Looks the stories up, keeps their URLs and hash (in memory and in StoryPrefs) and updates the ring. */
    suspend fun fetchStories(prefs: SharedPreferences) {
        val (urls, hash) = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { fetchImageList() } ?: return
        items = ArrayList(urls)
        storyActiveHash = hash
        prefs.edit().putString("cached_story_urls_v2", urls.joinToString("\n"))
            .putLong("cached_story_active_hash_v2", hash)
            .putLong("story_last_check_ms_v2", System.currentTimeMillis()).apply()
        refreshStoryState()
    }

    /** Shows the Tehran clock now and keeps it current through clockTicker. */
    fun startClockTicker() {
        uiHandler.removeCallbacks(clockTicker)
        uiHandler.post(clockTicker)
    }

    /** Redraws the clock label and runs again at the next minute. */
    fun tickClock() {
        if (isDestroyed) return
        // The calendar now shown is redrawn; the cycle task has already moved the index past it.
        clockStyleIndex--
        updateClockLabel(false)
        clockStyleIndex++
        uiHandler.postDelayed(clockTicker, 60_000L - System.currentTimeMillis() % 60_000L)
    }

    /** The grid's span count, with the spacing that goes with it. */
    fun setColumns(spanCount: Int) {
        (rv.layoutManager as? GridLayoutManager)?.spanCount = spanCount
        cachedColumns = spanCount
        applyGridSpacing(spanCount)
    }

    /** Runs the grid's layout animation once, after the first tiles arrive. */
    fun scheduleAnimation() {
        if (animationScheduled) return
        animationScheduled = true
        rv.scheduleLayoutAnimation()
    }

    /** Brings a collapsed header back into view. */
    fun restoreHeader() {
        headerCollapsed = false
        toolbar.animate().translationY(0f).setDuration(180L).start()
    }

    /** Dims the pulse section while its rows are rebuilt. */
    fun showPulseLoading() {
        isShimmerShowing = true
        findViewById<View>(R.id.marketPulseRoot)?.alpha = 0.6f
    }

    fun hidePulseLoading() {
        isShimmerShowing = false
        findViewById<View>(R.id.marketPulseRoot)?.alpha = 1f
    }

    /** The rows already drawn for this key stay; the section is shown as it is. */
    fun showCachedPulse() {
        findViewById<View>(R.id.marketPulseRoot)?.visibility = View.VISIBLE
        postPulseScroll()
    }

    /**
     * Hides a tile from the grid: saves the adapter's order as user-edited, then hides it through
     * TileUtils; the last visible tile stays, with a notice. Hiding offers undo.
     */
    fun hideRateTile(tile: Tile) {
        val allIds = ArrayList(allTiles.map { it.id })
        preferences().edit().putString(KEY_TILE_ORDER, adapter.getIds().joinToString(","))
            .putBoolean(KEY_USER_REORDERED, true).apply()
        if (!TileUtils.setTileVisible(this, tile.id, false, allIds)) {
            Snackbar.make(rv, R.string.rates_keep_one_tile, Snackbar.LENGTH_SHORT).show()
            return
        }
        tileVisibilityRevision = getSharedPreferences("rate_tiles_visibility_v1", MODE_PRIVATE).getInt("revision", 0)
        refreshTiles()
        Snackbar.make(rv, getString(R.string.rates_tile_hidden, tile.title), Snackbar.LENGTH_LONG)
            .setAction(R.string.action_undo) {
                TileUtils.setTileVisible(this, tile.id, true, allIds)
                refreshTiles()
            }.show()
    }

    fun applyStatusDot(state: DataSource) {
        when (state) {
            DataSource.LOADING -> {
                toolbarStatusDot.setBackgroundResource(R.drawable.bg_status_dot_gray)
                toolbarStatusGlow.visibility = View.GONE
                resetToolbarStatus()
            }

            DataSource.SAVED, DataSource.FRESH -> {
                toolbarStatusDot.setBackgroundResource(R.drawable.bg_status_dot_green)
                toolbarStatusGlow.visibility = View.VISIBLE
                startStatusPulse()
            }

            DataSource.UPDATING -> {
                toolbarStatusDot.setBackgroundResource(R.drawable.bg_status_dot_yellow)
                toolbarStatusGlow.visibility = View.GONE
                resetToolbarStatus()
            }

            DataSource.CACHE -> {
                toolbarStatusDot.setBackgroundResource(R.drawable.bg_status_dot_red)
                toolbarStatusGlow.visibility = View.GONE
                resetToolbarStatus()
            }
        }
    }

    fun clearRestoreState() {
        preferences().edit()
            .remove("restore.screen")
            .remove("restore.convert_mode")
            .remove("restore.pulse_tab")
            .remove("restore.grid_position")
            .remove("restore.grid_offset")
            .remove("restore.pulse_scroll_y")
            .remove("restore.convert_scroll_y")
            .apply()
    }

    fun updateConvertResult() {
        if (ratesByCode.isEmpty()) {
            tvConvertResult.text = "--"
            tvConvertMeta.text = getString(R.string.msg_fx_unavailable)
            return
        }

        val amount = etAmount.text?.toString().orEmpty().replace(",", "").trim().toDoubleOrNull()
        if (amount == null) {
            tvConvertResult.text = "--"
            val fromRate = ratesByCode[fromCurrency]
            val toRate = ratesByCode[toCurrency]
            val singleRate = if (fromRate == null || toRate == null || fromRate == 0.0) {
                "--"
            } else {
                getNumberFormat().format(toRate / fromRate)
            }
            tvConvertMeta.text = "1 ${fromCurrency} = $singleRate ${toCurrency}"
            return
        }

        val fromRate = ratesByCode[fromCurrency]
        val toRate = ratesByCode[toCurrency]
        if (fromRate == null || toRate == null || fromRate == 0.0) {
            tvConvertResult.text = "--"
            tvConvertMeta.text = getString(R.string.msg_fx_unavailable)
            return
        }

        val converted = amount * toRate / fromRate
        val total = if (feePercent == null) converted else converted * (1 + feePercent!! / 100.0)
        val toSuffix = " ${if (toCurrency == "TMN") "TMN" else toCurrency}"
        tvConvertResult.text = getNumberFormat().format(total) + toSuffix

        val feeLine = if (feePercent == null) {
            ""
        } else {
            val feeValue = total - converted
            "\n${getNumberFormat().format(converted)}$toSuffix + ${
                trimTrailingZero(
                    feePercent!!
                )
            }% (${getNumberFormat().format(feeValue)}$toSuffix)"
        }
        tvConvertMeta.text = "${getNumberFormat().format(amount)} $fromCurrency → ${
            getNumberFormat().format(converted)
        }$toSuffix$feeLine"
    }

    var bottomBarLocked = false
    var filterFirst: String? = null
    var initialLayoutPosted = false
    var filterSecond: String? = null
    var filterThird: String? = null
    var filterFourth: String? = null
    var filterFifth: String? = null
    var filterSixth: String? = null
    var filterSeventh: String? = null
    var filterEighth: String? = null
    var filterFlag = false
    var pulseSnapshot: PulseSnapshot? = null
    lateinit var btnThemeWrap: View
    var pulseLoadJob: Job? = null
    var pulseLoadGeneration = 0
    var pulseLoadRegion: PulseRegion? = null
    /** Set by ActivityTaskRunner(2) before it launches the startup prompts, so they run once. */
    @JvmField var loadStarted = false
    lateinit var toolbarSearchContainer: LinearLayout
    lateinit var etToolbarSearch: EditText
    lateinit var gestureDetector: GestureDetector
    var touchStartedOnTicker = false
    var animationRunning = false
    lateinit var toolbarTitleText: TextView
    lateinit var tvLangToggle: TextView
    var lastRates: QuoteSnapshot? = null
    lateinit var adapter: RateTileAdapter

    @Volatile
    var destroyed = false
    var tickerJob: Job? = null
    var isEditMode = false
    var selectedIndex = 0
    var refreshInProgress = false
    var lastPrice: Double? = null
    var refreshForced = false
    var delayedTask: DelayedActivityTask? = null
    var refreshWithPulse = false
    var refreshPulseRegion: PulseRegion? = null
    var pendingForcedRefresh = false
    var pendingPulseRefresh = false
    var savedLayoutState: Parcelable? = null
    var savedScrollPosition: Int? = null
    var scrollRestorePosted = false
    val refreshTask = ActivityTaskRunner(4, this)
    var pendingItems: List<Any>? = null
    var bottomBarShown = false

    fun selectTab(y: PulseRegion) {
        if (containerPulse == null) return
        when (y) {
            PulseRegion.GLOBAL -> {
                findViewById<LinearLayout>(R.id.containerPulseMacroRows)?.removeAllViews()
                findViewById<LinearLayout>(R.id.containerPulseMarketRows)?.removeAllViews()
                findViewById<LinearLayout>(R.id.containerPulseStockRows)?.removeAllViews()
                findViewById<LinearLayout>(R.id.containerPulseCryptoRows)?.removeAllViews()
            }
            PulseRegion.IRAN -> {
                findViewById<LinearLayout>(R.id.containerPulseMarketRowsIran)?.removeAllViews()
                findViewById<LinearLayout>(R.id.containerPulseStockRowsIran)?.removeAllViews()
                findViewById<LinearLayout>(R.id.containerPulseCryptoRowsIran)?.removeAllViews()
            }
        }
        when (y) {
            PulseRegion.GLOBAL -> {
                findViewById<View>(R.id.heroPulseNasdaq)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseGold)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseBrent)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseBtc)?.setOnClickListener(null)
            }
            PulseRegion.IRAN -> {
                findViewById<View>(R.id.heroPulseNasdaqIran)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseGoldIran)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseBrentIran)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseBtcIran)?.setOnClickListener(null)
            }
        }
        when (y) {
            PulseRegion.GLOBAL -> {
                findViewById<MiniTrendView>(R.id.trendPulseNasdaq)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseGold)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseBrent)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseBtc)?.setData(emptyList(), null)
            }
            PulseRegion.IRAN -> {
                findViewById<MiniTrendView>(R.id.trendPulseNasdaqIran)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseGoldIran)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseBrentIran)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseBtcIran)?.setData(emptyList(), null)
            }
        }
        lastRenderedByRegion.remove(y)
        cachedRates.remove(y)
    }

    /** Opens the toolbar search field in place of the normal toolbar content (hideToolbarSearch closes it). */
    fun showToolbarSearch() {
        toolbarNormalContent.visibility = View.GONE
        toolbarSearchContainer.apply { visibility = View.VISIBLE; alpha = 1f; scaleX = 1f }
        etToolbarSearch.requestFocus()
    }

    fun hideToolbarSearch() {
        if (toolbarSearchContainer.visibility == View.GONE) return
        toolbarSearchContainer.animate()
            .alpha(0f)
            .scaleX(0.92f)
            .setDuration(140L)
            .withEndAction(ActivityTaskRunner(9, this))
            .start()
        etToolbarSearch.setText("")
        adapter.filterQuery = ("").trim().lowercase(Locale.getDefault())
        adapter.applyFilter()
    }

    // Null as long as any part of the filter is still missing
    fun currentFilter(): CacheBundle? {
        val first = filterFirst ?: return null
        val second = filterSecond ?: return null
        val third = filterThird ?: return null
        val fourth = filterFourth ?: return null
        val fifth = filterFifth ?: return null
        val sixth = filterSixth ?: return null
        val seventh = filterSeventh ?: return null
        val eighth = filterEighth ?: return null
        return CacheBundle(first, second, third, fourth, fifth, sixth, seventh, eighth, filterFlag)
    }

    fun scopeCacheKey(y: PulseRegion): String {
        val symbols = when (y) {
            PulseRegion.GLOBAL -> PulseSymbolStore.globalSymbols(this).joinToString("|")
            PulseRegion.IRAN -> PulseSymbolStore.iranSymbols(this).joinToString("|")
        }
        val selection = PulseSectionStore.load(this, y)
        return symbols + "#" + selection.order.joinToString("|", transform = SectionKeyFormatter(4, selection))
    }

    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
    fun dpToPx(value: Int): Int = dp(value)

    fun loadPulse(y: PulseRegion) {
        if (!destroyed && currentSection == HomeScreen.SOON && expandedKeys.contains(y)) {
            if (expandedIds.contains(y) && pulseSnapshot != null) {
                refreshPulse()
                return
            }
            val filter = currentFilter() ?: return
            val runningJob = pulseLoadJob
            // Start a new load unless one for the same region is still running
            if (runningJob == null || !runningJob.isActive || pulseLoadRegion != y) {
                val snapshot = pulseSnapshot
                val generation = ++pulseLoadGeneration
                pulseLoadJob?.cancel(null)
                pulseLoadRegion = y
                val job = lifecycleScope.launch(block = PulseLoadTask(generation, this, y, filter, snapshot))
                pulseLoadJob = job
                job.invokeOnCompletion(PulseJobCompletionHandler(this, job, 0))
            }
        }
    }

    fun exitEditMode() {
        if (!isEditMode) return
        isEditMode = false
        adapter.setHideMode(false)
        toolbarTitleText.setText(R.string.app_name)
        val language = getSharedPreferences("dolarrates_ui", MODE_PRIVATE).getString("Locale.Helper.Selected.Language", "en")
        tvLangToggle.text = if ((language ?: "en") == "fa") "FA" else "EN"
        tvLangToggle.contentDescription = getString(R.string.cd_language)
        btnThemeWrap.visibility = View.VISIBLE
        updateClockLabel(false)
    }

    // Only the latest refresh may clear the state and start a queued one
    fun onRefreshFinished(generation: Int) {
        if (generation == refreshGeneration) {
            refreshInProgress = false
            refreshForced = false
            refreshWithPulse = false
            refreshPulseRegion = null
            if ((pendingForcedRefresh || pendingPulseRefresh) && !destroyed) {
                val force = pendingForcedRefresh
                val withPulse = pendingPulseRefresh || currentSection == HomeScreen.SOON
                pendingForcedRefresh = false
                pendingPulseRefresh = false
                refreshData(force, withPulse)
            }
        }
    }

    public override fun attachBaseContext(context: Context) {
        super.attachBaseContext(LocaleHelper.wrap(context, LocaleHelper.savedLanguage(context)))
    }

    fun getNumberFormat(): NumberFormat = numberFormatter.value

    fun mapById() = bankOptions.associateBy { it.code }

    fun preferences(): SharedPreferences = bankLookup.value as SharedPreferences
    val prefs get() = preferences()

    // Gestures that start on the market ticker are not passed to the gesture detector
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            touchStartedOnTicker = if (this::seamlessMarketTicker.isInitialized && seamlessMarketTicker.isShown) {
                val location = IntArray(2)
                seamlessMarketTicker.getLocationOnScreen(location)
                event.rawX >= location[0] &&
                    event.rawX <= seamlessMarketTicker.width + location[0] &&
                    event.rawY >= location[1] &&
                    event.rawY <= seamlessMarketTicker.height + location[1]
            } else {
                false
            }
        }
        if (!touchStartedOnTicker) {
            gestureDetector.onTouchEvent(event)
        }
        val handled = super.dispatchTouchEvent(event)
        if (event.actionMasked != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_CANCEL) {
            return handled
        }
        touchStartedOnTicker = false
        return handled
    }

    fun getDefaultChartRange(): String {
        var range = "24h"
        val stored = getSharedPreferences("rateo_preferences_v1", MODE_PRIVATE).getString("default_chart_range", "24h")
        if (stored != null) {
            val valid = stored.takeIf { setOf("1h", "24h", "7d", "30d").contains(it) }
            if (valid != null) {
                range = valid
            }
        }
        return range
    }

    fun applyGridSpacing(spanCount: Int) {
        gridDecoration?.let { rv.removeItemDecoration(it) }
        val spacing = dp(if (spanCount >= 3) 6 else 5)
        val decoration = GridSpacingItemDecoration(spanCount, spacing)
        rv.addItemDecoration(decoration)
        gridDecoration = decoration
    }

    fun isDarkTheme(): Boolean {
        val stored = preferences().getString(KEY_DEFAULT_THEME, THEME_DARK)
        return (stored ?: THEME_DARK) == THEME_DARK
    }

    fun restoreScrollPosition() {
        if (!scrollRestorePosted && this::rv.isInitialized) {
            if (this::adapter.isInitialized && adapter.allItems.size != 0 &&
                (gridLayoutState != null || gridPosition != null)
            ) {
                scrollRestorePosted = true
                rv.postOnAnimation(ActivityTaskRunner(7, this))
            }
        }
    }

    // A refresh requested while another is running is queued and started once it finishes
    fun refreshData(force: Boolean, withPulse: Boolean) {
        val region = if (withPulse) currentScope() else null
        val showLoading = force && region != null
        if (showLoading) {
            updateRefreshButton(LoadState.LOADING)
        }
        if (refreshInProgress) {
            if (force && !refreshForced) {
                pendingForcedRefresh = true
            }
            if (region != null && (!refreshWithPulse || refreshPulseRegion != region)) {
                pendingPulseRefresh = true
            }
            return
        }
        refreshInProgress = true
        refreshForced = force
        refreshWithPulse = withPulse
        refreshPulseRegion = region
        refreshGeneration++
        val generation = refreshGeneration
        swipe.isRefreshing = true
        val filter = currentFilter()
        Thread(RefreshWorker(this, force, region, generation, filter, showLoading)).start()
    }

    fun postPulseScroll() {
        val scrollView = findViewById<ScrollView>(R.id.scrollMarketPulse)
        scrollView?.post(ScrollViewTask(this, scrollView, 1))
    }

    fun scheduleDelayedTask(value: Int) {
        delayedTask?.let { window.decorView.removeCallbacks(it) }
        val task = DelayedActivityTask(this, value, 2)
        delayedTask = task
        window.decorView.postDelayed(task, 700L)
    }

    fun createRippleBackground(radiusDp: Int): RippleDrawable {
        val content = GradientDrawable()
        content.shape = GradientDrawable.RECTANGLE
        content.cornerRadius = dp(radiusDp).toFloat()
        content.setColor(0)
        val rippleColor = ColorStateList.valueOf(if (isDarkTheme()) 0x33FFFFFF else 0x1A000000)
        val mask = GradientDrawable()
        mask.shape = GradientDrawable.RECTANGLE
        mask.cornerRadius = dp(radiusDp).toFloat()
        mask.setColor(-1)
        return RippleDrawable(rippleColor, content, mask)
    }

    fun scheduleInitialLayout() {
        if (!initialLayoutPosted && this::toolbar.isInitialized) {
            if (this::rv.isInitialized) {
                initialLayoutPosted = true
                rv.post(ActivityTaskRunner(10, this))
            }
        }
    }

    fun roundedBackground(fillColor: Int, strokeColor: Int, radiusDp: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = dp(radiusDp).toFloat()
        drawable.setColor(fillColor)
        drawable.setStroke(dp(1), strokeColor)
        return drawable
    }
    fun createStrokeBackground(fillColor: Int, strokeColor: Int, radiusDp: Int) = roundedBackground(fillColor, strokeColor, radiusDp)

    fun currentScope(): PulseRegion {
        if (pulseTab == "iran") {
            return PulseRegion.IRAN
        }
        return PulseRegion.GLOBAL
    }

    fun setBottomBarVisible(visible: Boolean) {
        if (!bottomBarLocked && currentSection != HomeScreen.CONVERT && bottomBarShown != visible) {
            bottomBarShown = visible
            val bar = findViewById<FrameLayout>(R.id.bottomBarFrame) ?: return
            if (visible) {
                bar.animate().translationY(0f).alpha(1f).setDuration(300L)
                    .setInterpolator(DecelerateInterpolator()).start()
                return
            }
            bar.animate().translationY(bar.height.toFloat() + dp(20)).alpha(0f).setDuration(300L)
                .setInterpolator(AccelerateInterpolator()).start()
        }
    }

    fun setStoryRingVisible(visible: Boolean) {
        if (!this::storyRingView.isInitialized) return
        storyRingView.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            startStoryRingAnimation()
            return
        }
        resetStoryRing()
    }

    fun setupPulseTabs() {
        val indicator = findViewById<View>(R.id.pulseTabIndicator)
        val globalChip = findViewById<TextView>(R.id.chipPulseGlobal)
        globalChip.post(TabIndicatorTask(this, globalChip, indicator, 3))
        findViewById<TextView>(R.id.chipPulseGlobal).setOnClickListener(MainActivityClickHandler(6, this))
        findViewById<TextView>(R.id.chipPulseIran).setOnClickListener(MainActivityClickHandler(7, this))
        val refreshButton = findViewById<TextView>(R.id.btnPulseRefresh)
        refreshButton.setOnClickListener(MainActivityClickHandler(8, this))
        val globalCards = findViewById<View>(R.id.containerPulseGlobalCards)
        val iranCards = findViewById<View>(R.id.containerPulseIranCards)
        val globalTab = findViewById<View>(R.id.chipPulseGlobal)
        val iranTab = findViewById<View>(R.id.chipPulseIran)
        val tabIndicator = findViewById<View>(R.id.pulseTabIndicator)
        val isGlobal = pulseTab == "global"
        globalCards?.visibility = if (isGlobal) View.VISIBLE else View.GONE
        iranCards?.visibility = if (!isGlobal) View.VISIBLE else View.GONE
        tabIndicator?.post(PulseTabIndicatorSync(isGlobal, globalTab, iranTab, tabIndicator))
    }

    lateinit var btnSellTab: LinearLayout
    var convertScrollY: Int? = null
    lateinit var btnBuyTab: LinearLayout
    lateinit var btnBothTab: LinearLayout
    lateinit var iconSell: ImageView
    lateinit var iconBuy: ImageView
    lateinit var iconBoth: ImageView
    var insetListenersAdded = false
    lateinit var textSell: TextView
    var offerFullText: String = ""
    lateinit var textBuy: TextView
    lateinit var textBoth: TextView
    lateinit var universalControls: LinearLayout
    lateinit var shebaControls: LinearLayout
    lateinit var cardConvertResultBox: MaterialCardView
    lateinit var resultLabel: TextView
    lateinit var promoText: TextView
    var tickerState: TickerState? = null
    var count: Int = 0
    lateinit var toolbarNormalContent: View
    lateinit var toolbarNormalCard: MaterialCardView
    lateinit var shebaSwapButton: MaterialButton
    lateinit var btnCloseSearch: TextView
    lateinit var tilHesab: TextInputLayout
    lateinit var statusDot: View
    var labelLayout: TextInputLayout? = null
    lateinit var statusGlow: View
    lateinit var cardView: MaterialCardView
    lateinit var badgeIcon: ImageView
    lateinit var logoPulseView: View
    lateinit var logoBadgeInner: ImageView
    lateinit var shebaAccountInput: TextInputEditText
    lateinit var shebaIbanInput: TextInputEditText
    lateinit var btnCopy: MaterialButton
    lateinit var ebtnThemeToggle: ImageView
    lateinit var itemTouchHelper: ItemTouchHelper
    var storyState: StoryState? = null
    var storyActiveHash: Long = 0L
    var tileVisibilityRevision = 0
    @JvmField
    var feePercent: Double? = null
    var uiState: UiState? = null
    lateinit var marketTickerFrame: TickerView
    var gridLayoutState: Parcelable? = null
    var gridPosition: Int? = null
    var gridOffset: Int = 0
    val deferredTask = ActivityTaskRunner(4, this)
    @JvmField
    var items = ArrayList<String>()
    lateinit var tiles: List<Tile>
    @JvmField var currentSection: HomeScreen = HomeScreen.GRID
    lateinit var converterMode: ConverterType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        currencyUnit = Checks.getPriceUnit(this)

        destroyed = false

        // Saved state first, then the persisted choice, then the default tab
        pulseTab = savedInstanceState?.getString("responsive.pulse_tab")?.takeIf { it == "global" || it == "iran" }
            ?: prefs.getString("restore.pulse_tab", null)?.takeIf { it == "global" || it == "iran" }
                    ?: Checks.defaultPulseTab(this)

        gridLayoutState = savedInstanceState?.getParcelable("responsive.grid_layout")

        gridPosition = when {
            savedInstanceState?.containsKey("responsive.grid_position") == true -> savedInstanceState.getInt("responsive.grid_position")
            prefs.contains("restore.grid_position") -> prefs.getInt("restore.grid_position", 0)
            else -> null
        }

        gridOffset = if (savedInstanceState?.containsKey("responsive.grid_offset") == true) {
            savedInstanceState.getInt("responsive.grid_offset")
        } else {
            prefs.getInt("restore.grid_offset", 0)
        }

        pulseScrollY = when {
            savedInstanceState?.containsKey("responsive.pulse_scroll_y") == true -> savedInstanceState.getInt("responsive.pulse_scroll_y")
            prefs.contains("restore.pulse_scroll_y") -> prefs.getInt("restore.pulse_scroll_y", 0)
            else -> null
        }

        convertScrollY = when {
            savedInstanceState?.containsKey("responsive.convert_scroll_y") == true -> savedInstanceState.getInt("responsive.convert_scroll_y")
            prefs.contains("restore.convert_scroll_y") -> prefs.getInt("restore.convert_scroll_y", 0)
            else -> null
        }

        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContentView(R.layout.activity_main)

        val root = findViewById<View>(R.id.mainRoot)
        if (root != null) {
            val contentLayer = findViewById<View>(R.id.chromeContentLayer)
            if (contentLayer != null) {
                val bottomFrame = findViewById<FrameLayout>(R.id.bottomBarFrame)
                val contentLeft = contentLayer.paddingLeft
                val contentTop = contentLayer.paddingTop
                val contentRight = contentLayer.paddingRight
                val contentBottom = contentLayer.paddingBottom
                val bottomMarginStart = bottomFrame?.layoutParams?.let { (it as? ViewGroup.MarginLayoutParams)?.marginStart } ?: 0
                val bottomMarginEnd = bottomFrame?.layoutParams?.let { (it as? ViewGroup.MarginLayoutParams)?.marginEnd } ?: 0
                val bottomMarginBottom = bottomFrame?.layoutParams?.let { (it as? ViewGroup.MarginLayoutParams)?.bottomMargin } ?: 0

                ViewCompat.setOnApplyWindowInsetsListener(
                    root,
                    ChromeInsetsListener(
                        contentLayer,
                        contentLeft,
                        contentTop,
                        contentRight,
                        contentBottom,
                        bottomFrame,
                        this,
                        bottomMarginStart,
                        bottomMarginEnd,
                        bottomMarginBottom
                    )
                )

                ViewCompat.requestApplyInsets(root)
            }
        }

        financeParticlesView = findViewById(R.id.financeParticlesView)

        toolbar = findViewById<MaterialToolbar>(R.id.toolbar)

        val inflater = LayoutInflater.from(this)
        val customToolbarView = inflater.inflate(R.layout.view_toolbar_status, toolbar, false)

        toolbarStatusDot = customToolbarView.findViewById<View>(R.id.statusDot)
        storyRingView = customToolbarView.findViewById(R.id.storyRingView)
        logoBadgeSurface = customToolbarView.findViewById(R.id.logoBadgeSurface)
        ivLogoBadge = customToolbarView.findViewById(R.id.ivLogoBadge)
        val logoWrapInToolbar = customToolbarView.findViewById<FrameLayout>(R.id.wrapLogoBadge)

        setStoryRingVisible(false)

        run {
            val storyPrefs = getSharedPreferences("StoryPrefs", MODE_PRIVATE)
            val raw = storyPrefs.getString("cached_story_urls_v2", null)
            items = raw
                    ?.lineSequence()
                    ?.map { it.trim() }
                    ?.filter { it.isNotEmpty() }
                    ?.toCollection(ArrayList())
                    ?: ArrayList()
            storyActiveHash = storyPrefs.getLong("cached_story_active_hash_v2", 0L)
        }
        refreshStoryState()

        logoWrapInToolbar.setOnClickListener(MainActivityClickHandler(3, this))

        toolbarStatusGlow = customToolbarView.findViewById(R.id.statusGlow)

        toolbarTitleText = customToolbarView.findViewById<TextView>(R.id.tvToolbarTitle)

        toolbarSubtitleText = customToolbarView.findViewById<TextView>(R.id.tvToolbarSubtitle)

        ivThemeToggle = customToolbarView.findViewById(R.id.ivThemeToggle)

        tvLangToggle = customToolbarView.findViewById<TextView>(R.id.tvLangToggle)

        btnThemeWrap = customToolbarView.findViewById(R.id.btnThemeWrap)
        val btnMenuWrap = customToolbarView.findViewById<View>(R.id.btnMenuWrap)
        val tvMenuIcon = customToolbarView.findViewById<ImageView>(R.id.tvMenuIcon)

        NavigationDrawer(this, btnMenuWrap, tvMenuIcon).build()

        toolbarNormalCard = customToolbarView.findViewById<MaterialCardView>(R.id.toolbarNormalCard)

        toolbarNormalContent = customToolbarView.findViewById(R.id.toolbarNormalContent)

        toolbarSearchContainer = customToolbarView.findViewById<LinearLayout>(R.id.toolbarSearchContainer)

        etToolbarSearch = customToolbarView.findViewById(R.id.etToolbarSearch)
        etToolbarSearch = customToolbarView.findViewById(R.id.etToolbarSearch)

        btnCloseSearch = customToolbarView.findViewById<TextView>(R.id.btnCloseSearch)

        toolbarTitleText.text = getString(R.string.app_name)

        val isFarsi = Locale.getDefault().language == "fa"
        toolbarTitleText.textAlignment =
                if (isFarsi) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START

        toolbarSubtitleText.textAlignment =
                if (isFarsi) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START

        toolbarSubtitleText.text = "—"

        toolbarSubtitleText.addOnLayoutChangeListener(LayoutChangeHandler(0, this))

        toolbar.setContentInsetStartWithNavigation(0)

        toolbar.setContentInsetsRelative(0, 0)

        toolbar.setContentInsetsAbsolute(0, 0)

        val isDark = this.isDarkTheme()

        val bg = this.getColor(if (isDark) R.color.surface_dark else R.color.surface_light)

        val primary =
                this.getColor(if (isDark) R.color.text_primary_dark else R.color.text_primary_light)

        val secondary =
                this.getColor(
                        if (isDark) R.color.text_secondary_dark else R.color.text_secondary_light
                )

        val ticker = TickerView(this)
        seamlessMarketTicker = ticker
        ticker.setColors(bg, primary, secondary)
        ticker.setScrollSpeedDpPerSecond(45f)
        ticker.setEdgeFadeWidthDp(16f)

        marketTickerFrame = ticker

        // The status row and the ticker below it share one vertical container inside the toolbar
        val tickerContainer =
                LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams =
                            ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )

                    addView(
                            customToolbarView,
                            LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                    )

                    val tickerHeight = dp(42)

                    val lp = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        tickerHeight
                    ).apply { topMargin = dp(6) }
                    addView(marketTickerFrame, lp)
                }

        toolbar.addView(tickerContainer)

        updateThemeToggle()
        btnThemeWrap.setOnClickListener(MainActivityClickHandler(1, this))
        val uiPrefs = getSharedPreferences("dolarrates_ui", MODE_PRIVATE)
        val currentLang = uiPrefs.getString("Locale.Helper.Selected.Language", "en") ?: "en"
        tvLangToggle.text = if (currentLang == "fa") "FA" else "EN"

// کلیک دکمه زبان
        tvLangToggle.setOnClickListener(LanguageClickListener(0, this, currentLang))

// کلیک دکمه لغو

        btnCloseSearch.setOnClickListener(MainActivityClickHandler(2, this))
        customToolbarView.findViewById<View>(R.id.btnSearchWrap).setOnClickListener { showToolbarSearch() }

// شنونده جستجو
        etToolbarSearch.addTextChangedListener(SearchTextWatcher(this, 0))

        swipe = findViewById(R.id.swipe)
        rv = findViewById(R.id.rvGrid)
        val toggleGroup = findViewById<LinearLayout>(R.id.toggleMode)
        containerConvert = findViewById(R.id.containerConvert)
        containerSoon = findViewById(R.id.containerSoon)

        val bottomBarFrame = findViewById<FrameLayout>(R.id.bottomBarFrame)

        if (bottomBarFrame != null) {
            val pulseScroll = findViewById<ScrollView>(R.id.scrollMarketPulse)

            rv.clipToPadding = false
            containerConvert.clipToPadding = false
            pulseScroll?.clipToPadding = false

            // Attach the shared layout listener only once
            if (!insetListenersAdded) {
                insetListenersAdded = true
                val layoutListener = LayoutChangeHandler(2, this)
                toolbar.addOnLayoutChangeListener(layoutListener)
                bottomBarFrame.addOnLayoutChangeListener(layoutListener)
                findViewById<View>(R.id.mainRoot)?.addOnLayoutChangeListener(layoutListener)
            }

            updateContentPadding()
            ViewCompat.requestApplyInsets(findViewById(R.id.mainRoot))
        }

        rv.addOnScrollListener(GridScrollListener(1, this))

        val soonScroll = findViewById<ScrollView>(R.id.scrollMarketPulse)
        soonScroll?.setOnScrollChangeListener(PulseScrollListener(this))

        btnSellTab = findViewById(R.id.btnSell)
        btnBuyTab = findViewById(R.id.btnBuy)
        btnBothTab = findViewById(R.id.btnBoth)
        iconSell = findViewById(R.id.iconSell)
        iconBuy = findViewById(R.id.iconBuy)
        iconBoth = findViewById(R.id.iconBoth)
        textSell = findViewById(R.id.textSell)
        textBuy = findViewById(R.id.textBuy)
        textBoth = findViewById(R.id.textBoth)

        val isLandscapeNow = this.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

        listOf(
                Triple(btnSellTab, iconSell, textSell),
                Triple(btnBuyTab, iconBuy, textBuy),
                Triple(btnBothTab, iconBoth, textBoth)
        ).forEach { (btn, iv, tv) ->

            btn.orientation =
                    if (isLandscapeNow) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            btn.gravity = Gravity.CENTER

            btn.setPadding(
                    dp(if (isLandscapeNow) 8 else 0),
                    dp(if (isLandscapeNow) 0 else 6),
                    dp(if (isLandscapeNow) 8 else 0),
                    dp(if (isLandscapeNow) 0 else 4)
            )

// Icon
            val iconSize = dp(18)
            iv.layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)

// Label
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isLandscapeNow) 10.5f else 11f)
            tv.maxLines = 1
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.layoutParams =
                    LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            .apply { if (isLandscapeNow) marginStart = dp(7) else topMargin = dp(2) }
        }

        btnModeUniversal = findViewById(R.id.btnModeUniversal)

        btnModeSheba = findViewById(R.id.btnModeSheba)

        val convertModeRow = findViewById<LinearLayout>(R.id.convertModeRow)

        containerUniversalControls = findViewById(R.id.containerUniversalControls)

        containerShebaControls = findViewById(R.id.containerShebaControls)

        tilAmount = findViewById(R.id.tilAmount)
        etAmount = findViewById(R.id.etAmount)

        tilPercent = findViewById(R.id.tilPercent)
        tilFxFrom = findViewById(R.id.tilFxFrom)
        tilFxTo = findViewById(R.id.tilFxTo)

        acPercent = findViewById(R.id.acPercent)
        acFxFrom = findViewById(R.id.acFxFrom)
        acFxTo = findViewById(R.id.acFxTo)

        btnFxSwap = findViewById(R.id.btnFxSwap)

        val combined =
                mutableMapOf<String, String>().apply {
                    putAll(
                            mapOf(
                                    "USD" to getString(R.string.fx_name_usd),
                                    "EUR" to getString(R.string.fx_name_eur),
                                    "GBP" to getString(R.string.fx_name_gbp),
                                    "AED" to getString(R.string.fx_name_aed),
                                    "TRY" to getString(R.string.fx_name_try),
                                    "CAD" to getString(R.string.fx_name_cad),
                                    "AUD" to getString(R.string.fx_name_aud),
                                    "CNY" to getString(R.string.fx_name_cny),
                                    "RUB" to getString(R.string.fx_name_rub),
                                    "IQD" to getString(R.string.fx_name_iqd),
                                    "MYR" to getString(R.string.fx_name_myr),
                                    "RSD" to getString(R.string.fx_name_rsd),
                                    "TMN" to getString(R.string.fx_name_tmn)
                            )
                    )
                }

        // Fixed rates per USD; TMN comes from the widget's stored USD sell price
        ratesByCode =
                mapOf(
                        "USD" to 1.0,
                        "EUR" to 0.875013,
                        "GBP" to 0.744708,
                        "AED" to 3.6725,
                        "TRY" to 47.031424,
                        "CAD" to 1.405388,
                        "AUD" to 1.429422,
                        "CNY" to 6.7707,
                        "RUB" to 78.075695,
                        "IQD" to 1309.840857,
                        "MYR" to 4.0782,
                        "RSD" to 102.679856
                ) +
                        mapOf(
                                "TMN" to
                                        getSharedPreferences("bonbast_widget_prefs", MODE_PRIVATE)
                                                .getLong("usd_sell", 60000L)
                                                .toDouble()
                        )

        currencyCodes = ratesByCode.keys.toList()

        val fxAdapter =
                ArrayAdapter(
                        this,
                        android.R.layout.simple_dropdown_item_1line,
                        currencyCodes.map { "$it - ${combined[it] ?: it}" }
                )

        acFxFrom.setAdapter(fxAdapter)
        acFxTo.setAdapter(fxAdapter)

        val dropHeight = (160f * resources.displayMetrics.density).toInt()
        acFxFrom.setDropDownHeight(dropHeight)
        acFxTo.setDropDownHeight(dropHeight)

        acFxFrom.setText(fmt("USD"), false)
        acFxTo.setText(fmt("TMN"), false)

        fromCurrency = "USD"
        toCurrency = "TMN"

        btnShebaSwapMode = findViewById(R.id.btnShebaSwapMode)

        tilShebaBank = findViewById(R.id.tilShebaBank)
        tilShebaAccountNumber = findViewById(R.id.tilShebaAccountNumber)
        tilShebaIban = findViewById(R.id.tilShebaIban)

        acShebaBank = findViewById(R.id.acShebaBank)
        etShebaAccountNumber = findViewById(R.id.etShebaAccountNumber)
        etShebaIban = findViewById(R.id.etShebaIban)

        cardView = findViewById<MaterialCardView>(R.id.cardSelectedShebaBankLogo)
        ivSelectedShebaBankLogo = findViewById<ImageView>(R.id.ivSelectedShebaBankLogo)

        btnCopy = findViewById(R.id.btnCopy)

        tvConvertResult = findViewById(R.id.tvConvertResult)

        tvConvertMeta = findViewById(R.id.tvConvertMeta)

        cardConvertResultBox = findViewById(R.id.cardConvertResultBox)

        tvResultLabel = findViewById(R.id.tvResultLabel)

        tvPromo = findViewById(R.id.tvPromo)

        setupPulseTabs()

        applyThemeColors()

        toolbar.menu.clear()

        adapter = RateTileAdapter(TileCallbacks(1, this), this::hideRateTile)

        adapter.darkTheme = isDarkTheme()

        tileVisibilityRevision = getSharedPreferences("rate_tiles_visibility_v1", MODE_PRIVATE)
        .getInt("revision", 0)

        itemTouchHelper = ItemTouchHelper(TileTouchCallback(this))

        itemTouchHelper.attachToRecyclerView(rv)

        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 1))

        // ابتدا ستون‌ها را از روی عرض واقعی پنجره تعیین کن
        val targetColumns = columnCount(resources.configuration.screenWidthDp)
        cachedColumns = targetColumns

        rv.layoutManager = GridLayoutManager(this, targetColumns)
        rv.adapter = adapter
        rv.setHasFixedSize(true)

        rv.itemAnimator =
                DefaultItemAnimator().apply {
                    supportsChangeAnimations = false
                    moveDuration = 220L
                    addDuration = 140L
                    removeDuration = 140L
                    changeDuration = 0L
                }

        setColumns(targetColumns)

        rv.addOnLayoutChangeListener(LayoutChangeHandler(1, this))

        adapter.priceMode = PriceMode.BOTH

        adapter.notifyDataSetChanged()

        swipe.setOnRefreshListener(RefreshListener(this))

        val savedSection = savedInstanceState?.getString("responsive.screen")
                ?: prefs.getString("restore.screen", HomeScreen.GRID.name)
                ?: HomeScreen.GRID.name

        currentSection =
                runCatching { HomeScreen.valueOf(savedSection) }.getOrDefault(HomeScreen.GRID)

        val initialAnalyticsSection = when (currentSection) {
            HomeScreen.GRID -> "rates"
            HomeScreen.CONVERT -> "convert"
            HomeScreen.SOON -> "pulse"
        }

        Analytics.recordScreenView(this, initialAnalyticsSection)

        applyTabTheme(currentSection)
        moveBottomTabIndicator(currentSection)

        rv.visibility = if (currentSection == HomeScreen.GRID) View.VISIBLE else View.GONE

        containerConvert.visibility =
                if (currentSection == HomeScreen.CONVERT) View.VISIBLE else View.GONE
        containerSoon.visibility = if (currentSection == HomeScreen.SOON) View.VISIBLE else View.GONE

        if (currentSection != HomeScreen.GRID) {
            swipe.isEnabled = false
        }

        btnSellTab.setOnClickListener(MainActivityClickHandler(4, this))
        btnBuyTab.setOnClickListener(MainActivityClickHandler(5, this))
        btnBothTab.setOnClickListener(MainActivityClickHandler(9, this))

        btnModeUniversal.setOnClickListener(MainActivityClickHandler(10, this))
        btnModeSheba.setOnClickListener(MainActivityClickHandler(11, this))
        bindShebaInputs()

        setupShebaBankDropdown()
        setupPercentDropdown()

        val isFarsiLocale = Locale.getDefault().language == "fa"

        etAmount.addTextChangedListener(SearchTextWatcher(this, 1))

        acPercent.setOnItemClickListener(SpinnerItemClickListener(1, this))

        acFxFrom.setOnItemClickListener(SpinnerItemClickListener(2, this))

        acFxTo.setOnItemClickListener(SpinnerItemClickListener(3, this))

        btnFxSwap.setOnClickListener(MainActivityClickHandler(13, this))

        btnCopy.setOnClickListener(MainActivityClickHandler(0, this))

        gestureDetector = GestureDetector(this, MainGestureListener(this))

        val savedConverterMode = savedInstanceState?.getString("responsive.convert_mode")
                ?: prefs.getString("converter.last_mode.v1", ConverterType.UNIVERSAL.name)

        val savedMode = runCatching {
                    ConverterType.valueOf(savedConverterMode ?: ConverterType.UNIVERSAL.name)
                }
                .getOrDefault(ConverterType.UNIVERSAL)

        clearRestoreState()
        applyMode(savedMode)

        applyStatusDot(DataSource.LOADING)

        startClockTicker()

        val scrollView = findViewById<ScrollView>(R.id.scrollMarketPulse)

        scrollView?.post(ScrollViewTask(this, scrollView, 0))

        containerConvert.post(ActivityTaskRunner(1, this))

        window.decorView.postDelayed(ActivityTaskRunner(2, this), 650L)
    }
    private lateinit var convertResultText: TextView
    private var currencyUnit       = "toman"

    // ── Converter unit ────────────────────────────────────────────────────────
    @JvmField
    var convertMode: ConverterType = ConverterType.CURRENCY
    private var bottomInset2: Int = 0
    private var fadeAnimator: ObjectAnimator? = null
    private var pendingStartTask: DelayedActivityTask? = null
    private var pendingDecorTask: DelayedActivityTask? = null
    private var altStyle: Job? = null

    private val cachedRates get() = renderedScopeKeys

    private var animationDuration = 0
    var startGeneration: Int = 0
    private var cacheKey: String = ""
    private var cacheSource: DelayedActivityTask? = null
    private var defaultThemeValue: String? = null


    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onDestroy() {
        destroyed = true
        startGeneration++ // abort refresh
        chartLoader?.cancel(null)
        chartLoader = null
        pendingStartTask?.let { window.decorView.removeCallbacks(it) }
        pendingStartTask = null
        pendingDecorTask?.let { window.decorView.removeCallbacks(it) }
        pendingDecorTask = null

        refreshGeneration++ // abort work holding the old generation

        cancelRefresh()
        clearPendingUpdates()
        altStyle?.cancel(null)
        altStyle = null
        isVisible = false

        if (::financeParticlesView.isInitialized) {
            financeParticlesView.enabled = false
            financeParticlesView.updateAnimationState()
        }

        if (::seamlessMarketTicker.isInitialized) {
            seamlessMarketTicker.let { tk ->
                tk.hasFocusContent = false
                tk.removeCallbacks(tk.autoScrollRunnable)
                tk.cancelOffsetAnimator()
                tk.velocityTracker?.recycle()
                tk.velocityTracker = null
                tk.dragging = false
                tk.stopAutoScroll(true)
            }
        }

        resetStoryRing()
        cancelPendingUpdate()
        mainHandler.removeCallbacks(refreshRunnable)
        resetToolbarStatus()
        // The pulse refresh button may be absent from the current layout.
        val refreshAnchor = findViewById<TextView?>(R.id.btnPulseRefresh)
        animationDuration++
        cacheSource?.let { load ->
            refreshAnchor?.let { it.removeCallbacks(load) }
        }
        cacheSource = null
        glowAnimator?.cancel()
        glowAnimator = null
        fadeAnimator?.cancel()
        fadeAnimator = null
        refreshAnchor?.animate()?.cancel()
        shimmerAnimator?.cancel()

        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        applyFilter(CacheTrimLevel.DROP_ALL_SCOPES)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        outState.putString("responsive.screen", currentSection.name)
        outState.putString("responsive.convert_mode", convertMode.name)
        outState.putString("responsive.pulse_tab", pulseTab)

        if (::rv.isInitialized) {
            val manager = rv.layoutManager
            outState.putParcelable("responsive.grid_layout", manager?.onSaveInstanceState())

            val gridManager = rv.layoutManager as? GridLayoutManager
            gridManager?.let {
                val position = max(0, it.findFirstVisibleItemPosition())
                val top = it.findViewByPosition(position)
                    ?.let { child -> it.getDecoratedTop(child) - rv.paddingTop } ?: 0
                outState.putInt("responsive.grid_position", position)
                outState.putInt("responsive.grid_offset", top)
            }
        }

        findViewById<ScrollView?>(R.id.scrollMarketPulse)?.let { scroll ->
            outState.putInt("responsive.pulse_scroll_y", scroll.scrollY)
        }

        containerConvert?.let { outState.putInt("responsive.convert_scroll_y", it.scrollY) }

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        isVisible = true

        financeParticlesView.enabled = true
        financeParticlesView.updateAnimationState()

        seamlessMarketTicker.let { tk ->
            tk.hasFocusContent = true
            tk.updateAutoScroll(false)
        }

        startStoryRingAnimation()

        if (toolbarStatusGlow.visibility == View.VISIBLE) {
            startStatusPulse()
        }

        if (!darkMode) {
            val filter = IntentFilter("rateo.app.MARKET_SNAPSHOT_UPDATED")
            if (Build.VERSION.SDK_INT >= 33) registerReceiver(snapshotUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(snapshotUpdateReceiver, filter)
            darkMode = true
        }

        val refreshGeneration = ++startGeneration
        pendingStartTask?.let { window.decorView.removeCallbacks(it) }
        val startTask = DelayedActivityTask(this@MainActivity, refreshGeneration, 0)
        pendingStartTask = startTask
        window.decorView.postOnAnimation(startTask)

        cancelPendingUpdate()
        clockStyleIndex = 0
        dataSource = ChartState(10, this@MainActivity)
        updateClockLabel(false)
        clockStyleIndex = 1
        uiHandler.postDelayed(dataSource!!, 4_200)

        if (currentSection == HomeScreen.SOON) {
            containerSoon.post(ActivityTaskRunner(6, this))
        }
    }

    override fun onStop() {
        startGeneration++
        chartLoader?.cancel(null)
        chartLoader = null
        pendingStartTask?.let { window.decorView.removeCallbacks(it) }
        pendingStartTask = null
        pendingDecorTask?.let { window.decorView.removeCallbacks(it) }
        pendingDecorTask = null
        clearPendingUpdates()
        cancelRefresh()
        altStyle?.cancel(null)
        altStyle = null
        isVisible = false
        financeParticlesView.enabled = false
        financeParticlesView.updateAnimationState()

        seamlessMarketTicker.let { tk ->
            tk.hasFocusContent = false
            tk.removeCallbacks(tk.autoScrollRunnable)
            tk.cancelOffsetAnimator()
            tk.velocityTracker?.recycle()
            tk.velocityTracker = null
            tk.dragging = false
            tk.stopAutoScroll(true)
        }

        resetStoryRing()
        resetToolbarStatus()
        cancelPendingUpdate()

        if (darkMode) {
            unregisterReceiver(snapshotUpdateReceiver)
            darkMode = false
        }

        super.onStop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        applyFilter(
            if (level >= 40) CacheTrimLevel.DROP_ALL_SCOPES
            else if (level >= 10) CacheTrimLevel.DROP_HIDDEN_SCOPE
            else CacheTrimLevel.KEEP
        )
    }

    override fun onResume() {
        super.onResume()
        val currentVisibilityRevision = getSharedPreferences("rate_tiles_visibility_v1", Context.MODE_PRIVATE)
            .getInt("revision", 0)
        if (::adapter.isInitialized && currentVisibilityRevision != bottomInset2) {
            bottomInset2 = currentVisibilityRevision
            refreshTiles()
        }

        // The currency unit may have been changed elsewhere; redraw the tiles when it differs.
        val preferredUnit =
            getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).getString("currency_unit", "toman")
                ?.takeIf { it == "toman" || it == "rial" }
                ?: "toman"
        if (::adapter.isInitialized && currencyUnit != preferredUnit) {
            currencyUnit = preferredUnit
            adapter.notifyDataSetChanged()
        }

        // اگر پالس باز است ولی کش منقضی شده → رفرش
        val scope = currentScope()
        val key = scopeCacheKey(scope)
        if (currentSection == HomeScreen.SOON && convertState != null && cachedRates[scope] != key) {
            window.decorView.postDelayed(ActivityTaskRunner(0, this), 280)
        }
    }

    // Loads the four market sources in turn, reusing the previous bundle's entries where given.
    suspend fun loadPulseBundle(cache: CacheBundle, period: PulseRegion, previous: PulseSnapshot?): PulseSnapshot {
        val fmp = loadPulseSnapshot(period, MarketSource.FMP, cache.fmpLatest, cache.fmpCharts, previous?.fmp)
        val crypto = loadPulseSnapshot(period, MarketSource.CRYPTO, cache.cryptoLatest, cache.cryptoCharts, previous?.crypto)
        val macro = loadPulseSnapshot(period, MarketSource.MACRO, cache.fredMacroLatest, cache.fredMacroCharts, previous?.macro)
        val bourse = loadPulseSnapshot(period, MarketSource.BOURSE, cache.bourseLatest, cache.bourseCharts, previous?.bourse)
        coroutineContext.ensureActive()

        // Signature: freshness flag, then one field per source ('-' when missing).
        val builder = StringBuilder()
        builder.append(if (cache.fromCache) '1' else '0')
        for (part in listOf(fmp?.signature, crypto?.signature, macro?.signature, bourse?.signature)) {
            builder.append('|')
            builder.append(part ?: "-")
        }
        return PulseSnapshot(builder.toString(), fmp, crypto, macro, bourse)
    }

    fun setupPercentDropdown() {
        acPercent.setAdapter(SuggestionAdapter(this, quickAmountOptions, 1))
        val text = acPercent.text
        if (!text.isNullOrBlank()) {
            return
        }
        feePercent = null
        acPercent.setText("", false)
    }

    fun buildShebaAccount(bank: BankInfo?, accountInput: String): ShebaAccount? {
        if (bank == null) {
            val message = getString(R.string.sheba_error_select_bank)
            throw IllegalArgumentException(message)
            return null
        }
        val code = bank.code
        val digits = normalizeDigits(accountInput).filter { it.isDigit() }
        if (digits.isBlank()) {
            val message = getString(R.string.sheba_error_account_required)
            throw IllegalArgumentException(message)
            return null
        }
        if (digits.length > 18) {
            val message = getString(R.string.sheba_error_account_too_long)
            throw IllegalArgumentException(message)
            return null
        }
        val padded = digits.padStart(18, '0')
        val bban = code + "0" + padded
        // Check digits: 98 minus mod 97 of the BBAN followed by "IR00".
        val checkDigits = (98 - checksumMod97(toAlphanumericDigits(bban + "IR00"))).toString().padStart(2, '0')
        val rawIban = "IR" + checkDigits + bban
        val formattedIban = formatInGroupsOfFour(rawIban)
        return ShebaAccount(
            if (Locale.getDefault().language == "fa") bank.nameFa else bank.nameEn,
            code,
            "0",
            digits,
            padded,
            rawIban,
            formattedIban,
            isValidIban(rawIban)
        )
    }

    fun setupShebaBankDropdown() {
        acShebaBank.setAdapter(SuggestionAdapter(this, bankOptions, 0))
        if (selectedBank == null && bankOptions.isNotEmpty()) {
            selectedBank = bankOptions.firstOrNull { it.code == "017" } ?: bankOptions.first()
        }
        updateShebaBank()
        acShebaBank.onItemClickListener = SpinnerItemClickListener(0, this)
    }

    var convertResultCard: MaterialCardView? = null

    lateinit var etShebaAccountNumber: TextInputEditText

    lateinit var tilAmount: TextInputLayout

    var headerImage: ImageView? = null
    lateinit var containerUniversalControls: LinearLayout
    lateinit var containerShebaControls: LinearLayout

    var headerController: TickerView? = null
    @JvmField var isVisible = false
    @Volatile var isTornDown = false

    var amountText = ""

    var allTiles: List<Tile> = emptyList()
    var ratesByCode: Map<String, Double> = emptyMap()
    var currencyCode: String? = null
    var filterOrder: String? = null
    var displayLabel: String? = null
    var filterSearch: String? = null
    var feeEnabled by ::filterFlag

    val expandedKeys = LinkedHashSet<PulseRegion>()

    fun showFxUnavailable() {
        ratesByCode = emptyMap()
        currencyCodes = emptyList()
        if (convertMode == ConverterType.FX) {
            tvConvertResult.text = "--"
            tvConvertMeta.text = getString(R.string.msg_fx_unavailable)
        }
    }

    fun bindShebaInputs() {
        val watcherFormat = SearchTextWatcher(this, 2)

        etShebaAccountNumber.addTextChangedListener(watcherFormat)
        etShebaIban.addTextChangedListener(watcherFormat)
        btnShebaSwapMode.setOnClickListener(MainActivityClickHandler(12, this))
    }

    fun applyMode(mode: ConverterType) {
        convertMode = mode
        converterType = mode
        if (mode == ConverterType.UNIVERSAL || mode == ConverterType.SHEBA) {
            prefs.edit().putString("converter.last_mode.v1", mode.name).apply()
        }

        val record = isDarkTheme()
        val t = getColor(if (record) R.color.bottom_bar_dark else R.color.bottom_bar_light)
        val uCache = getColor(if (record) R.color.stroke_dark else R.color.stroke_light)
        val fileSizeCalculator = getColor(R.color.accent_blue)
        val watcher = getColor(if (record) R.color.text_primary_dark else R.color.accent_blue)

        updateModeTabs(
            t,
            uCache,
            if (record) 654311423 else ColorUtils.setAlphaComponent(fileSizeCalculator, 30),
            watcher,
            getColor(if (record) R.color.text_secondary_dark else R.color.text_secondary_light)
        )

        when (mode) {
            ConverterType.UNIVERSAL, ConverterType.FX, ConverterType.CURRENCY -> {
                tilAmount.visibility = View.VISIBLE
                containerUniversalControls.visibility = View.VISIBLE
                containerShebaControls.visibility = View.GONE
                tvResultLabel.text = getString(R.string.label_result)
                tvConvertResult.maxLines = 2
                tvConvertMeta.maxLines = 2
                btnCopy.text = getString(R.string.btn_copy_quote)
                tilAmount.hint = getString(R.string.hint_amount_dynamic, fromCurrency)
                updateConvertResult()
            }

            ConverterType.SHEBA -> {
                tilAmount.visibility = View.GONE
                containerUniversalControls.visibility = View.GONE
                containerShebaControls.visibility = View.VISIBLE
                tvConvertResult.maxLines = 4
                tvConvertMeta.maxLines = 12
                btnCopy.text = getString(R.string.btn_copy_sheba)
                updateShebaSwapMode()
                convertSheba()
            }
        }

        val indicator = findViewById<View>(R.id.convertTabIndicator)
        if (indicator != null) {
            indicator.post(TabIndicatorTask(this, mode, indicator, 4))
        }
    }

    fun applyFxRates(fxRates: FxRates) {
        val map = LinkedHashMap<String, Double>()

        map["USD"] = 1.0

        map.putAll(fxRates.rates)

        val tile: Tile? = allTiles
            .asSequence()
            .filter { candidate -> candidate.group == "currency" }
            .find { candidate -> candidate.code.equals("USD", ignoreCase = true) }

        val value = tile?.sell?.toDouble()

        // Fallback toman rate when no USD currency tile carries a sell price
        val num = value ?: 171_800.0

        map["TMN"] = num

        ratesByCode = map

        currencyCodes = map.keys.toList()

        val labels = currencyCodes.map { code ->
            val prefix = if (code == "TMN") "🇮🇷" else CurrencyFlags.flagFor(code, "currency")

            "$prefix  $code"
        }

        acFxFrom.setAdapter(SuggestionAdapter(this, labels, 1))
        acFxTo.setAdapter(SuggestionAdapter(this, labels, 1))

        val displayPx = resources.displayMetrics.density.times(160f).toInt()
        acFxFrom.dropDownHeight = displayPx
        acFxTo.dropDownHeight = displayPx
        if (fromCurrency !in currencyCodes) fromCurrency = "USD"
        if (toCurrency !in currencyCodes) toCurrency = "TMN"

        val value3 = currencyCodes.indexOf(fromCurrency).takeIf { it >= 0 } ?: 0

        val value4 = currencyCodes.indexOf(toCurrency).takeIf { it >= 0 } ?: 0

        acFxFrom.setText(labels[value3], false)
        acFxTo.setText(labels[value4], false)
        if (convertMode == ConverterType.FX) {
            tilAmount.hint = getString(R.string.hint_amount_dynamic, fromCurrency)
        }
        // The shown conversion is computed again from the fresh rates.
        if (convertMode == ConverterType.UNIVERSAL) updateConvertResult()
    }

    fun parseSheba(value: String): ShebaAccount? {
        val fileSizeBytes = normalizeIban(value)

        // The prefix check is case-sensitive, so only an upper-case "IR" passes. An invalid value
        // throws the message of the first failed check, which convertSheba shows.
        if (!fileSizeBytes.startsWith("IR", false)) {
            throw IllegalArgumentException(getString(R.string.sheba_error_prefix))

            return null
        } else {
            if (fileSizeBytes.length != 26) {
                throw IllegalArgumentException(getString(R.string.sheba_error_length))

                return null
            }
            val firstError = fileSizeBytes.drop(2)

            for (code in firstError.indices) {
                if (!firstError[code].isDigit()) {
                    throw IllegalArgumentException(getString(R.string.sheba_error_digits))

                    return null
                }
            }

            val value2 = fileSizeBytes.substring(4)

            if (value2.length != 22) {
                throw IllegalArgumentException(getString(R.string.sheba_error_structure))

                return null
            } else {
                val bankCode = value2.substring(0, 3)
                val swappedSheba = value2.substring(3, 4)
                val accountNumOriginal = value2.substring(4, 22)
                val accountNumFixed = accountNumOriginal.trimStart('0').ifBlank { "0" }

                val bank = mapById()[bankCode]

                val value3: String = if (bank != null) {
                    val value4 = Locale.getDefault().language

                    (if (value4 == "fa") bank.nameFa else bank.nameEn) ?: getString(R.string.bank_unknown)
                } else {
                    getString(R.string.bank_unknown)
                }

                val value5 = formatInGroupsOfFour(fileSizeBytes)

                val shebaValid = isValidIban(fileSizeBytes)

                return ShebaAccount(
                    bankName = value3,
                    bankCode = bankCode,
                    accountType = swappedSheba,
                    accountNumber = accountNumFixed,
                    account18 = accountNumOriginal,
                    iban = fileSizeBytes,
                    formattedIban = value5,
                    isValid = shebaValid
                )
            }
        }
    }

    fun applyRegionData(bundle: CacheBundle?, region: PulseRegion?) {
        if (bundle == null || isTornDown) {
            return
        }
        when (region) {
            PulseRegion.GLOBAL -> {
                filterFirst = bundle.fmpLatest
                filterSecond = bundle.fmpCharts
                filterThird = bundle.cryptoLatest
                filterFourth = bundle.cryptoCharts
                filterFifth = bundle.fredMacroLatest
                filterSixth = bundle.fredMacroCharts
                filterSeventh = filterSeventh ?: bundle.bourseLatest
                filterEighth = filterEighth ?: bundle.bourseCharts

                expandedKeys.add(PulseRegion.GLOBAL)
            }

            PulseRegion.IRAN -> {
                filterSeventh = bundle.bourseLatest
                filterEighth = bundle.bourseCharts
                filterFirst = filterFirst ?: bundle.fmpLatest
                filterSecond = filterSecond ?: bundle.fmpCharts
                filterThird = bundle.cryptoLatest
                filterFourth = bundle.cryptoCharts
                filterFifth = filterFifth ?: bundle.fredMacroLatest
                filterSixth = filterSixth ?: bundle.fredMacroCharts

                expandedKeys.add(PulseRegion.IRAN)
            }

            null -> {
                filterFirst = bundle.fmpLatest
                filterSecond = bundle.fmpCharts
                filterThird = bundle.cryptoLatest
                filterFourth = bundle.cryptoCharts
                filterFifth = bundle.fredMacroLatest
                filterSixth = bundle.fredMacroCharts
                filterSeventh = bundle.bourseLatest
                filterEighth = bundle.bourseCharts

                PulseRegion.values().toCollection(expandedKeys)
            }
        }
        filterFlag = bundle.fromCache

        when (region) {
            PulseRegion.IRAN -> {
                expandedIds.remove(PulseRegion.IRAN)
                lastRenderedByRegion.remove(PulseRegion.IRAN)
            }

            PulseRegion.GLOBAL -> {
                expandedIds.removeAll(setOf(PulseRegion.GLOBAL, PulseRegion.IRAN))
                lastRenderedByRegion.remove(PulseRegion.GLOBAL)
                lastRenderedByRegion.remove(PulseRegion.IRAN)
            }

            null -> {
                expandedIds.clear()
                lastRenderedByRegion.clear()
            }
        }

        cancelRefresh()

        if (currentSection == HomeScreen.SOON) {
            loadPulse(currentScope())
        }
    }

    fun applyThemeColors2() {
        val dark = isDarkTheme()
        styleGlobalPulseCards(this,
            getColor(if (dark) R.color.app_bg_dark else R.color.app_bg_light),
            getColor(if (dark) R.color.card_bg_dark else R.color.surface_light),
            getColor(if (dark) R.color.surface_dark_2 else R.color.surface_light_2),
            getColor(if (dark) R.color.bottom_bar_dark else R.color.bottom_bar_light),
            getColor(if (dark) R.color.stroke_dark else R.color.stroke_light),
            getColor(if (dark) R.color.text_primary_dark else R.color.text_primary_light),
            getColor(if (dark) R.color.text_secondary_dark else R.color.text_secondary_light),
            getColor(if (dark) R.color.text_tertiary_dark else R.color.text_tertiary_light),
            getColor(if (!dark) R.color.accent_blue else R.color.text_primary_dark)
        )
    }

    fun moveBottomTabIndicator(section: HomeScreen) {
        // The indicator only exists once the bottom bar layout has been set up
        if (rootLayout != null) {
            val indicator = findViewById<View>(R.id.bottomTabIndicator)
            if (indicator != null) {
                indicator.post(IndicatorRunnable(section, this, indicator, 0))
            }
        }
    }

    lateinit var toolbarStatusGlow: View

    var defaultTextColor: Int = 0

    var refreshTransitionSeq: Int = 0
    var refreshSettleRunnable: RefreshSettleRunnable? = null
    var refreshAnimator: ObjectAnimator? = null

    lateinit var swipe: SwipeRefreshLayout

    var headerCollapsed: Boolean = false
    @JvmField var bottomBarVisible: Boolean = false
    var statusPulseEnabled by ::isVisible
    var statusPulseAnimator: AnimatorSet? = null

    fun updateRefreshButton(state: unnamed.LoadState) {
        val btn = findViewById<android.widget.TextView>(R.id.btnPulseRefresh) ?: return
        val seq = ++refreshTransitionSeq
        loadState = state
        when (state) {
            LoadState.IDLE,
            LoadState.LOADING,
            -> Unit
            LoadState.SUCCESS -> Analytics.recordRefreshResult(this, "success")
            LoadState.PARTIAL -> Analytics.recordRefreshResult(this, "partial")
            LoadState.FAILED -> Analytics.recordRefreshResult(this, "failed")
        }
        refreshSettleRunnable?.let { btn.removeCallbacks(it) }
        refreshSettleRunnable = null
        glowAnimator?.cancel()
        glowAnimator = null
        refreshAnimator?.cancel()
        refreshAnimator = null
        btn.animate().cancel()
        btn.rotation = 0f

        if (state == LoadState.LOADING) {
            btn.text = "⟳"
            btn.setTextColor(defaultTextColor)
            btn.contentDescription = getString(R.string.cd_refresh_market_in_progress)
            btn.isEnabled = false
            btn.alpha = 1f
            btn.scaleX = 1f
            btn.scaleY = 1f
            glowAnimator = android.animation.ObjectAnimator.ofFloat(
                btn, android.view.View.ROTATION, 0f, 360f
            ).apply {
                duration = 720L
                repeatCount = android.animation.ValueAnimator.INFINITE
                interpolator = android.view.animation.LinearInterpolator()
                start()
            }
            return
        }

        val (nextText, nextDescriptionRes) = when (state) {
            LoadState.IDLE -> "⟳" to R.string.cd_refresh_market
            LoadState.LOADING -> return
            LoadState.SUCCESS -> "✓" to R.string.cd_refresh_market_success
            LoadState.PARTIAL -> "✓" to R.string.cd_refresh_market_partial
            LoadState.FAILED -> "×" to R.string.cd_refresh_market_failed
        }
        btn.isEnabled = state == unnamed.LoadState.IDLE
        btn.animate()
            .alpha(0f)
            .scaleX(0.72f)
            .scaleY(0.72f)
            .setDuration(90L)
            .withEndAction {
                // Skip if a newer transition has started meanwhile
                if (seq != refreshTransitionSeq) return@withEndAction
                if (loadState != state) return@withEndAction
                btn.text = nextText
                applyStatusColor(btn)
                btn.contentDescription = getString(nextDescriptionRes)
                btn.isEnabled = state == unnamed.LoadState.IDLE
                btn.scaleX = 0.72f
                btn.scaleY = 0.72f
                btn.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(150L)
                    .setInterpolator(android.view.animation.OvershootInterpolator(1.45f))
                    .start()
            }
            .start()
        if (state != LoadState.IDLE) {
            val settle = RefreshSettleRunnable(seq, this)
            btn.postDelayed(settle, 1650L)
            refreshSettleRunnable = settle
        }
    }

    fun applyStatusColor(textView: android.widget.TextView?) {
        textView ?: return
        val color = when (loadState) {
            unnamed.LoadState.SUCCESS -> Color.parseColor("#22C55E")
            unnamed.LoadState.PARTIAL -> Color.parseColor("#F59E0B")
            unnamed.LoadState.FAILED -> Color.parseColor("#EF4444")
            unnamed.LoadState.IDLE,
            unnamed.LoadState.LOADING,
            -> defaultTextColor
        }
        textView.setTextColor(color)
    }

    fun applyTileOrder(all: List<Tile>): List<Any> {
        var base = all
        if (getSharedPreferences("rate_tiles_visibility_v1", Context.MODE_PRIVATE).getBoolean("customized", false)) {
            val visibleIds = TileUtils.getVisibleIds(this, base.map { it.id })
            base = base.filter { visibleIds.contains(it.id) }
        }
        if (!preferences().getBoolean(KEY_USER_REORDERED, false)) {
            return collectPulseItems(base)
        }

        val saved = preferences().getString(KEY_TILE_ORDER, null) ?: return base
        val order = saved.split(",").map { it.trim() }.filter { it.isNotBlank() }
        if (order.isEmpty()) return base

        val byId = base.associateBy { it.id }
        val result = ArrayList<Tile>()
        for (id in order) {
            byId[id]?.let { result.add(it) }
        }
        for (tile in base) {
            if (tile.id !in order) result.add(tile)
        }
        return result
    }

    fun switchSection(section: HomeScreen) {
        if (headerCollapsed) {
            restoreHeader()
        }
        val previous = currentSection
        if (section == previous) return
        if (previous == HomeScreen.SOON && section != HomeScreen.SOON) {
            applyFilter(CacheTrimLevel.DROP_HIDDEN_SCOPE)
        }
        val outgoing: View = when (previous.ordinal) {
            0 -> rv
            1 -> containerConvert
            else -> containerSoon
        }
        val incoming: View = when (section.ordinal) {
            0 -> rv
            1 -> containerConvert
            else -> containerSoon
        }
        // Slide towards the side of the target tab
        val direction = if (section.ordinal > previous.ordinal) 1 else -1
        when (section.ordinal) {
            0 -> swipe.isEnabled = true
            1 -> {
                swipe.isEnabled = false
                hideToolbarSearch()
                if (converterType == ConverterType.UNIVERSAL) {
                    updateConvertResult()
                } else {
                    convertSheba()
                }
            }
            else -> {
                swipe.isEnabled = false
                hideToolbarSearch()
                val scope = currentScope()
                if (!expandedKeys.contains(scope)) {
                    refreshStatus(1, this)
                } else {
                    containerSoon.post(ScopeTaskRunnable(4, this, scope))
                }
            }
        }
        applyTabTheme(section)
        val offset = dpToPx(28).toFloat()
        outgoing.animate()?.cancel()
        incoming.animate().cancel()
        if (outgoing.visibility == View.VISIBLE) {
            outgoing.animate()
                .alpha(0f)
                .translationX(-direction * offset)
                .setDuration(150L)
                .withLayer()
                .withEndAction(ViewActionRunnable(9, outgoing))
                .start()
        }
        incoming.visibility = View.VISIBLE
        incoming.alpha = 0f
        incoming.translationX = direction * offset
        incoming.animate().alpha(1f).translationX(0f).setDuration(180L).withLayer().start()
        currentSection = section
        val screenName = when (section.ordinal) {
            0 -> "rates"
            1 -> "convert"
            else -> "pulse"
        }
        Analytics.recordScreenView(this, screenName)
        bottomBarVisible = true
        findViewById<FrameLayout>(R.id.bottomBarFrame)
            ?.animate()
            ?.translationY(0f)
            ?.alpha(1f)
            ?.setDuration(300L)
            ?.setInterpolator(DecelerateInterpolator())
            ?.start()
        val indicator = findViewById<View>(R.id.bottomTabIndicator)
        indicator?.post(IndicatorRunnable(section, this, indicator, 1))
    }

    fun refreshTiles() {
        if (::adapter.isInitialized && allTiles.isNotEmpty()) {
            adapter.setItems(applyTileOrder(allTiles))
        }
    }

    fun startStatusPulse() {
        resetToolbarStatus()
        if (!statusPulseEnabled) return
        // Only pulse while the glow is actually on screen
        if (toolbarStatusGlow.visibility != View.VISIBLE) return
        if (!toolbarStatusGlow.isShown) return
        if (toolbarStatusGlow.windowVisibility != View.VISIBLE) return
        val scaleX = View.SCALE_X
        val dotX = ObjectAnimator.ofFloat(toolbarStatusDot, scaleX, 1f, 1.12f, 1f)
        val scaleY = View.SCALE_Y
        val dotY = ObjectAnimator.ofFloat(toolbarStatusDot, scaleY, 1f, 1.12f, 1f)
        val glowX = ObjectAnimator.ofFloat(toolbarStatusGlow, scaleX, 1f, 1.22f, 1f)
        val glowY = ObjectAnimator.ofFloat(toolbarStatusGlow, scaleY, 1f, 1.22f, 1f)
        val glowAlpha = ObjectAnimator.ofFloat(toolbarStatusGlow, View.ALPHA, 0.55f, 0.95f, 0.55f)
        val set = AnimatorSet()
        set.playTogether(dotX, dotY, glowX, glowY, glowAlpha)
        set.duration = 1100L
        set.addListener(GlowAnimatorEndListener(0, this))
        set.start()
        statusPulseAnimator = set
    }
    lateinit var sellIcon: ImageView
    lateinit var sellTab: LinearLayout
    var isShowingCache by ::filterFlag
    var pulseSources: PulseSnapshot? by ::pulseSnapshot
    lateinit var heroTitleView: TextView
    lateinit var fromCurrencyDropdown: MaterialAutoCompleteTextView
    lateinit var toCurrencyDropdown: MaterialAutoCompleteTextView
    lateinit var bankDropdown: MaterialAutoCompleteTextView
    var activeTab: PulseRegion? = null
    var pulseRevision = 0
    var pulseFrameTask: Runnable? = null
    lateinit var accountDropdown: MaterialAutoCompleteTextView
    lateinit var shebaInput: TextInputEditText
    var isStoryRingActive by ::isVisible
    var isShimmerShowing = false
    var hintView: TextView? = null
    lateinit var bankNameText: TextView
    var hintHideTask: ChartState? = null
    var isScreenVisible = false

    @Volatile
    var loadGeneration = 0
    val renderedScopeKeys = LinkedHashMap<PulseRegion, String>()
    var pulseKey: String? = null

    /**
     * Rebuilds the pulse (market overview) section for the current scope: orders and shows the
     * pulse cards, fills their rows and hero tiles, updates the status line and then runs the
     * queued row work frame by frame.
     */
    fun refreshPulse() {
        val sources = pulseSources ?: return
        val iranSource = sources.bourse
        val macroSource = sources.macro
        val quoteSource = sources.crypto
        val marketSource = sources.fmp
        val scope = currentScope()
        val selection = PulseSectionStore.load(this, scope)
        val cardContainer: ViewGroup? = findViewById<LinearLayout>(
            if (scope == PulseRegion.GLOBAL) R.id.containerPulseGlobalCards else R.id.containerPulseIranCards
        )
        if (cardContainer != null) {
            val cardIds = when (scope) {
                PulseRegion.GLOBAL -> mapOf(
                    PulseSection.MACRO to R.id.cardPulseMacro,
                    PulseSection.MARKETS to R.id.cardPulseGlobal,
                    PulseSection.STOCKS to R.id.cardPulseStocks,
                    PulseSection.CRYPTO to R.id.cardPulseCrypto
                )
                PulseRegion.IRAN -> mapOf(
                    PulseSection.BOURSE to R.id.cardPulseGlobalIran,
                    PulseSection.GOLD_COIN to R.id.cardPulseStocksIran,
                    PulseSection.IRAN_CRYPTO to R.id.cardPulseCryptoIran
                )
            }
            // Cards in the user's chosen order, re-added so the layout follows that order.
            val cardViews = ArrayList<Pair<PulseSection, View>>()
            for (card in selection.order) {
                val id = cardIds[card]
                if (id != null) {
                    cardViews.add((card as PulseSection) to findViewById<View>(id))
                }
            }
            for ((_, view) in cardViews) {
                cardContainer.removeView(view)
            }
            cardViews.forEachIndexed { index, (card, view) ->
                view.visibility = if (selection.visible.contains(card)) View.VISIBLE else View.GONE
                val layoutParams = view.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.topMargin = dpToPx(10)
                    layoutParams.bottomMargin = if (index == cardViews.size - 1) dpToPx(18) else 0
                }
                cardContainer.addView(view, layoutParams)
            }
        }

        val signature = MarketSnapshotUtils.buildCacheKey(
            scope,
            marketSource?.signature,
            quoteSource?.signature,
            macroSource?.signature,
            iranSource?.signature,
            isShowingCache
        )
        val language = getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE)
            .getString("Locale.Helper.Selected.Language", "en")
        val payload = CoroutineHelpers.buildPulseKey(
            signature,
            language ?: "en",
            getDefaultChartRange(),
            scopeCacheKey(scope),
            scope
        )
        if (activeTab == scope && pulseKey == payload) {
            hidePulseLoading()
            return
        }
        val lastRendered = lastRenderedByRegion[scope] ?: ""
        if (payload.isBlank() || lastRendered == payload) {
            hidePulseLoading()
            showCachedPulse()
            return
        }

        showPulseLoading()
        val generation = ++pulseRevision
        pulseKey = payload
        activeTab = scope
        val globalRowTasks = ArrayDeque<Function0<*>>()
        val iranRowTasks = ArrayDeque<Function0<*>>()
        val isDark = isDarkTheme()
        val iranContainers = setOf(
            R.id.containerPulseMarketRowsIran,
            R.id.containerPulseStockRowsIran,
            R.id.containerPulseCryptoRowsIran
        )
        val marketJson = marketSource?.payload ?: JSONObject()
        val quotesJson = quoteSource?.payload ?: JSONObject()
        val macroJson = macroSource?.payload ?: JSONObject()
        val iranJson = iranSource?.payload ?: JSONObject()
        val marketHistory = marketSource?.history ?: emptyMap()
        val quotesHistory = quoteSource?.history ?: emptyMap()
        val macroHistory = macroSource?.history ?: emptyMap()
        val iranHistory = iranSource?.history ?: emptyMap()
        val iranData = iranJson.optJSONObject("data")
            ?: iranJson.optJSONObject("values")
            ?: JSONObject()
        val marketData = marketJson.optJSONObject("data")
            ?: marketJson.optJSONObject("values")
            ?: JSONObject()
        marketJson.optJSONObject("macro") ?: JSONObject()
        val quotesData = quotesJson.optJSONObject("data") ?: JSONObject()
        val macroValues = macroJson.optJSONObject("values") ?: JSONObject()
        val isFarsi = Locale.getDefault().language == "fa"
        val rowPositions = LinkedHashMap<String, String?>()
        val staleLabels = LinkedHashSet<String>()
        val shownKeys = LinkedHashSet<String>()
        val marketUpdated = marketJson.optString("updated_at_utc", "")
        val quotesUpdated = quotesJson.optString("updated_at_utc", "")
        val updatedAt = when (scope) {
            PulseRegion.GLOBAL -> if (!quotesUpdated.isBlank()) quotesUpdated else marketUpdated
            PulseRegion.IRAN -> iranJson.optString(
                "source_as_of_utc",
                iranJson.optString("updated_at_utc", quotesUpdated)
            )
        }
        val stale = when (scope) {
            PulseRegion.GLOBAL -> isStale(marketData, marketJson) ||
                isStale(quotesData, quotesJson) ||
                isStale(macroValues, null)
            PulseRegion.IRAN -> isStale(iranData, iranJson) || isStale(quotesData, quotesJson)
        }
        val statusSuffix = if (isShowingCache) {
            if (isFarsi) " \u2022 \u06a9\u0634" else " \u2022 CACHE"
        } else if (stale) {
            if (isFarsi) " \u2022 \u062f\u0627\u062f\u0647 \u0642\u062f\u06cc\u0645\u06cc" else " \u2022 STALE"
        } else {
            ""
        }
        findViewById<TextView>(R.id.tvPulseUpdated).text =
            getString(R.string.label_updated, formatTehranTime(updatedAt)) + statusSuffix

        if (scope == PulseRegion.GLOBAL) {
            fun macroRow(name: String, seriesId: String, unit: String) =
                buildFxTicker(this, rowPositions, macroValues, staleLabels, isFarsi, name, seriesId, unit)

            fun macroDetail(name: String, seriesId: String, unit: String) =
                buildMacroDetail(this, macroJson, isFarsi, macroValues, macroHistory, name, seriesId, unit)

            val macroGroups = ArrayList<Pair<String, List<Triple<String, String, Double?>>>>()
            val macroDetails = LinkedHashMap<String, PulseDetail>()

            val rateRows = listOfNotNull(
                macroRow("Fed Funds Rate", "DFF", "%"),
                macroRow("SOFR", "SOFR", "%"),
                macroRow("10Y-2Y Spread", "T10Y2Y", "%"),
                macroRow("High Yield OAS", "BAMLH0A0HYM2", "%")
            )
            val rateDetails = listOfNotNull(
                macroDetail("Fed Funds Rate", "DFF", "%"),
                macroDetail("SOFR", "SOFR", "%"),
                macroDetail("10Y-2Y Spread", "T10Y2Y", "%"),
                macroDetail("High Yield OAS", "BAMLH0A0HYM2", "%")
            )
            for (detail in rateDetails) {
                macroDetails[detail.label] = detail
            }
            if (rateRows.isNotEmpty()) {
                macroGroups.add(sectionTitle("Rates & Yields", isFarsi) to rateRows)
            }

            val laborRows = listOfNotNull(
                macroRow("CPI Inflation", "CPIAUCSL", ""),
                macroRow("Core PCE", "PCEPILFE", ""),
                macroRow("Unemployment", "UNRATE", "%"),
                macroRow("Jobless Claims", "ICSA", "K")
            )
            val laborDetails = listOfNotNull(
                macroDetail("CPI Inflation", "CPIAUCSL", ""),
                macroDetail("Core PCE", "PCEPILFE", ""),
                macroDetail("Unemployment", "UNRATE", "%"),
                macroDetail("Jobless Claims", "ICSA", "K")
            )
            for (detail in laborDetails) {
                macroDetails[detail.label] = detail
            }
            if (laborRows.isNotEmpty()) {
                macroGroups.add(sectionTitle("Inflation & Labor", isFarsi) to laborRows)
            }

            val growthRows = listOfNotNull(
                macroRow("Real GDP", "A191RL1Q225SBEA", "%"),
                macroRow("Retail Sales", "RSAFS", "M"),
                macroRow("Industrial Prod", "INDPRO", "")
            )
            val growthDetails = listOfNotNull(
                macroDetail("Real GDP", "A191RL1Q225SBEA", "%"),
                macroDetail("Retail Sales", "RSAFS", "M"),
                macroDetail("Industrial Prod", "INDPRO", "")
            )
            for (detail in growthDetails) {
                macroDetails[detail.label] = detail
            }
            if (growthRows.isNotEmpty()) {
                macroGroups.add(sectionTitle("Economic Growth", isFarsi) to growthRows)
            }

            populateRows(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseMacroRows, macroGroups, macroDetails, 3
            )
        }

        if (scope == PulseRegion.GLOBAL) {
            fun marketRow(name: String, symbol: String, fredId: String?, mask: Int) = buildTicker(
                rowPositions, marketJson, quotesJson, shownKeys, macroValues, staleLabels, marketData, quotesData,
                isFarsi, this, marketHistory, quotesHistory, name, symbol, fredId.orEmpty(), mask
            )

            fun marketDetail(name: String, symbol: String, fredId: String?, mask: Int) = buildMarketDetail(
                macroJson, isFarsi, macroValues, marketJson, quotesJson, marketData, quotesData, macroHistory,
                this, marketHistory, quotesHistory, name, symbol, fredId.orEmpty(), mask
            )

            val marketGroups = ArrayList<Pair<String, List<Triple<String, String, Double?>>>>()
            val marketDetails = LinkedHashMap<String, PulseDetail>()

            val indexRows = listOfNotNull(
                marketRow("Nasdaq", "^IXIC", null, 114688),
                marketRow("Dow Jones", "^DJI", "DJIA", 16384),
                marketRow("S&P 500", "^GSPC", "SP500", 16384),
                marketRow("Russell 2000", "^RUT", null, 114688),
                marketRow("VIX", "^VIX", "VIXCLS", 16384)
            )
            val indexDetails = listOfNotNull(
                marketDetail("Nasdaq", "^IXIC", null, 57344),
                marketDetail("Dow Jones", "^DJI", "DJIA", 8192),
                marketDetail("S&P 500", "^GSPC", "SP500", 8192),
                marketDetail("Russell 2000", "^RUT", null, 57344),
                marketDetail("VIX", "^VIX", "VIXCLS", 8192)
            )
            for (detail in indexDetails) {
                marketDetails[detail.label] = detail
            }
            marketGroups.add(sectionTitle("Indexes", isFarsi) to indexRows)

            val commodityRows = listOfNotNull(
                marketRow("Brent Oil", "BZUSD", null, 114688),
                marketRow("WTI Oil", "CLUSD", null, 114688),
                marketRow("Natural Gas", "NGUSD", null, 114688),
                marketRow("Copper", "HGUSD", null, 114688),
                marketRow("Silver", "SIUSD", null, 114688)
            )
            val commodityDetails = listOfNotNull(
                marketDetail("Brent Oil", "BZUSD", null, 57344),
                marketDetail("WTI Oil", "CLUSD", null, 57344),
                marketDetail("Natural Gas", "NGUSD", null, 57344),
                marketDetail("Copper", "HGUSD", null, 57344),
                marketDetail("Silver", "SIUSD", null, 57344)
            )
            for (detail in commodityDetails) {
                marketDetails[detail.label] = detail
            }
            if (commodityRows.isNotEmpty()) {
                marketGroups.add(sectionTitle("Commodities", isFarsi) to commodityRows)
            }

            val agricultureRows = listOfNotNull(
                marketRow("Wheat", "ZWUSD", null, 114688),
                marketRow("Corn", "ZCUSD", null, 114688),
                marketRow("Coffee", "KCUSD", null, 114688),
                marketRow("Sugar", "SBUSD", null, 114688)
            )
            val agricultureDetails = listOfNotNull(
                marketDetail("Wheat", "ZWUSD", null, 57344),
                marketDetail("Corn", "ZCUSD", null, 57344),
                marketDetail("Coffee", "KCUSD", null, 57344),
                marketDetail("Sugar", "SBUSD", null, 57344)
            )
            for (detail in agricultureDetails) {
                marketDetails[detail.label] = detail
            }
            if (agricultureRows.isNotEmpty()) {
                marketGroups.add(sectionTitle("Agriculture", isFarsi) to agricultureRows)
            }

            populateRows(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseMarketRows, marketGroups, marketDetails, 15
            )

            val stockGroups = ArrayList<Pair<String, List<Triple<String, String, Double?>>>>()
            val stockDetails = LinkedHashMap<String, PulseDetail>()

            val bigTechRows = listOfNotNull(
                marketRow("Nvidia", "NVDA", null, 114688),
                marketRow("Apple", "AAPL", null, 114688),
                marketRow("Microsoft", "MSFT", null, 114688),
                marketRow("Alphabet", "GOOGL", null, 114688),
                marketRow("Meta", "META", null, 114688),
                marketRow("Amazon", "AMZN", null, 114688)
            )
            val bigTechDetails = listOfNotNull(
                marketDetail("Nvidia", "NVDA", null, 57344),
                marketDetail("Apple", "AAPL", null, 57344),
                marketDetail("Microsoft", "MSFT", null, 57344),
                marketDetail("Alphabet", "GOOGL", null, 57344),
                marketDetail("Meta", "META", null, 57344),
                marketDetail("Amazon", "AMZN", null, 57344)
            )
            for (detail in bigTechDetails) {
                stockDetails[detail.label] = detail
            }
            stockGroups.add(sectionTitle("Big Tech", isFarsi) to bigTechRows)

            val otherRows = listOfNotNull(
                marketRow("Tesla", "TSLA", null, 114688),
                marketRow("Netflix", "NFLX", null, 114688),
                marketRow("AMD", "AMD", null, 114688),
                marketRow("JPMorgan", "JPM", null, 114688)
            )
            val otherDetails = listOfNotNull(
                marketDetail("Tesla", "TSLA", null, 57344),
                marketDetail("Netflix", "NFLX", null, 57344),
                marketDetail("AMD", "AMD", null, 57344),
                marketDetail("JPMorgan", "JPM", null, 57344)
            )
            for (detail in otherDetails) {
                stockDetails[detail.label] = detail
            }
            if (otherRows.isNotEmpty()) {
                stockGroups.add(sectionTitle("Other", isFarsi) to otherRows)
            }

            populateRows(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseStockRows, stockGroups, stockDetails, 15
            )

            val cryptoGroups = ArrayList<Pair<String, List<Triple<String, String, Double?>>>>()
            val cryptoDetails = LinkedHashMap<String, PulseDetail>()

            val topCapRows = listOfNotNull(
                marketRow("Bitcoin", "BTCUSDT", null, 98304),
                marketRow("Ethereum", "ETHUSDT", null, 98304),
                marketRow("BNB", "BNBUSDT", null, 98304),
                marketRow("Solana", "SOLUSDT", null, 98304)
            )
            val topCapDetails = listOfNotNull(
                marketDetail("Bitcoin", "BTCUSDT", null, 49152),
                marketDetail("Ethereum", "ETHUSDT", null, 49152),
                marketDetail("BNB", "BNBUSDT", null, 49152),
                marketDetail("Solana", "SOLUSDT", null, 49152)
            )
            for (detail in topCapDetails) {
                cryptoDetails[detail.label] = detail
            }
            cryptoGroups.add(sectionTitle("Top Caps", isFarsi) to topCapRows)

            val altcoinRows = listOfNotNull(
                marketRow("Ripple", "XRPUSDT", null, 98304),
                marketRow("Cardano", "ADAUSDT", null, 98304),
                marketRow("Dogecoin", "DOGEUSDT", null, 98304),
                marketRow("Gram", "gramUSDT", null, 98304),
                marketRow("TRON", "TRXUSDT", null, 98304),
                marketRow("Litecoin", "LTCUSDT", null, 98304)
            )
            val altcoinDetails = listOfNotNull(
                marketDetail("Ripple", "XRPUSDT", null, 49152),
                marketDetail("Cardano", "ADAUSDT", null, 49152),
                marketDetail("Dogecoin", "DOGEUSDT", null, 49152),
                marketDetail("Gram", "gramUSDT", null, 49152),
                marketDetail("TRON", "TRXUSDT", null, 49152),
                marketDetail("Litecoin", "LTCUSDT", null, 49152)
            )
            for (detail in altcoinDetails) {
                cryptoDetails[detail.label] = detail
            }
            if (altcoinRows.isNotEmpty()) {
                cryptoGroups.add(sectionTitle("Altcoins", isFarsi) to altcoinRows)
            }

            populateRows(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseCryptoRows, cryptoGroups, cryptoDetails, 4
            )
        }

        val iranLookup = lazy<List<String>>(Initializer(3, iranData))
        if (scope == PulseRegion.IRAN) {
            val sectors = listOf(
                "\u062e\u0648\u062f\u0631\u0648\u06cc\u06cc",
                "\u0641\u0644\u0632\u0627\u062a",
                "\u0628\u0627\u0646\u06a9\u06cc",
                "\u067e\u062a\u0631\u0648\u0634\u06cc\u0645\u06cc",
                "\u067e\u0627\u0644\u0627\u06cc\u0634\u06cc"
            )
            val sectorGroups = ArrayList<Pair<String, List<Triple<String, String, Double?>>>>()
            val sectorDetails = LinkedHashMap<String, PulseDetail>()
            for (sector in sectors) {
                val rows = buildIranRows(
                    iranLookup, iranData, iranJson, shownKeys, staleLabels, isFarsi, this, iranHistory,
                    listOf(sector), 15
                )
                if (rows.isNotEmpty()) {
                    sectorGroups.add(BourseCatalog.transliterate(sector, isFarsi) to rows)
                    val details = buildIranDetails(
                        iranLookup, iranData, iranJson, isFarsi, this, iranHistory, listOf(sector), 15
                    )
                    for (detail in details) {
                        sectorDetails[detail.label] = detail
                    }
                }
            }
            populateRows(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseMarketRowsIran, sectorGroups,
                sectorDetails, 3
            )

            val goldFundRows = buildIranRows(
                iranLookup, iranData, iranJson, shownKeys, staleLabels, isFarsi, this, iranHistory,
                listOf("\u0635\u0646\u062f\u0648\u0642 \u0637\u0644\u0627"), 10
            )
            val goldRows = ArrayList(goldFundRows)
            val goldDetails = LinkedHashMap<String, PulseDetail>()
            val goldFundDetails = buildIranDetails(
                iranLookup, iranData, iranJson, isFarsi, this, iranHistory,
                listOf("\u0635\u0646\u062f\u0648\u0642 \u0637\u0644\u0627"), 10
            )
            for (detail in goldFundDetails) {
                goldDetails[detail.label] = detail
            }
            val gold = quotesData.optJSONObject("XAUTIRT")
            if (gold != null) {
                val change24h = percentChangeWithFallback(gold, "24h", historyOf(quotesHistory, "XAUTIRT", "24h"))
                val label = if (isFarsi) "\u0637\u0644\u0627" else "Gold"
                if (isItemStale(gold)) {
                    staleLabels.add(label)
                }
                goldRows.add(0, Triple(label, formatTomanAmount(this, getPrice(gold)), change24h))
                goldDetails[label] = PulseDetail(
                    label,
                    formatTomanAmount(this, getPrice(gold)),
                    change24h,
                    percentChangeWithFallback(gold, "7d", historyOf(quotesHistory, "XAUTIRT", "7d")),
                    percentChangeWithFallback(gold, "30d", historyOf(quotesHistory, "XAUTIRT", "30d")),
                    historyOf(quotesHistory, "XAUTIRT", "24h"),
                    historyOf(quotesHistory, "XAUTIRT", "7d"),
                    historyOf(quotesHistory, "XAUTIRT", "30d"),
                    null,
                    percentChangeWithFallback(gold, "1h", historyOf(quotesHistory, "XAUTIRT", "1h")),
                    historyOf(quotesHistory, "XAUTIRT", "1h"),
                    null,
                    null,
                    null,
                    null,
                    null,
                    isItemStale(gold),
                    false,
                    false,
                    0x3B900,
                )
            }
            populateRows(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseStockRowsIran, listOf("" to goldRows),
                goldDetails, 4
            )

            val coins = listOf(
                "\u0628\u06cc\u062a\u200c\u06a9\u0648\u06cc\u0646" to "BTCIRT",
                "\u0627\u062a\u0631\u06cc\u0648\u0645" to "ETHIRT",
                "\u0633\u0648\u0644\u0627\u0646\u0627" to "SOLIRT",
                "\u062f\u0648\u062c\u200c\u06a9\u0648\u06cc\u0646" to "DOGEIRT",
                "\u062a\u0631\u0648\u0646" to "TRXIRT",
                "\u06a9\u0627\u0631\u062f\u0627\u0646\u0648" to "ADAIRT",
                "\u0631\u06cc\u067e\u0644" to "XRPIRT",
                "\u0644\u0627\u06cc\u062a\u200c\u06a9\u0648\u06cc\u0646" to "LTCIRT",
                "\u0628\u0627\u06cc\u0646\u0646\u0633" to "BNBIRT",
                "\u06af\u0631\u0627\u0645" to "gramIRT"
            )
            val coinRows = ArrayList<Triple<String, String, Double?>>()
            val coinDetails = LinkedHashMap<String, PulseDetail>()
            for ((name, symbol) in coins) {
                val quote = quotesData.optJSONObject(symbol) ?: continue
                val change24h = percentChangeWithFallback(quote, "24h", historyOf(quotesHistory, symbol, "24h"))
                val label = BourseCatalog.transliterate(name, isFarsi)
                if (isItemStale(quote)) {
                    staleLabels.add(label)
                }
                coinRows.add(Triple(label, formatTomanAmount(this, getPrice(quote)), change24h))
                coinDetails[label] = PulseDetail(
                    label,
                    formatTomanAmount(this, getPrice(quote)),
                    change24h,
                    percentChangeWithFallback(quote, "7d", historyOf(quotesHistory, symbol, "7d")),
                    percentChangeWithFallback(quote, "30d", historyOf(quotesHistory, symbol, "30d")),
                    historyOf(quotesHistory, symbol, "24h"),
                    historyOf(quotesHistory, symbol, "7d"),
                    historyOf(quotesHistory, symbol, "30d"),
                    null,
                    percentChangeWithFallback(quote, "1h", historyOf(quotesHistory, symbol, "1h")),
                    historyOf(quotesHistory, symbol, "1h"),
                    null,
                    null,
                    null,
                    null,
                    null,
                    isStale(quote),
                    false,
                    false,
                    0x3B900,
                )
            }
            populateRows(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseCryptoRowsIran, listOf("" to coinRows),
                coinDetails, 5
            )
        }

        if (scope == PulseRegion.GLOBAL) {
            // Saved hero symbols first, then the catalog defaults and every other catalog symbol.
            val heroIds = PulseSymbolStore.globalSymbols(this) + MarketCatalog.defaultSymbolKeys
            val catalogIds = MarketCatalog.symbols.map { (it as MarketSymbol).id }
            val heroDetails = ArrayList<PulseDetail>()
            for (id in (heroIds + catalogIds).distinct()) {
                val symbol = MarketCatalog.findSymbol(id as String)
                val detail = if (symbol == null) {
                    null
                } else {
                    when (symbol.source) {
                        "fred" -> buildMacroDetail(
                            this, macroJson, isFarsi, macroValues, macroHistory,
                            symbol.label(this), symbol.symbol, symbol.unit
                        )
                        "fmp" -> {
                            val fredId = when (symbol.symbol) {
                                "^GSPC" -> "SP500"
                                "^VIX" -> "VIXCLS"
                                "^DJI" -> "DJIA"
                                else -> ""
                            }
                            buildMarketRow(
                                macroJson, isFarsi, macroValues, marketJson, quotesJson, marketData, quotesData,
                                macroHistory, this, marketHistory, quotesHistory, symbol.label(this), symbol.symbol,
                                true, fredId.length > 0, fredId
                            )
                        }
                        "crypto" -> buildMarketDetail(
                            macroJson, isFarsi, macroValues, marketJson, quotesJson, marketData, quotesData,
                            macroHistory, this, marketHistory, quotesHistory, symbol.label(this), symbol.symbol,
                            "", 49152
                        )
                        else -> null
                    }
                }
                if (detail != null) {
                    heroDetails.add(detail)
                }
            }
            renderPulseGroups(
                heroDetails.take(4),
                intArrayOf(
                    R.id.heroPulseNasdaq, R.id.heroPulseGold,
                    R.id.heroPulseBrent, R.id.heroPulseBtc
                ),
                intArrayOf(
                    R.id.tvPulseUs10yLabel, R.id.tvPulseDowLabel,
                    R.id.tvPulseBrentLabel, R.id.tvPulseBtcLabel
                ),
                intArrayOf(
                    R.id.tvPulseUs10y, R.id.tvPulseDow,
                    R.id.tvPulseBrent, R.id.tvPulseBtc
                ),
                intArrayOf(
                    R.id.tvPulseUs10yChange, R.id.tvPulseDowChange,
                    R.id.tvPulseBrentChange, R.id.tvPulseBtcChange
                ),
                intArrayOf(
                    R.id.trendPulseNasdaq, R.id.trendPulseGold,
                    R.id.trendPulseBrent, R.id.trendPulseBtc
                )
            )
        } else {
            renderPulseGroups(
                buildPinnedRows(this, iranData, iranJson, iranHistory, quotesData, quotesHistory),
                intArrayOf(
                    R.id.heroPulseNasdaqIran, R.id.heroPulseGoldIran,
                    R.id.heroPulseBrentIran, R.id.heroPulseBtcIran
                ),
                intArrayOf(
                    R.id.tvPulseUs10yLabelIran, R.id.tvPulseDowLabelIran,
                    R.id.tvPulseBrentLabelIran, R.id.tvPulseBtcLabelIran
                ),
                intArrayOf(
                    R.id.tvPulseUs10yIran, R.id.tvPulseDowIran,
                    R.id.tvPulseBrentIran, R.id.tvPulseBtcIran
                ),
                intArrayOf(
                    R.id.tvPulseUs10yChangeIran, R.id.tvPulseDowChangeIran,
                    R.id.tvPulseBrentChangeIran, R.id.tvPulseBtcChangeIran
                ),
                intArrayOf(
                    R.id.trendPulseNasdaqIran, R.id.trendPulseGoldIran,
                    R.id.trendPulseBrentIran, R.id.trendPulseBtcIran
                )
            )
        }

        renderedScopeKeys[scope] = scopeCacheKey(scope)
        hidePulseLoading()
        val pendingRows = if (scope == PulseRegion.GLOBAL) globalRowTasks else iranRowTasks
        val decorView = window.decorView
        // The frame task reposts itself on animation frames until the queued rows are done.
        val frameTaskHolder = ActionHolder()
        val frameTask = FrameTaskRunnable(this, generation, frameTaskHolder, pendingRows, decorView, scope, payload, isDark)
        frameTaskHolder.value = frameTask
        pulseFrameTask = frameTask
        if (pendingRows.isEmpty()) {
            finishScopeSwitch(generation, this, scope, payload, isDark)
        } else {
            decorView.postOnAnimation(frameTask)
        }
    }

    /** Plays one pulse of the story ring while it is active and actually on screen. */
    fun startStoryRingAnimation() {
        if (::storyRingView.isInitialized) {
            storyRingView.removeCallbacks(refreshRunnable)
        }
        if (isStoryRingActive &&
            ::storyRingView.isInitialized &&
            storyRingView.visibility == View.VISIBLE &&
            storyRingView.isShown &&
            storyRingView.windowVisibility == View.VISIBLE
        ) {
            val running = pulseAnimator
            if (running == null || !running.isRunning) {
                val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.25f, 1.0f)
                val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.25f, 1.0f)
                val alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.2f, 1.0f)
                val animator = ObjectAnimator.ofPropertyValuesHolder(storyRingView, scaleX, scaleY, alpha)
                animator.duration = 1500L
                animator.repeatCount = 0
                animator.addListener(GlowAnimatorEndListener(1, this))
                animator.start()
                pulseAnimator = animator
            }
        }
    }

    /** Drops the pending hide task and stops any running animation on the hint view. */
    fun cancelPendingUpdate() {
        val task = hintHideTask
        if (task != null) {
            uiHandler.removeCallbacks(task)
        }
        hintHideTask = null
        hintView?.animate()?.cancel()
    }
}
