package com.example.widgetbonbast

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import java.util.LinkedHashSet
import java.util.Locale
import rateo.app.R
import unnamed.ActivityTab
import unnamed.Api26InsetsController
import unnamed.Api30InsetsController
import unnamed.Api35InsetsController
import unnamed.BankOption
import unnamed.BaseActivity
import unnamed.CacheTrimLevel
import unnamed.ClickAction2
import unnamed.ColorUtil
import unnamed.ConverterType
import unnamed.CoroutineScopes
import unnamed.DataSource
import unnamed.HomeScreen
import unnamed.InsetsController
import unnamed.LegacyInsetsController
import unnamed.Logger2
import unnamed.MarketSource
import unnamed.QuoteSnapshot
import unnamed.RateTileAdapter
import unnamed.TickerView
import unnamed.UiController
import unnamed.WidgetRefreshHelper

class MainActivity : BaseActivity() {

    private lateinit var btnSellTab: LinearLayout
    private lateinit var btnBuyTab: LinearLayout
    private lateinit var btnBothTab: LinearLayout
    private lateinit var iconSell: ImageView
    private lateinit var iconBuy: ImageView
    private lateinit var emptyMessage: String
    private lateinit var iconBoth: ImageView
    private lateinit var sortKey: String
    private var isSwipeToRefresh = false
    private lateinit var textSell: TextView
    private lateinit var displayLabel: String
    private lateinit var textBuy: TextView
    private lateinit var dateLabel: String
    private lateinit var titleView: TextView
    private lateinit var textBoth: TextView
    private lateinit var resultSourceLabel: String
    private lateinit var heroTitleView: TextView
    private lateinit var searchQuery: String
    private lateinit var etAmount: TextInputEditText
    private lateinit var rootLayout: LinearLayout
    private lateinit var currencyCode: String
    private lateinit var cardConvertResultBox: MaterialCardView
    private var feeEnabled = false
    private lateinit var tvResultLabel: TextView
    private var convertState: BankOption? = null
    private lateinit var containerView: View
    private lateinit var tvPromo: TextView
    private lateinit var financeParticlesView: FinanceParticlesView
    private var refreshAttemptId = 0
    private lateinit var listContainer: LinearLayout
    private lateinit var toolbarNormalCard: MaterialCardView
    private lateinit var btnFxSwap: MaterialButton
    private lateinit var btnShebaSwapMode: MaterialButton
    private lateinit var toolbar: MaterialToolbar
    private lateinit var logoBadgeSurface: View
    private lateinit var ivLogoBadge: ImageView
    private var pulseAnimator: ObjectAnimator? = null
    private lateinit var toolbarTitleText: TextView
    private lateinit var btnCopy: MaterialButton
    private lateinit var toolbarSubtitleText: TextView
    private lateinit var tvConvertResult: TextView
    private lateinit var ivThemeToggle: ImageView
    private lateinit var tvConvertMeta: TextView
    private lateinit var tvLangToggle: TextView
    private lateinit var adapter: RateTileAdapter
    /**
     * Volatile so that a change made on one thread is seen by the destroyed checks in
     * onRatesLoaded and applyFilter.
     */
    @Volatile private var isDestroyed = false
    private lateinit var uiController: UiController
    private var animationScheduled = false
    private var feePercent: Double? = null
    private var lastFetchTime: Long = 0L
    private var shimmerAnimator: ValueAnimator? = null
    private lateinit var seamlessMarketTicker: TickerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private var darkMode = false
    private var amountText: String = ""
    private val clickAction = ClickAction2(2, this)
    private var allTiles: List<Any> = emptyList()
    private var ratesByCode: Map<String, Double> = emptyMap()
    private var fromCurrency: String = ""
    private var toCurrency: String = ""
    private var currentSection: HomeScreen? = HomeScreen.GRID
    private var convertMode: ConverterType? = null
    private val expandedIds = LinkedHashSet<String>()
    private var cancelGeneration = 0
    private val pinnedIds = LinkedHashSet<String>()

