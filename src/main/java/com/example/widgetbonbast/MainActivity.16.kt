package com.example.widgetbonbast

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayDeque
import java.util.Locale
import org.json.JSONObject
import rateo.app.R
import unnamed.ActionHolder
import unnamed.ActivityTab
import unnamed.ActivityTaskRunner
import unnamed.BankInfo
import unnamed.BankOption
import unnamed.BaseActivity
import unnamed.ChartState
import unnamed.ConversionRepository
import unnamed.CoroutineHelpers
import unnamed.CoroutineScopes
import unnamed.FrameTaskRunnable
import unnamed.GlowAnimatorEndListener
import unnamed.Initializer
import unnamed.LazyValue
import unnamed.MarketCatalog
import unnamed.MarketSnapshotUtils
import unnamed.PersianTransliterator
import unnamed.PulseDetail
import unnamed.PulseSectionStore
import unnamed.ValueHolder
import unnamed.zn0

class MainActivity : BaseActivity() {

    lateinit var rootLayout: LinearLayout
    lateinit var sellIcon: ImageView
    lateinit var statusText: TextView
    lateinit var amountInput: TextInputEditText
    lateinit var sellTab: LinearLayout
    var isShowingCache = false
    var pulseSources: BankOption? = null
    lateinit var heroTitleView: TextView
    lateinit var fromCurrencyDropdown: MaterialAutoCompleteTextView
    lateinit var toCurrencyDropdown: MaterialAutoCompleteTextView
    lateinit var bankDropdown: MaterialAutoCompleteTextView
    lateinit var convertButton: MaterialButton
    lateinit var etToolbarSearch: EditText
    lateinit var resultText: TextView
    lateinit var amountLayout: TextInputLayout
    var activeTab: ActivityTab? = null
    lateinit var toolbar: MaterialToolbar
    lateinit var fromCurrencyLayout: TextInputLayout
    var pulseRevision = 0
    lateinit var toCurrencyLayout: TextInputLayout
    var pulseFrameTask: Runnable? = null
    lateinit var storyRingView: View
    lateinit var badgeIcon: ImageView
    lateinit var loadingView: View
    lateinit var accountDropdown: MaterialAutoCompleteTextView
    lateinit var shebaInput: TextInputEditText
    var pulseAnimator: ObjectAnimator? = null
    var isStoryRingActive = false
    var isShimmerShowing = false
    var selectedBank: BankInfo? = null
    lateinit var swapButton: MaterialButton
    var hintView: TextView? = null
    lateinit var bankNameText: TextView
    var conversionRepository: ConversionRepository? = null
    var hintHideTask: ChartState? = null
    var isScreenVisible = false

    @Volatile
    var loadGeneration = 0
    lateinit var containerConvert: ScrollView
    lateinit var containerPulse: LinearLayout
    /**
     * Holds the cache key per scope, set once a rebuild has built its rows.
     */
    val renderedScopeKeys = LinkedHashMap<ActivityTab, String>()
    val refreshRunnable = ActivityTaskRunner(4, this)
    val coroutineScope: LazyValue
    val bankList: List<*>
    val languageTag: String
    /**
     * Holds, for each region, the key last drawn. A payload equal to it shows the cached pulse
     * instead of rebuilding.
     */
    val lastRenderedByRegion: LinkedHashMap<ActivityTab, String>
    var pulseKey: String? = null
    var selectedIndex = 0
    val uiHandler: Handler

