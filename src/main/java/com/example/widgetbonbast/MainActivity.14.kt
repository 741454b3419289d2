package com.example.widgetbonbast

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import rateo.app.R
import unnamed.ActivityTab
import unnamed.ActivityTaskRunner
import unnamed.BankOption
import unnamed.BaseActivity
import unnamed.CacheBundle
import unnamed.ColorUtil
import unnamed.ConversionRepository
import unnamed.ConverterType
import unnamed.CurrencyFlags
import unnamed.FxRates
import unnamed.HomeScreen
import unnamed.LazyValue
import unnamed.Logger2
import unnamed.MainActivityClickHandler
import unnamed.SearchTextWatcher
import unnamed.ShebaAccount
import unnamed.StoryRunnable
import unnamed.SuggestionAdapter
import unnamed.TabIndicatorRunnable
import unnamed.Tile
import unnamed.TickerView

class MainActivity : BaseActivity() {

    val clickHandler = ActivityTaskRunner(3, this)

    var currentSection: HomeScreen? = null
    var convertMode: ConverterType? = null

    lateinit var bankLookup: LazyValue

    var rootLayout: LinearLayout? = null
    var particlesView: FinanceParticlesView? = null

    var statusDot: View? = null

    var convertResultCard: MaterialCardView? = null
    lateinit var tvResultLabel: TextView

    lateinit var etShebaAccountNumber: TextInputEditText
    lateinit var etShebaIban: TextInputEditText
    lateinit var btnShebaSwapMode: MaterialButton

    lateinit var tilAmount: TextInputLayout
    lateinit var acFxFrom: MaterialAutoCompleteTextView
    lateinit var acFxTo: MaterialAutoCompleteTextView
    lateinit var btnCopy: MaterialButton
    lateinit var tvConvertResult: TextView
    lateinit var tvConvertMeta: TextView

    var headerImage: ImageView? = null
    lateinit var containerUniversalControls: LinearLayout
    lateinit var containerShebaControls: LinearLayout

    var headerController: TickerView? = null

    var shimmerAnimator: ValueAnimator? = null

    var isRefreshing = false
    var isVisible = false
    @Volatile var isTornDown = false
    var itemTouchHelper: ConversionRepository? = null

    var amountText = ""
    var convertState: BankOption? = null
    var convertRateState: ActivityTab? = null

    var allTiles: List<Tile> = emptyList()
    var ratesByCode: Map<String, Double> = emptyMap()
    var currencyCodes: List<String> = emptyList()
    var fromCurrency: String? = null
    var toCurrency: String? = null

    var sortKey: String? = null
    var currencyCode: String? = null
    var filterOrder: String? = null
    var errorMessage: String? = null
    var emptyMessage: String? = null
    var displayLabel: String? = null
    var filterSearch: String? = null
    var dateLabel: String? = null
    var feeEnabled = false

    val expandedKeys = LinkedHashSet<ActivityTab>()
    val expandedIds = LinkedHashSet<ActivityTab>()
    val lastRenderedByRegion = LinkedHashMap<ActivityTab, Any>()

    /**
     * Clearing the rates means later conversions find no rates. The result views change only in FX
     * mode, so other modes keep their output.
     */
    fun showFxUnavailable() {
        ratesByCode = emptyMap()
        currencyCodes = emptyList()
        if (convertMode == ConverterType.FX) {
            tvConvertResult.text = "--"
            tvConvertMeta.text = getString(R.string.msg_fx_unavailable)
        }
    }

    fun bindShebaInputs() {
        // One watcher instance serves both Sheba fields.
        val watcherFormat = SearchTextWatcher(this, 2)

        etShebaAccountNumber.addTextChangedListener(watcherFormat)
        etShebaIban.addTextChangedListener(watcherFormat)
        btnShebaSwapMode.setOnClickListener(MainActivityClickHandler(12, this))
    }