    fun applyThemeColors() {
        val useDark = isDarkTheme()

        // Theme changes can run before the adapter is created, so the list is only touched once it
        // exists.
        if (::adapter.isInitialized) {
            val items = adapter.items
            adapter.darkTheme = useDark
            // Every row is rebound so that the new darkTheme flag reaches views that are already
            // on screen.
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

        // These wrappers are looked up as nullable, so a layout without them is skipped without
        // error.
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
        // The ticker is rebuilt only when tiles exist, so it picks up the new colors without
        // showing an empty strip.
        if (::seamlessMarketTicker.isInitialized) {
            seamlessMarketTicker.setColors(
                if (useDark) getColor(R.color.surface_dark) else getColor(R.color.surface_light),
                textPrimary,
                textSecondary
            )
            if (allTiles.isNotEmpty()) updateTicker(allTiles)
        }

        // Pick the system bar controller that matches the running API level
        val activityWindow = window
        val decorView = window.decorView
        val refreshHelper = WidgetRefreshHelper(decorView, 12)
        val sdkInt = Build.VERSION.SDK_INT
        // Checked from the highest API level down, so each device gets the newest controller it
        // supports.
        val insetsController: InsetsController = if (sdkInt >= 35) {
            Api35InsetsController(activityWindow, refreshHelper)
        } else if (sdkInt >= 30) {
            Api30InsetsController(activityWindow, refreshHelper)
        } else if (sdkInt >= 26) {
            Api26InsetsController(activityWindow, refreshHelper)
        } else {
            LegacyInsetsController(activityWindow, refreshHelper)
        }
        // Light bars go with the light theme, which gives dark system icons on the light
        // background.
        val lightBars = !useDark
        insetsController.setAppearanceLightStatusBars(lightBars)
        insetsController.setAppearanceLightNavigationBars(lightBars)

        financeParticlesView.setLightMode(lightBars)
        // The tab bar and converter mode compute their own theme colors, so they are reapplied
        // after the base palette.
        applyTabTheme(currentSection)
        applyMode(convertMode)
        applyThemeColors2()
    }

    fun applyTabTheme(section: HomeScreen?) {
        val useDark = isDarkTheme()
        val bbBase = getColor(if (useDark) R.color.bottom_bar_dark else R.color.bottom_bar_light)
        val strokeColor = getColor(if (useDark) R.color.stroke_dark else R.color.stroke_light)
        val blue = getColor(R.color.accent_blue)

        // Dark mode uses a faint white tint, light mode a translucent accent
        val bbTonalHue = if (useDark) {
            0x26FFFFFF
        } else {
            ColorUtil.withAlpha(blue, 30)
        }
        val active = getColor(if (useDark) R.color.text_primary_dark else R.color.accent_blue)
        val inactive = getColor(if (useDark) R.color.bottom_inactive_dark else R.color.bottom_inactive_light)

        applyBottomBarColors(bbBase, strokeColor, bbTonalHue, active, inactive, section)
    }

    fun onRatesLoaded(r: QuoteSnapshot, tiles: List<Any>?) {
        // Rates can arrive after the activity is destroyed or before the adapter exists; either
        // way the result is dropped.
        if (isDestroyed || ::adapter.isInitialized.not()) return
        val currencyItems = filterCurrencyItems(r.items)
        // With no explicit tiles, the filtered items are shown in the stored tile order.
        val shownTiles = tiles ?: applyTileOrder(currencyItems)

        amountText = r.amount
        // allTiles keeps the full filtered list rather than the displayed subset, so a later theme
        // change can rebuild the ticker from it.
        allTiles = currencyItems
        // The status dot shows whether this snapshot came from cache or from a fresh fetch.
        applyStatusDot(if (r.fromCache) DataSource.CACHE else DataSource.FRESH)
        adapter.setItems(shownTiles)
        scheduleAnimation()
        updateTicker(collectPulseItems(currencyItems))
    }

    fun applyBottomBarColors(bbBase: Int, strokeColor: Int, bbTonalHue: Int, active: Int, inactive: Int, section: HomeScreen?) {
        findViewById<View?>(R.id.bottomBarFrame)?.background = createStrokeBackground(bbBase, strokeColor, 26)
        findViewById<View?>(R.id.bottomTabIndicator)?.background = createStrokeBackground(bbTonalHue, 0, 22)
        // A tab is active only when the section matches it; a null section leaves all three
        // inactive.
        applyCardState(this@MainActivity, active, inactive, btnSellTab, iconSell, textSell, section == HomeScreen.GRID)
        applyCardState(this@MainActivity, active, inactive, btnBuyTab, iconBuy, textBuy, section == HomeScreen.CONVERT)
        applyCardState(this@MainActivity, active, inactive, btnBothTab, iconBoth, textBoth, section == HomeScreen.SOON)
    }

    fun buildShareText(): String {
        // Parse the typed amount, ignoring thousands separators
        val rawAmount = etAmount.text?.toString().orEmpty()
        // Commas are stripped before parsing, so "1,234.5" parses as 1234.5. Any other non-numeric
        // text gives null and a status message instead of a conversion.
        val numericAmount = rawAmount.replace(",", "").trim().toDoubleOrNull()
        // Labels and digits follow the default locale's language, while the title and signature
        // come from string resources.
        val isFa = Locale.getDefault().language == "fa"
        val defaultTitle = "Universal Convert"

        // With no rates loaded, every lookup below would miss, so this case is answered up front.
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

        // A zero source rate is rejected here because it is the divisor below.
        if (rateFrom == null || rateTo == null || rateFrom == 0.0) {
            val notReady = if (isFa) "\u0645\u0628\u062f\u0644 \u062c\u0647\u0627\u0646\u06cc \u0627\u0631\u0632" else defaultTitle
            val unavailable = if (isFa) {
                "\u0646\u0631\u062e \u0627\u0631\u0632 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a"
            } else {
                "FX rate unavailable"
            }
            return "${currentTehranDateText()}\n\n\ud83c\udf0d *$notReady*\n\u26a0\ufe0f Status: $unavailable"
        }

        // Converts through the two rates: 100 units with rateFrom 50 and rateTo 25 gives 25 * 100
        // / 50 = 50.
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

        // Numbers are formatted first and only then converted to Persian digits, so the formatter
        // always sees a plain double.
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
            // A 2.5% fee gives a multiplier of 1.025, so 1000 becomes a total of 1025 with a fee
            // of 25.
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

        // The trim drops the trailing newline and any blank edge left by the fee block.
        return sb.toString().trim()
    }

    fun applyFilter(trimLevel: CacheTrimLevel) {
        // KEEP and a destroyed activity return before anything is cancelled or cleared.
        if (trimLevel == CacheTrimLevel.KEEP || isDestroyed) return
        // Pending work is cancelled before state is rewritten, so a late result cannot land on the
        // reset state.
        cancelRefresh()
        clearPendingUpdates()
        // Branches are keyed by enum ordinal rather than by name, so reordering CacheTrimLevel
        // changes which reset runs.
        when (trimLevel.ordinal) {
            0 -> {
                // Nothing to reset at this level
            }
            1 -> {
                val requestedTab = currentScope()
                // The selected tab is the opposite of the current one: GLOBAL switches to IRAN,
                // and anything else switches to GLOBAL.
                val selectedTab = if (requestedTab != ActivityTab.GLOBAL) {
                    ActivityTab.GLOBAL
                } else {
                    ActivityTab.IRAN
                }
                // Market sources that stay valid for the current tab
                val modeSources: Set<MarketSource> = when (requestedTab.ordinal) {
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
                        Logger2.unexpectedBranch()
                        return
                    }
                }
                // A null convertState stays null; otherwise sources outside the tab's set are
                // dropped and the cache key is rebuilt to match.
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
                    // The key is the fee flag followed by one slot per source, in the order fmp,
                    // crypto, macro, bourse, with "-" for a dropped source or a null key. With the
                    // fee on and only a crypto key "c" kept, it reads "1|-|c|-|-".
                    val builtKey = buildString {
                        append(if (feeEnabled) '1' else '0')
                        keyParts.forEach { keyPart ->
                            append('|')
                            append(keyPart ?: "-")
                        }
                    }
                    BankOption(
                        cacheKey = builtKey,
                        fmp = allowedFmp,
                        crypto = allowedCrypto,
                        macro = allowedMacro,
                        bourse = allowedBourse
                    )
                }
                // Only expanded ids belonging to the tab that was current before switching
                // survive.
                expandedIds.retainAll(CoroutineScopes.forTab(requestedTab))
                selectTab(selectedTab)
            }
            2 -> {
                // A full reset: both tabs go through selectTab in turn, so IRAN ends up selected.
                convertState = null
                expandedIds.clear()
                selectTab(ActivityTab.GLOBAL)
                selectTab(ActivityTab.IRAN)
            }
            else -> Logger2.unexpectedBranch()
        }
    }
}