    /**
     * Rebuilds the pulse (market overview) section for the current scope: orders and shows the
     * pulse cards, fills their rows and hero tiles, updates the status line and then runs the
     * queued row work frame by frame.
     */
    fun refreshPulse() {
        // Nothing is drawn until sources have been set.
        val sources = pulseSources ?: return
        val iranSource = sources.iran
        val macroSource = sources.macro
        val quoteSource = sources.quotes
        val marketSource = sources.market
        val scope = currentScope()
        val selection = PulseSectionStore.load(this, scope)
        // The card container depends on scope. If the layout lacks it, reordering is skipped but
        // the rest of the refresh still runs.
        val cardContainer: ViewGroup? = findViewById<LinearLayout>(
            if (scope == ActivityTab.GLOBAL) R.id.containerPulseGlobalCards else R.id.containerPulseIranCards
        )
        if (cardContainer != null) {
            val cardIds = when (scope) {
                ActivityTab.GLOBAL -> mapOf(
                    ValueHolder.MACRO to R.id.cardPulseMacro,
                    ValueHolder.MARKETS to R.id.cardPulseGlobal,
                    ValueHolder.STOCKS to R.id.cardPulseStocks,
                    ValueHolder.CRYPTO to R.id.cardPulseCrypto
                )
                ActivityTab.IRAN -> mapOf(
                    ValueHolder.BOURSE to R.id.cardPulseGlobalIran,
                    ValueHolder.GOLD_COIN to R.id.cardPulseStocksIran,
                    ValueHolder.IRAN_CRYPTO to R.id.cardPulseCryptoIran
                )
            }
            // Cards in the user's chosen order, re-added so the layout follows that order.
            val cardViews = ArrayList<Pair<ValueHolder, View>>()
            for (card in selection.order) {
                val id = cardIds[card]
                if (id != null) {
                    cardViews.add(card to findViewById<View>(id))
                }
            }
            // All matched cards are detached first and then re-added. Cards not in the saved
            // order, or without an id for this scope, keep their current place.
            for ((_, view) in cardViews) {
                cardContainer.removeView(view)
            }
            cardViews.forEachIndexed { index, (card, view) ->
                view.visibility = if (selection.visible.contains(card)) View.VISIBLE else View.GONE
                val layoutParams = view.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.topMargin = dpToPx(10)
                    // Every card gets a 10dp top margin. Only the last card in the order gets 18dp
                    // at the bottom; the others get 0. Example: with three cards, only index 2
                    // gets the 18dp.
                    layoutParams.bottomMargin = if (index == cardViews.size - 1) dpToPx(18) else 0
                }
                cardContainer.addView(view, layoutParams)
            }
        }

        // isShowingCache is part of the signature. Switching between cached and live data
        // therefore always produces a new key, even when the payloads are unchanged.
        val signature = MarketSnapshotUtils.buildSignature(
            scope,
            marketSource?.signature,
            quoteSource?.signature,
            macroSource?.signature,
            iranSource?.signature,
            isShowingCache
        )
        // The stored UI language and the chart range feed the key, so changing either forces a
        // rebuild. A missing preference counts as "en".
        val language = getSharedPreferences("dolarrates_ui", 0)
            .getString("Locale.Helper.Selected.Language", "en")
        val payload = CoroutineHelpers.buildPulseKey(
            signature,
            language ?: "en",
            getDefaultChartRange(),
            scopeCacheKey(scope),
            scope
        )
        // Nothing is rebuilt when this scope already shows this exact key. The loading view is
        // still hidden, because a previous call may have left it on.
        if (activeTab == scope && pulseKey == payload) {
            hidePulseLoading()
            return
        }
        val lastRendered = lastRenderedByRegion[scope] ?: ""
        // A blank key, or one that matches what was last drawn for this region, shows the cached
        // pulse instead of a rebuild. It still bypasses the row work below.
        if (payload.isBlank() || lastRendered == payload) {
            hidePulseLoading()
            showCachedPulse()
            return
        }