    fun applyMode(mode: ConverterType) {
        convertMode = mode
        // FX is never saved as the last mode, so a restart reopens UNIVERSAL or SHEBA.
        if (mode == ConverterType.UNIVERSAL || mode == ConverterType.SHEBA) {
            prefs.edit().putString("converter.last_mode.v1", mode.name).apply()
        }

        val record = isDarkTheme()
        val t = getColor(if (record) R.color.bottom_bar_dark else R.color.bottom_bar_light)
        val uCache = getColor(if (record) R.color.stroke_dark else R.color.stroke_light)
        val fileSizeCalculator = getColor(R.color.accent_blue)
        val watcher = getColor(if (record) R.color.text_primary_dark else R.color.accent_blue)

        // In the light theme the selected tab uses the blue accent at alpha 30. The dark theme
        // uses a fixed colour value.
        updateModeTabs(
            t,
            uCache,
            if (record) 654311423 else ColorUtil.withAlpha(fileSizeCalculator, 30),
            watcher,
            getColor(if (record) R.color.text_secondary_dark else R.color.text_secondary_light)
        )

        when (mode) {
            ConverterType.UNIVERSAL, ConverterType.FX -> {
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
            // The indicator move is queued on the view instead of run at once, so it runs after
            // the visibility changes above.
            indicator.post(StoryRunnable(this, mode, indicator, 4))
        }
    }

    fun applyFxRates(fxRates: FxRates) {
        val map = LinkedHashMap<String, Double>()

        // USD is the base rate (1.0) and is inserted first, so it leads the list. A USD entry in
        // fxRates overwrites the value but keeps this position.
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

        // The map always holds USD and TMN, so this list is never empty. labels is built in the
        // same order, so an index into one is valid for the other.
        currencyCodes = map.keys.toList()

        val labels = currencyCodes.map { code ->
            val prefix = if (code == "TMN") "🇮🇷" else CurrencyFlags.flagFor(code, "currency")

            "$prefix  $code"
        }

        acFxFrom.setAdapter(SuggestionAdapter(this, labels, 1))
        acFxTo.setAdapter(SuggestionAdapter(this, labels, 1))

        // The dropdowns are capped at 160dp converted to pixels, so a density of 2.75 gives 440px.
        val displayPx = resources.displayMetrics.density.times(160f).toInt()
        acFxFrom.dropDownHeight = displayPx
        acFxTo.dropDownHeight = displayPx
        // A selection missing from the new rate set is reset to USD to TMN.
        if (fromCurrency !in currencyCodes) fromCurrency = "USD"
        if (toCurrency !in currencyCodes) toCurrency = "TMN"

        val value3 = currencyCodes.indexOf(fromCurrency).takeIf { it >= 0 } ?: 0

        val value4 = currencyCodes.indexOf(toCurrency).takeIf { it >= 0 } ?: 0

        // Passing false sets the text without filtering, so the dropdown does not open on its own.
        acFxFrom.setText(labels[value3], false)
        acFxTo.setText(labels[value4], false)
        if (convertMode == ConverterType.FX) {
            tilAmount.hint = getString(R.string.hint_amount_dynamic, fromCurrency)
        }
    }

    fun parseSheba(value: String): ShebaAccount? {
        val fileSizeBytes = normalizeKey(value)

        // The prefix check is case-sensitive, so only an upper-case "IR" passes. An invalid value
        // logs one message and returns null at the first failed check.
        if (!fileSizeBytes.startsWith("IR", false)) {
            Logger2.log(getString(R.string.sheba_error_prefix))

            return null
        } else {
            // A valid value is "IR" plus 24 digits, 26 characters in all.
            if (fileSizeBytes.length != 26) {
                Logger2.log(getString(R.string.sheba_error_length))

                return null
            }
            val firstError = fileSizeBytes.drop(2)

            for (code in firstError.indices) {
                if (!firstError[code].isDigit()) {
                    Logger2.log(getString(R.string.sheba_error_digits))

                    return null
                }
            }

            // This drops "IR" and the two check digits, leaving 22 digits for bank code, one digit
            // and account number.
            val value2 = fileSizeBytes.substring(4)

            if (value2.length != 22) {
                Logger2.log(getString(R.string.sheba_error_structure))

                return null
            } else {
                // For example, the remainder 0170000000123456789012 gives bank code "017", the
                // single digit "0" and the account "000000123456789012".
                val bankCode = value2.substring(0, 3)
                val swappedSheba = value2.substring(3, 4)
                val accountNumOriginal = value2.substring(4, 22)
                // Leading zeros are stripped, so "000000123456789012" becomes "123456789012", and
                // an all-zero account becomes "0" instead of an empty string.
                val accountNumFixed = accountNumOriginal.trimStart('0').ifBlank { "0" }

                val bank = mapById()[bankCode]

                val value3: String = if (bank != null) {
                    val value4 = Locale.getDefault().language

                    (if (value4 == "fa") bank.nameFa else bank.nameEn) ?: getString(R.string.bank_unknown)
                } else {
                    getString(R.string.bank_unknown)
                }

                val value5 = formatInGroupsOfFour(fileSizeBytes)

                // The structure is parsed even when the checksum fails, and shebaValid reports the
                // checksum result separately.
                val shebaValid = isValidIban(fileSizeBytes)

                return ShebaAccount(
                    bankName = value3,
                    bankCode = bankCode,
                    swappedSheba = swappedSheba,
                    accountNumFixed = accountNumFixed,
                    accountNumOriginal = accountNumOriginal,
                    shebaDigits = fileSizeBytes,
                    shebaGrouped = value5,
                    shebaValid = shebaValid
                )
            }
        }
    }

    fun applyRegionData(bundle: CacheBundle?, region: ActivityTab?) {
        // Data that arrives after teardown is dropped.
        if (bundle == null || isTornDown) {
            return
        }
        when (region) {
            // A GLOBAL load overwrites its own fields and only fills IRAN's fields that are still
            // null. The IRAN branch does the reverse.
            ActivityTab.GLOBAL -> {
                sortKey = bundle.sortKey
                currencyCode = bundle.currencyCode
                filterOrder = bundle.filterOrder
                errorMessage = bundle.errorMessage
                emptyMessage = bundle.emptyMessage
                displayLabel = bundle.displayLabel
                filterSearch = filterSearch ?: bundle.filterSearch
                dateLabel = dateLabel ?: bundle.dateLabel

                expandedKeys.add(ActivityTab.GLOBAL)
            }

            ActivityTab.IRAN -> {
                filterSearch = bundle.filterSearch
                dateLabel = bundle.dateLabel
                sortKey = sortKey ?: bundle.sortKey
                currencyCode = currencyCode ?: bundle.currencyCode
                filterOrder = filterOrder ?: bundle.filterOrder
                errorMessage = errorMessage ?: bundle.errorMessage
                emptyMessage = emptyMessage ?: bundle.emptyMessage
                displayLabel = displayLabel ?: bundle.displayLabel

                expandedKeys.add(ActivityTab.IRAN)
            }

            // With no region, every field is overwritten and every tab is marked loaded.
            null -> {
                sortKey = bundle.sortKey
                currencyCode = bundle.currencyCode
                filterOrder = bundle.filterOrder
                errorMessage = bundle.errorMessage
                emptyMessage = bundle.emptyMessage
                displayLabel = bundle.displayLabel
                filterSearch = bundle.filterSearch
                dateLabel = bundle.dateLabel

                ActivityTab.values().toCollection(expandedKeys)
            }
        }
        // feeEnabled always follows the latest bundle, whatever the region.
        feeEnabled = bundle.feeEnabled

        when (region) {
            ActivityTab.IRAN -> {
                expandedIds.remove(ActivityTab.IRAN)
                lastRenderedByRegion.remove(ActivityTab.IRAN)
            }

            ActivityTab.GLOBAL -> {
                // A GLOBAL load also clears IRAN's expanded and rendered state, so both regions
                // redraw.
                expandedIds.removeAll(setOf(ActivityTab.GLOBAL, ActivityTab.IRAN))
                lastRenderedByRegion.remove(ActivityTab.GLOBAL)
                lastRenderedByRegion.remove(ActivityTab.IRAN)
            }

            null -> {
                expandedIds.clear()
                lastRenderedByRegion.clear()
            }
        }

        cancelRefresh()

        // The pulse view reloads only while the SOON section is on screen.
        if (currentSection == HomeScreen.SOON) {
            loadPulse(currentScope())
        }
    }

    fun applyThemeColors() {
        val dark = isDarkTheme()
        stylePulseCards(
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
                indicator.post(TabIndicatorRunnable(section, this, indicator, 0))
            }
        }
    }
}
