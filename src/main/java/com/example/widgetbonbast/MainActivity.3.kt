package com.example.widgetbonbast

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import unnamed.ActivityTaskRunner
import unnamed.BaseActivity
import unnamed.ClosedStates
import unnamed.ConversionRepository
import unnamed.DataSource2
import unnamed.FrequencyRange
import unnamed.MarketCatalog
import unnamed.MarketRow
import unnamed.PulseChange
import unnamed.RateStore
import unnamed.SettingsManager
import unnamed.TickerItem

class MainActivity : BaseActivity() {

    lateinit var layoutMarkets: LinearLayout
    lateinit var layoutTabs: LinearLayout
    lateinit var btnBothHeader: ImageView
    lateinit var btnBuyHeader: ImageView
    lateinit var currentUnit: String
    lateinit var btnSellHeader: ImageView
    lateinit var subtitleView: TextView
    lateinit var edtAmount: TextInputEditText
    lateinit var layoutAmount: TextInputLayout
    lateinit var layoutAmount2: TextInputLayout
    lateinit var layoutFxTo: TextInputLayout
    lateinit var particlesView: FinanceParticlesView
    lateinit var acExchange: MaterialAutoCompleteTextView
    lateinit var acFxTo: MaterialAutoCompleteTextView
    lateinit var btnBuy: MaterialButton
    lateinit var btnSell: MaterialButton
    lateinit var layoutDate: TextInputLayout
    lateinit var layoutAmount3: TextInputLayout
    lateinit var layoutLabel: TextInputLayout
    lateinit var cardMain: MaterialCardView
    lateinit var headerImage: ImageView
    lateinit var containerView: View
    lateinit var acBank: MaterialAutoCompleteTextView
    lateinit var logoImage: ImageView
    lateinit var edtShebaAccount: TextInputEditText
    lateinit var pulseAnimator: AnimatorSet
    lateinit var glowAnimator: ObjectAnimator
    lateinit var edtShebaIban: TextInputEditText
    @JvmField var isChartCollapsed: Boolean = false
    lateinit var btnConvert: MaterialButton
    lateinit var changeView: TextView
    lateinit var titleView: TextView
    lateinit var cacheSource: DataSource2
    lateinit var repository: ConversionRepository
    @JvmField var isRefreshing: Boolean = false
    @Volatile @JvmField var refreshGeneration: Int = 0
    lateinit var rateStore: RateStore
    lateinit var countAnimator: ValueAnimator
    @JvmField var isDarkMode: Boolean = false
    lateinit var marketsList: RecyclerView
    @JvmField val taskRunner = ActivityTaskRunner(4, this)
    @JvmField val defaultLabel: String = ""
    @JvmField val expandedKeys = LinkedHashSet<String>()