        showPulseLoading()
        // The revision is read once, so every row task and the frame task from this rebuild carry
        // the same value.
        val generation = pulseRevision
        // Key and scope are stored before any row is built. A nested call with the same inputs
        // during this rebuild then exits at the check above instead of starting a second rebuild.
        pulseKey = payload
        activeTab = scope
        val globalRowTasks = ArrayDeque<Runnable>()
        val iranRowTasks = ArrayDeque<Runnable>()
        val isDark = isDarkTheme()
        val iranContainers = setOf(
            R.id.containerPulseMarketRowsIran,
            R.id.containerPulseStockRowsIran,
            R.id.containerPulseCryptoRowsIran
        )
        // A missing source becomes an empty object or map, so later lookups find nothing instead
        // of failing on null.
        val marketJson = marketSource?.payload ?: JSONObject()
        val quotesJson = quoteSource?.payload ?: JSONObject()
        val macroJson = macroSource?.payload ?: JSONObject()
        val iranJson = iranSource?.payload ?: JSONObject()
        val marketHistory = marketSource?.history ?: emptyMap()
        val quotesHistory = quoteSource?.history ?: emptyMap()
        val macroHistory = macroSource?.history ?: emptyMap()
        val iranHistory = iranSource?.history ?: emptyMap()
        // Iran and market payloads are read from "data" first and from "values" otherwise. Quotes
        // are read only from "data", and macro only from "values".
        val iranData = iranJson.optJSONObject("data")
            ?: iranJson.optJSONObject("values")
            ?: JSONObject()
        val marketData = marketJson.optJSONObject("data")
            ?: marketJson.optJSONObject("values")
            ?: JSONObject()
        marketJson.optJSONObject("macro") ?: JSONObject()
        val quotesData = quotesJson.optJSONObject("data") ?: JSONObject()
        val macroValues = macroJson.optJSONObject("values") ?: JSONObject()
        // Row labels follow the default locale, not the stored language preference used for the
        // key above.
        val isFarsi = Locale.getDefault().language == "fa"
        val rowPositions = LinkedHashMap<String, Int>()
        val staleLabels = LinkedHashSet<String>()
        val shownKeys = LinkedHashSet<String>()
        val marketUpdated = marketJson.optString("updated_at_utc", "")
        val quotesUpdated = quotesJson.optString("updated_at_utc", "")
        // GLOBAL takes the quotes timestamp when it is not blank and the market one otherwise.
        // IRAN tries source_as_of_utc, then updated_at_utc, then the quotes timestamp. There, a
        // present but empty value is used as it is.
        val updatedAt = when (scope) {
            ActivityTab.GLOBAL -> if (!quotesUpdated.isBlank()) quotesUpdated else marketUpdated
            ActivityTab.IRAN -> iranJson.optString(
                "source_as_of_utc",
                iranJson.optString("updated_at_utc", quotesUpdated)
            )
        }
        // GLOBAL counts as stale if any of market, quotes or macro is stale. IRAN checks only its
        // own data and the quotes.
        val stale = when (scope) {
            ActivityTab.GLOBAL -> isStale(marketData, marketJson) ||
                isStale(quotesData, quotesJson) ||
                isStale(macroValues, null)
            ActivityTab.IRAN -> isStale(iranData, iranJson) || isStale(quotesData, quotesJson)
        }
        // The cache marker wins over the stale marker; at most one suffix is shown.
        val statusSuffix = if (isShowingCache) {
            if (isFarsi) " \u2022 \u06a9\u0634" else " \u2022 CACHE"
        } else if (stale) {
            if (isFarsi) " \u2022 \u062f\u0627\u062f\u0647 \u0642\u062f\u06cc\u0645\u06cc" else " \u2022 STALE"
        } else {
            ""
        }
        findViewById<TextView>(R.id.tvPulseUpdated).text =
            getString(R.string.label_updated, formatUpdatedAt(updatedAt)) + statusSuffix

