package com.example.widgetbonbast

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlinx.coroutines.ensureActive
import org.json.JSONObject
import rateo.app.R
import unnamed.ActivityTab
import unnamed.BaseActivity
import unnamed.ColorUtil
import unnamed.MarketSource
import unnamed.MultiModeFunction
import unnamed.PanelController
import unnamed.ParsedPulseSource
import unnamed.ScreenController
import unnamed.StateStore
import unnamed.TaskHandle
import unnamed.Tile

@Suppress("TooManyFunctions")
class MainActivity : BaseActivity() {

    lateinit var contentLayout: LinearLayout
    var activeRequest: ActivityTab? = null
    lateinit var toolbar: MaterialToolbar
    /**
     * finishScopeSwitch compares against this value, so raising it discards any switch still in
     * flight.
     */
    var refreshGeneration: Int = 0
    var pendingRunnable: Runnable? = null
    var mainView: View? = null
    var headerImage: ImageView? = null
    var screenController: ScreenController? = null
    var panelController: PanelController? = null
    var lastUpdateTime: Long = 0L
    var pendingTask: TaskHandle? = null
    var isReady: Boolean = false

    /**
     * Volatile, so a write on one thread is visible to reads on other threads.
     */
    @Volatile
    var loadToken: Int = 0
    var isLoading: Boolean = false
    var isPaused: Boolean = false
    var lastCheckTime: Long = 0L
    var needsRefresh: Boolean = false
    lateinit var swipeRefresh: SwipeRefreshLayout

    var activeTab: String = "global"
    var ratesByCode: Map<*, *>? = null
    val stateStore = StateStore()
    /**
     * Insertion-ordered, so iteration follows the order in which regions were first rendered.
     */
    val lastRenderedByRegion = LinkedHashMap<ActivityTab, String>()
    var pendingScopeKey: String = ""
    var defaultTextColor: Int = 0
    /**
     * Keeps insertion order and holds each key at most once.
     */
    val pendingKeys = LinkedHashSet<String>()