    companion object {

        @JvmStatic
        fun buildMarketRow(
            root: JSONObject,
            isFarsi: Boolean,
            fxData: JSONObject,
            globalStatus: JSONObject,
            cryptoStatus: JSONObject,
            globalQuotes: JSONObject,
            cryptoQuotes: JSONObject,
            fxHistoryMap: Map<String, Any?>,
            activity: MainActivity,
            globalHistoryMap: Map<String, Any?>,
            cryptoHistoryMap: Map<String, Any?>,
            label: String,
            key: String,
            isGlobal: Boolean,
            preferFx: Boolean,
            fxKey: String,
        ): MarketRow? {
            val quote = if (isGlobal) globalQuotes.optJSONObject(key) else cryptoQuotes.optJSONObject(key)
            // A null quote still reaches the code below when FX is preferred. If the FX feed then
            // has no finite latest value, the quote branch runs with a null quote.
            if (quote == null && !preferFx) {
                return null
            }
            // Prefer the FX feed when it has a usable latest value for this symbol
            if (preferFx && optFiniteDouble("latest", fxData.optJSONObject(fxKey)) != null) {
                val range = resolveRange(fxKey, fxData)
                val dayChange = periodChange(fxData, fxKey, "24h")
                val yearChange = periodChange(fxData, fxKey, "yearly")
                val shortHistory = fxHistory(fxHistoryMap, fxKey, range.shortKey)
                val yearHistory = fxHistory(fxHistoryMap, fxKey, "365d")
                val longHistory = fxHistory(fxHistoryMap, fxKey, range.longKey)
                val longChange = rangeChange(fxData, fxKey, longHistory)
                return MarketRow(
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
                )
            }
            val price = formatPrice(activity, priceOf(quote))
            // Histories are fetched before the changes because changeFor takes the matching
            // history for each period.
            val dayHistory = if (isGlobal) globalHistory(globalHistoryMap, key, "24h") else cryptoHistory(cryptoHistoryMap, key, "24h")
            val weekHistory = if (isGlobal) globalHistory(globalHistoryMap, key, "7d") else cryptoHistory(cryptoHistoryMap, key, "7d")
            val monthHistory = if (isGlobal) globalHistory(globalHistoryMap, key, "30d") else cryptoHistory(cryptoHistoryMap, key, "30d")
            val hourHistory = if (isGlobal) globalHistory(globalHistoryMap, key, "1h") else cryptoHistory(cryptoHistoryMap, key, "1h")
            val dayChange = changeFor(quote, "24h", dayHistory)
            val weekChange = changeFor(quote, "7d", weekHistory)
            val monthChange = changeFor(quote, "30d", monthHistory)
            val hourChange = changeFor(quote, "1h", hourHistory)
            // A closed market is never also flagged stale, since the closed state already explains
            // an old price.
            val closed = isMarketClosed(quote, if (isGlobal) globalStatus else cryptoStatus)
            return MarketRow(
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
            )
        }

        @JvmStatic
        fun buildMarketRowWithFlags(
            root: JSONObject,
            isFarsi: Boolean,
            fxData: JSONObject,
            globalStatus: JSONObject,
            cryptoStatus: JSONObject,
            globalQuotes: JSONObject,
            cryptoQuotes: JSONObject,
            fxHistoryMap: Map<String, Any?>,
            activity: MainActivity,
            globalHistoryMap: Map<String, Any?>,
            cryptoHistoryMap: Map<String, Any?>,
            label: String,
            key: String,
            fxKey: String,
            flags: Int,
        ): MarketRow? {
            // The two flag layouts differ. Here 0x2000 set selects the global feed, 0x4000 clear
            // prefers FX, and 0x8000 set blanks the FX key. buildTicker reads the same roles from
            // 0x4000, 0x8000 and 0x10000, so one flags value does not mean the same thing in both.
            return buildMarketRow(
                root, isFarsi, fxData, globalStatus, cryptoStatus, globalQuotes, cryptoQuotes, fxHistoryMap, activity,
                globalHistoryMap, cryptoHistoryMap, label, key,
                (flags and 0x2000) != 0, (flags and 0x4000) == 0, if ((flags and 0x8000) != 0) "" else fxKey,
            )
        }

        @JvmStatic
        fun isValidIban(value: String): Boolean {
            // Only IR numbers of exactly 26 characters after normalizing pass. The country code
            // and check digits are moved behind the rest before the mod 97 test.
            val iban = normalizeIban(value)
            // ISO 13616 check: move the first four characters to the end and require mod 97 == 1
            return iban.startsWith("IR") && iban.length == 26 &&
                mod97(ibanToDigits(iban.substring(4) + iban.substring(0, 4))) == 1
        }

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
            globalHistoryMap: Map<String, Any?>,
            cryptoHistoryMap: Map<String, Any?>,
            label: String,
            key: String,
            fxKey: String,
            flags: Int,
        ): TickerItem? {
            // Bit roles are shifted one place up from buildMarketRowWithFlags: 0x4000 set means
            // global, 0x8000 clear means prefer FX, and 0x10000 set blanks the FX key.
            val isGlobal = (flags and 0x4000) != 0
            val preferFx = (0x8000 and flags) == 0
            val resolvedFxKey = if ((flags and 0x10000) != 0) "" else fxKey
            val quote = if (isGlobal) globalQuotes.optJSONObject(key) else cryptoQuotes.optJSONObject(key)
            if (quote == null && !preferFx) {
                return null
            }
            val displayLabel = localizedLabel(label, isFarsi)
            // The FX latest value is read twice, once here and once for the price. The price and
            // change therefore both come from one source: all FX or all quote.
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
            // Keyed by display label, so two items with the same localized label keep only the
            // last change label.
            changeLabels[displayLabel] = change.label
            // Closed state is only checked for quote-backed items. Closed and stale are exclusive,
            // so a closed item never lands in staleLabels.
            if (!useFx && isMarketClosed(quote, if (!isGlobal) cryptoStatus else globalStatus)) {
                closedLabels.add(displayLabel)
            } else if (isStale(if (useFx) fxData.optJSONObject(resolvedFxKey) else quote)) {
                staleLabels.add(displayLabel)
            }
            return TickerItem(displayLabel, price, change.value)
        }