        if (scope == ActivityTab.GLOBAL) {
            // These local helpers bind the shared maps and sets, so each call only names the
            // label, series id and unit.
            fun macroRow(name: String, seriesId: String, unit: String) =
                buildMacroRow(this, rowPositions, macroValues, staleLabels, isFarsi, name, seriesId, unit)

            fun macroDetail(name: String, seriesId: String, unit: String) =
                buildMacroDetail(this, macroJson, isFarsi, macroValues, macroHistory, name, seriesId, unit)

            val macroGroups = ArrayList<Pair<String, List<zn0>>>()
            val macroDetails = LinkedHashMap<String, PulseDetail>()

            // Rows and details come from the same triples. listOfNotNull drops series that produce
            // nothing, and a group is added only if at least one row remains.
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
            // Details are keyed by label, so a later detail with the same label replaces an
            // earlier one.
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

            renderPulseGroups(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseMacroRows, macroGroups, macroDetails, 3
            )
        }

        if (scope == ActivityTab.GLOBAL) {
            fun marketRow(name: String, symbol: String, fredId: String?, mask: Int) = buildMarketRow(
                rowPositions, marketJson, quotesJson, shownKeys, macroValues, staleLabels, marketData, quotesData,
                isFarsi, this, marketHistory, quotesHistory, name, symbol, fredId, mask
            )

            fun marketDetail(name: String, symbol: String, fredId: String?, mask: Int) = buildMarketDetail(
                macroJson, isFarsi, macroValues, marketJson, quotesJson, marketData, quotesData, macroHistory,
                this, marketHistory, quotesHistory, name, symbol, fredId, mask
            )

            val marketGroups = ArrayList<Pair<String, List<zn0>>>()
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
            // This group is added even when no index row remains, unlike the groups guarded by
            // isNotEmpty.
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

            renderPulseGroups(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseMarketRows, marketGroups, marketDetails, 15
            )

            val stockGroups = ArrayList<Pair<String, List<zn0>>>()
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
            // Added even when empty, like the index group.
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

            renderPulseGroups(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseStockRows, stockGroups, stockDetails, 15
            )

            val cryptoGroups = ArrayList<Pair<String, List<zn0>>>()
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
            // Added even when empty, like the index group.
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

            renderPulseGroups(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseCryptoRows, cryptoGroups, cryptoDetails, 4
            )
        }