    companion object {

        @JvmStatic
        suspend fun loadPulseSnapshot(
            scope: ActivityTab,
            source: MarketSource,
            rateJson: String,
            chartJson: String,
            previous: ParsedPulseSource?,
        ): ParsedPulseSource? {
            // Cheap fingerprint of both payloads, used to skip reparsing unchanged input
            val sourceKey = buildString {
                // The leading "0" is part of every key, so changing it makes all stored keys
                // mismatch and forces a reparse.
                append("0")
                listOf(rateJson, chartJson).forEach { part ->
                    append('|')
                    append(part.length)
                    append(':')
                    append(part.hashCode())
                }
            }
            val allowedSources = when (scope) {
                ActivityTab.GLOBAL -> setOf(MarketSource.FMP, MarketSource.CRYPTO, MarketSource.MACRO)
                ActivityTab.IRAN -> setOf(MarketSource.BOURSE, MarketSource.CRYPTO)
            }
            // Returns `previous` unchanged, including null, when the source does not belong to
            // this scope or both payloads fingerprint the same. Two payloads with equal length and
            // hash count as unchanged.
            if (source !in allowedSources || previous?.sourceKey == sourceKey) return previous
            // Throws CancellationException if the coroutine was cancelled, before any parsing work
            // starts.
            coroutineContext.ensureActive()
            // Blank or malformed rate JSON becomes an empty object, so a bad payload still yields
            // a snapshot rather than an error.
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
            // "data" wins over "charts". If neither is an object, the snapshot has no charts.
            val data = chartRoot.optJSONObject("data") ?: chartRoot.optJSONObject("charts") ?: JSONObject()
            val requiredRanges = setOf("1h", "24h", "7d", "30d", "365d", "3y", "5y")
            val charts = HashMap<Pair<String, String>, List<Double>>()
            data.keys().asSequence().forEach { symbol ->
                coroutineContext.ensureActive()
                val ranges = data.optJSONObject(symbol) ?: return@forEach
                ranges.keys().asSequence().forEach { rawRange ->
                    val range = rawRange.lowercase(Locale.US)
                    if (range !in requiredRanges) return@forEach
                    val array = ranges.optJSONArray(rawRange) ?: return@forEach
                    val values = ArrayList<Double>(array.length())
                    for (index in 0 until array.length()) {
                        // Check for cancellation every 128 points
                        if ((index and 0x7f) == 0) coroutineContext.ensureActive()
                        val point = array.optJSONArray(index)
                        val value = when {
                            // A point is either a [x, value] array or an object with "value".
                            // Short arrays, missing or non-numeric values and NaN or infinite
                            // numbers are dropped, so the list can be shorter than the array or
                            // empty.
                            point != null && point.length() >= 2 -> point.optDouble(1, Double.NaN)
                            else -> array.optJSONObject(index)?.optDouble("value", Double.NaN) ?: Double.NaN
                        }
                        if (value.isFinite()) values.add(value)
                    }
                    // An empty list is still stored, so a present range with no usable points
                    // differs from an absent one.
                    charts[symbol to range] = values
                }
            }
            coroutineContext.ensureActive()
            return ParsedPulseSource(sourceKey, root, charts)
        }

        @JvmStatic
        fun isMeaningfulChange(change: Double?): Boolean = change != null && abs(change) >= 0.01

        // Puts the first item of each pulse group in front, in group order, followed by the remaining items
        @JvmStatic
        fun collectPulseItems(items: List<Tile>): ArrayList<Tile> {
            // At most twelve leads, one per group and unique by id, in the order listed below.
            // Empty input gives an empty list.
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
            // Remaining items keep their input order. Every item sharing an id with a selected one
            // is left out, duplicates included.
            val consumedIds = selected.map { it.id }.toSet()
            return ArrayList(selected + items.filter { it.id !in consumedIds })
        }

        @JvmStatic
        fun addFirstMatching(
            items: List<Tile>,
            selected: ArrayList<Tile>,
            predicate: (Tile) -> Boolean,
        ) {
            val item = items.firstOrNull { predicate(it) } ?: return
            // Only the first match is checked. If it is already selected, no later match is tried,
            // so that group adds nothing.
            if (selected.none { it.id == item.id }) selected.add(item)
        }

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
            activity.defaultTextColor = primaryText
            activity.applyStatusColor(activity.findViewById(R.id.btnPulseRefresh))
            activity.findViewById<View>(R.id.btnPulseRefresh)?.background =
                activity.createStrokeBackground(surfaceColor, strokeColor, 18)
            activity.findViewById<View>(R.id.pulseMarketTypeRow)?.background =
                activity.createStrokeBackground(segmentColor, strokeColor, 22)
            // Chip colors follow the activeTab string, while the row styling below follows
            // currentScope().
            val isGlobal = activity.activeTab == "global"
            activity.findViewById<TextView>(R.id.chipPulseGlobal)?.background = null
            activity.findViewById<TextView>(R.id.chipPulseIran)?.background = null
            val isDark = activity.isDarkTheme()
            val accentColor = activity.getColor(R.color.accent_blue)
            // In dark themes the indicator is white at alpha 0x26, about 15%.
            val indicatorColor = if (isDark) 0x26FFFFFF else ColorUtil.withAlpha(accentColor, 30)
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
            // With styleRows false only cards, header, chips and labels are recolored, and per-row
            // styling is skipped.
            if (!styleRows) return
            // Below 0.5 luminance counts as dark. Row fill is then white at alpha 0x1A, about 10%.
            // On light backgrounds the fill is black at 0x0E, about 5%, and the stroke black at
            // 0x12, about 7%.
            val darkBackground = ColorUtil.luminance(backgroundColor) < 0.5
            val rowSurface = if (darkBackground) 0x1AFFFFFF else 0x0E000000
            val rowStroke = if (darkBackground) 0x1AFFFFFF else 0x12000000
            when (scope) {
                ActivityTab.IRAN -> {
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
                        // Divider tinting runs only inside the hero card.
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
                    listOf(
                        R.id.containerPulseMarketRowsIran,
                        R.id.containerPulseStockRowsIran,
                        R.id.containerPulseCryptoRowsIran,
                    ).forEach { id ->
                        applyTextColors(
                            activity, tertiaryText, primaryText, surfaceColor,
                            strokeColor, secondaryText, id
                        )
                    }
                }

                ActivityTab.GLOBAL -> {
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
                        // The 72dp row backgrounds are redrawn only inside the macro card.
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
                        applyTextColors(
                            activity, tertiaryText, primaryText, surfaceColor,
                            strokeColor, secondaryText, id
                        )
                    }
                }
            }
        }

        @JvmStatic
        fun filterLocalMarketItems(items: List<Tile>): ArrayList<Tile> {
            val result = arrayListOf<Tile>()
            for (item in items) {
                // The category must match exactly, with case, and order is preserved. A null
                // category never matches.
                if (setOf("currency", "gold", "coin", "crypto").contains(item.category)) {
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
            scope: ActivityTab,
            renderedKey: String,
            wasDark: Boolean,
        ) {
            // A stale generation leaves all pending state untouched, so a newer refresh still owns
            // it.
            if (generation == activity.refreshGeneration) {
                activity.pendingRunnable = null
                activity.pendingScopeKey = ""
                activity.activeRequest = null
                activity.lastRenderedByRegion[scope] = renderedKey
                // Reapplies colors when the theme flipped between starting and finishing the
                // switch.
                if (activity.isDarkTheme() != wasDark) {
                    activity.applyThemeColors2()
                }
                activity.scrollToPulse()
            }
        }

        // Colors 1dp divider views in the tree with the given color
        @JvmStatic
        fun tintMatchingViews(activity: MainActivity, color: Int, view: View) {
            val layoutParams = view.layoutParams
            // Only leaf views whose width or height is exactly the pixel size of 1dp. A ViewGroup
            // is never tinted itself, only searched.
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
            // Requires an existing background and a layout height of exactly 72dp. MATCH_PARENT
            // and WRAP_CONTENT never match. Children are still searched after a row is restyled.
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
}