        @JvmStatic
        fun isMarketClosed(quote: JSONObject?, status: JSONObject?): Boolean {
            val marketState = quote?.optString("market_state", "")?.lowercase(Locale.US) ?: ""
            val assetType = quote?.optString("asset_type", "")
            // The clock is read once, so both time-zone branches judge the same instant.
            val now = System.currentTimeMillis()
            val state = marketState.trim().lowercase(Locale.US)
            // Checks run in a fixed order: an explicit closed state wins first, then trading hours
            // for stale or delayed quotes, then the feed-level status. Any one of them is enough
            // to report closed.
            if (ClosedStates.values.contains(state)) {
                return true
            }
            // A stale or delayed quote counts as closed when it falls outside the asset's trading hours
            if (state == "stale" || state == "closed_or_delayed") {
                when ((assetType ?: "").trim().lowercase(Locale.US)) {
                    "commodity", "future", "continuous_future", "futures" -> {
                        // Futures pause from Friday 17:00 to Sunday 18:00 and daily 17:00-18:00 New York time
                        val calendar = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"), Locale.US)
                        calendar.timeInMillis = now
                        val day = calendar.get(Calendar.DAY_OF_WEEK)
                        // Minutes since local midnight. For example, 17:30 gives 17 * 60 + 30 =
                        // 1050, which falls inside the 1020..1079 daily pause.
                        val minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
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
                        if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
                            return true
                        }
                        val minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
                        // The range 240 until 1200 is 04:00 up to 19:59. A reading at exactly
                        // 20:00 counts as closed.
                        if (minutes !in 240 until 1200) {
                            return true
                        }
                    }
                }
            }
            // A null status, or one without a status field, never marks the market closed.
            if (status?.optString("status", "")?.equals("closed", ignoreCase = true) == true) {
                return true
            }
            return false
        }

        @JvmStatic
        fun isStale(quote: JSONObject?): Boolean {
            // Parsed as (quote != null && stale flag) || status == "stale". A null quote yields
            // false, because the safe call gives null, which never equals "stale".
            return quote != null && quote.optBoolean("stale", false) ||
                quote?.optString("status", "") == "stale"
        }

        @JvmStatic
        fun buildFxRow(
            activity: MainActivity,
            root: JSONObject,
            isFarsi: Boolean,
            fxData: JSONObject,
            fxHistoryMap: Map<String, Any?>,
            label: String,
            key: String,
            unit: String,
        ): MarketRow? {
            // Example: a latest value of 2500 with unit "K" is divided by 1000 and shown as 2.5
            // followed by "M". Any other unit, including an empty one, is appended unchanged to
            // the unscaled value.
            val value = optFiniteDouble("latest", fxData.optJSONObject(key)) ?: return null
            // Values given in K, M or B units are shown one unit higher
            val price = when (unit) {
                "M" -> activity.getNumberFormat().format(value / 1000.0) + "B"
                "K" -> activity.getNumberFormat().format(value / 1000.0) + "M"
                "B" -> activity.getNumberFormat().format(value / 1000.0) + "T"
                else -> activity.getNumberFormat().format(value) + unit
            }
            // The range picks which short and long history keys are read. The long change is
            // computed from that long history, so it must be fetched first.
            val range: FrequencyRange = resolveRange(key, fxData)
            val dayChange = periodChange(fxData, key, "24h")
            val yearChange = periodChange(fxData, key, "yearly")
            val shortHistory = fxHistory(fxHistoryMap, key, range.shortKey)
            val yearHistory = fxHistory(fxHistoryMap, key, "365d")
            val longHistory = fxHistory(fxHistoryMap, key, range.longKey)
            val longChange = rangeChange(fxData, key, longHistory)
            return MarketRow(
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
                emptyList(),
                dayChange.label,
                yearChange.label,
                longChange.label,
                if (isFarsi) "\u0642\u0628\u0644\u06cc" else "PREV",
                range.label,
                isStale(fxData.optJSONObject(key)),
                false,
                false,
            )
        }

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
            // Returns null when the FX entry is missing or has no finite latest value, so the
            // caller gets no ticker item.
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

        @JvmStatic
        fun optFiniteDouble(key: String, source: JSONObject?): Double? {
            // A JSON null returns null before optDouble runs. The NaN fallback plus isFinite also
            // rejects missing keys, unparsable strings, NaN and infinities. Zero passes.
            if (source != null && !source.isNull(key)) {
                val value = source.optDouble(key, Double.NaN)
                if (value.isFinite()) {
                    return value
                }
            }
            return null
        }

        @JvmStatic
        fun priceOf(quote: JSONObject?): Double? {
            // The first field that holds a finite number wins, in the order price, price_num,
            // value. It returns null when none does.
            return optFiniteDouble("price", quote)
                ?: optFiniteDouble("price_num", quote)
                ?: optFiniteDouble("value", quote)
        }

        @JvmStatic
        fun formatTehranTime(timestamp: String): String {
            if (!timestamp.isBlank() && !timestamp.equals("null", ignoreCase = true)) {
                try {
                    // The pattern requires milliseconds and an offset. A timestamp without them
                    // throws and is handled by the fallback below.
                    val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).parse(timestamp)
                    if (date != null) {
                        val format: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
                        format.timeZone = TimeZone.getTimeZone("Asia/Tehran")
                        return localizeDigits(format.format(date)) + " Tehran"
                    }
                } catch (e: Exception) {
                    // Fallback keeps the first 16 characters, so yyyy-MM-ddTHH:mm becomes
                    // yyyy-MM-dd HH:mm, with no time-zone conversion.
                    return timestamp.take(16).replace("T", " ")
                }
            }
            // Blank input, the literal text "null", or a null parse result all show an em dash.
            return "\u2014"
        }

        @JvmStatic
        fun buildPinnedRows(
            activity: MainActivity,
            bourseQuotes: JSONObject,
            bourseRoot: JSONObject,
            bourseHistoryMap: Map<String, Any?>,
            cryptoQuotes: JSONObject,
            cryptoHistoryMap: Map<String, Any?>,
        ): List<MarketRow> {
            // Pinned keys come first, then defaults, then every catalog symbol. distinct keeps the
            // first occurrence, so pinned order decides which rows survive the cap.
            val keys = SettingsManager.getPinnedKeys(activity) + MarketCatalog.defaultKeys
            val symbolKeys = MarketCatalog.symbols.map { it.key }
            val rows = ArrayList<MarketRow>()
            for (key in (keys + symbolKeys).distinct()) {
                val symbol = MarketCatalog.find(key)
                var row: MarketRow? = null
                // Keys not found in the catalog, groups other than bourse or crypto, and symbols
                // without a quote add no row. Later catalog symbols then fill the free slots.
                if (symbol != null) {
                    val group = symbol.group
                    val id = symbol.sourceId
                    if (group == "bourse") {
                        val quote = bourseQuotes.optJSONObject(id)
                        if (quote != null) {
                            val label = symbol.label(activity)
                            // The bourse feed root doubles as the market status source for every
                            // bourse quote.
                            val closed = isMarketClosed(quote, bourseRoot)
                            row = MarketRow(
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
                            )
                        }
                    } else if (group == "crypto") {
                        val quote = cryptoQuotes.optJSONObject(id)
                        if (quote != null) {
                            val hourHistory = cryptoHistory(cryptoHistoryMap, id, "1h")
                            val dayHistory = cryptoHistory(cryptoHistoryMap, id, "24h")
                            val weekHistory = cryptoHistory(cryptoHistoryMap, id, "7d")
                            val monthHistory = cryptoHistory(cryptoHistoryMap, id, "30d")
                            // Crypto rows are never marked closed, so their stale flag is not
                            // suppressed the way bourse rows are.
                            row = MarketRow(
                                symbol.label(activity),
                                formatCryptoPrice(activity, priceOf(quote)),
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
                                isStale(quote),
                                false,
                                false,
                            )
                        }
                    }
                }
                if (row != null) {
                    rows.add(row)
                }
            }
            // Every candidate row is built before the cap, and at most the first four are
            // returned.
            return rows.take(4)
        }

        @JvmStatic
        fun formatIban(value: String): String {
            // Groups of four from the normalized form. A 26-character IBAN gives six groups of
            // four and a final group of two.
            return normalizeIban(value).chunked(4).joinToString(" ")
        }
    }
}