        // The lookup is built only on first use. The IRAN branch alone uses it, so a GLOBAL
        // refresh never builds it.
        val iranLookup = lazy(Initializer(3, iranData))
        if (scope == ActivityTab.IRAN) {
            val sectors = listOf(
                "\u062e\u0648\u062f\u0631\u0648\u06cc\u06cc",
                "\u0641\u0644\u0632\u0627\u062a",
                "\u0628\u0627\u0646\u06a9\u06cc",
                "\u067e\u062a\u0631\u0648\u0634\u06cc\u0645\u06cc",
                "\u067e\u0627\u0644\u0627\u06cc\u0634\u06cc"
            )
            val sectorGroups = ArrayList<Pair<String, List<zn0>>>()
            val sectorDetails = LinkedHashMap<String, PulseDetail>()
            // Each sector is built on its own so it gets its own titled group. Sectors with no
            // rows add neither a group nor details.
            for (sector in sectors) {
                val rows = buildIranRows(
                    iranLookup, iranData, iranJson, shownKeys, staleLabels, isFarsi, this, iranHistory,
                    listOf(sector), 15
                )
                if (rows.isNotEmpty()) {
                    sectorGroups.add(PersianTransliterator.translate(sector, isFarsi) to rows)
                    val details = buildIranDetails(
                        iranLookup, iranData, iranJson, isFarsi, this, iranHistory, listOf(sector), 15
                    )
                    for (detail in details) {
                        sectorDetails[detail.label] = detail
                    }
                }
            }
            renderPulseGroups(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseMarketRowsIran, sectorGroups,
                sectorDetails, 3
            )

            val goldFundRows = buildIranRows(
                iranLookup, iranData, iranJson, shownKeys, staleLabels, isFarsi, this, iranHistory,
                listOf("\u0635\u0646\u062f\u0648\u0642 \u0637\u0644\u0627"), 10
            )
            // This is a copy, so the gold quote can be put at index 0, ahead of the fund rows.
            val goldRows = ArrayList(goldFundRows)
            val goldDetails = LinkedHashMap<String, PulseDetail>()
            val goldFundDetails = buildIranDetails(
                iranLookup, iranData, iranJson, isFarsi, this, iranHistory,
                listOf("\u0635\u0646\u062f\u0648\u0642 \u0637\u0644\u0627"), 10
            )
            for (detail in goldFundDetails) {
                goldDetails[detail.label] = detail
            }
            // Without an XAUTIRT quote there is no gold row. The group is still rendered, with an
            // empty title.
            val gold = quotesData.optJSONObject("XAUTIRT")
            if (gold != null) {
                val change24h = percentChangeWithFallback(gold, "24h", historyOf(quotesHistory, "XAUTIRT", "24h"))
                val label = if (isFarsi) "\u0637\u0644\u0627" else "Gold"
                if (isItemStale(gold)) {
                    staleLabels.add(label)
                }
                goldRows.add(0, zn0(label, formatPrice(this, getPrice(gold)), change24h))
                goldDetails[label] = PulseDetail(
                    label,
                    formatPrice(this, getPrice(gold)),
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
                    false
                )
            }
            renderPulseGroups(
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
            val coinRows = ArrayList<zn0>()
            val coinDetails = LinkedHashMap<String, PulseDetail>()
            for ((name, symbol) in coins) {
                // Coins missing from the quotes are skipped. The rows keep the order of the list
                // above.
                val quote = quotesData.optJSONObject(symbol) ?: continue
                val change24h = percentChangeWithFallback(quote, "24h", historyOf(quotesHistory, symbol, "24h"))
                val label = PersianTransliterator.translate(name, isFarsi)
                if (isItemStale(quote)) {
                    staleLabels.add(label)
                }
                coinRows.add(zn0(label, formatPrice(this, getPrice(quote)), change24h))
                // Keyed by the displayed label, the same key the rows use.
                coinDetails[label] = PulseDetail(
                    label,
                    formatPrice(this, getPrice(quote)),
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
                    isItemStale(quote),
                    false,
                    false
                )
            }
            renderPulseGroups(
                iranContainers, scope, this, selection, isFarsi, iranRowTasks, globalRowTasks, shownKeys,
                staleLabels, rowPositions, generation, R.id.containerPulseCryptoRowsIran, listOf("" to coinRows),
                coinDetails, 5
            )
        }

        if (scope == ActivityTab.GLOBAL) {
            // Saved hero symbols first, then the catalog defaults and every other catalog symbol.
            val heroIds = CoroutineScopes.loadHeroSymbols(this) + MarketCatalog.defaultHeroIds
            val catalogIds = MarketCatalog.symbols.map { it.id }
            val heroDetails = ArrayList<PulseDetail>()
            for (id in (heroIds + catalogIds).distinct()) {
                // Ids not in the catalog, or with an unknown provider, yield no tile and drop out
                // of the list.
                val symbol = MarketCatalog.find(id)
                val detail = if (symbol == null) {
                    null
                } else {
                    when (symbol.provider) {
                        "fred" -> buildMacroDetail(
                            this, macroJson, isFarsi, macroValues, macroHistory,
                            symbol.label, symbol.symbol, symbol.unit
                        )
                        "fmp" -> {
                            // Only these three index symbols pair with a FRED series. Every other
                            // symbol gets an empty id, which also turns the pairing flag off.
                            val fredId = when (symbol.symbol) {
                                "^GSPC" -> "SP500"
                                "^VIX" -> "VIXCLS"
                                "^DJI" -> "DJIA"
                                else -> ""
                            }
                            buildIndexDetail(
                                macroJson, isFarsi, macroValues, marketJson, quotesJson, marketData, quotesData,
                                macroHistory, this, marketHistory, quotesHistory, symbol.label, symbol.symbol,
                                true, fredId.length > 0, fredId
                            )
                        }
                        "crypto" -> buildMarketDetail(
                            macroJson, isFarsi, macroValues, marketJson, quotesJson, marketData, quotesData,
                            macroHistory, this, marketHistory, quotesHistory, symbol.label, symbol.symbol,
                            null, 49152
                        )
                        else -> null
                    }
                }
                if (detail != null) {
                    heroDetails.add(detail)
                }
            }
            // Only the first four resolved details fill tiles. Each array holds one entry per
            // tile, and entry i of every array belongs to the same tile, so the arrays must stay
            // in the same order.
            bindHeroTiles(
                this,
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
            bindHeroTiles(
                this,
                buildIranHeroItems(this, iranData, iranJson, iranHistory, quotesData, quotesHistory),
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

        // The cache key for this scope is recorded before the queued rows finish, so the
        // early-exit checks see it right away.
        renderedScopeKeys[scope] = scopeCacheKey(scope)
        hidePulseLoading()
        // Only the queue for the scope being shown is run here.
        val pendingRows = if (scope == ActivityTab.GLOBAL) globalRowTasks else iranRowTasks
        val decorView = window.decorView
        // The frame task reposts itself on animation frames until the queued rows are done.
        val frameTaskHolder = ActionHolder()
        val frameTask = FrameTaskRunnable(this, generation, frameTaskHolder, pendingRows, decorView, scope, payload, isDark)
        // The holder is filled before the task is posted, so the task can reach itself through it
        // when it runs.
        frameTaskHolder.value = frameTask
        pulseFrameTask = frameTask
        // With no queued rows the load finishes right away. Otherwise the first batch runs on the
        // next animation frame.
        if (pendingRows.isEmpty()) {
            finishRegionLoad(generation, this, scope, payload, isDark)
        } else {
            decorView.postOnAnimation(frameTask)
        }
    }

    /** Plays one pulse of the story ring while it is active and actually on screen. */
    fun startStoryRingAnimation() {
        // The lateinit check prevents UninitializedPropertyAccessException if this runs before the
        // view is bound. Any pending refresh post is dropped before deciding whether to animate.
        if (::storyRingView.isInitialized) {
            storyRingView.removeCallbacks(refreshRunnable)
        }
        // The ring animates only if the view itself is VISIBLE, it and all its ancestors are
        // shown, and its window is visible. Otherwise no new animation starts.
        if (isStoryRingActive &&
            ::storyRingView.isInitialized &&
            storyRingView.visibility == View.VISIBLE &&
            storyRingView.isShown &&
            storyRingView.windowVisibility == View.VISIBLE
        ) {
            val running = pulseAnimator
            // A new animator starts only when none is running, so repeated calls never stack
            // animations.
            if (running == null || !running.isRunning) {
                // Scale and alpha return to 1.0 at the end, so the ring rests at its normal look
                // after each pulse. Example: scale goes 1.0 → 1.25 → 1.0 over 1500 ms.
                val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.25f, 1.0f)
                val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.25f, 1.0f)
                val alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.2f, 1.0f)
                val animator = ObjectAnimator.ofPropertyValuesHolder(storyRingView, scaleX, scaleY, alpha)
                animator.duration = 1500L
                // The animator runs once. Any further pulse has to start from a new call.
                animator.repeatCount = 0
                animator.addListener(GlowAnimatorEndListener(1, this))
                animator.start()
                pulseAnimator = animator
            }
        }
    }

    /** Drops the pending hide task and stops any running animation on the hint view. */
    fun cancelHintAnimation() {
        // The pending hide task is removed from the handler before the reference is cleared, so it
        // cannot fire later.
        val task = hintHideTask
        if (task != null) {
            uiHandler.removeCallbacks(task)
        }
        hintHideTask = null
        // Also stops any fade already running on the hint view.
        hintView?.animate()?.cancel()
    }
}
