package com.example.widgetbonbast

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.floor
import rateo.app.R
import unnamed.ActivityTab
import unnamed.BaseActivity
import unnamed.CancelAction2
import unnamed.ChartState
import unnamed.ConversionRecord
import unnamed.ConversionRepository
import unnamed.ConverterType
import unnamed.MultiModeFunction
import unnamed.RateStore
import unnamed.ScopeJob
import unnamed.TickerView
import unnamed.Tile

class MainActivity : BaseActivity() {
    lateinit var btnModeUniversal: TextView
    lateinit var btnModeSheba: TextView
    lateinit var tilAmount: TextInputLayout
    var lastAmountText: String? = null
    var universalControls: LinearLayout? = null
    lateinit var etAmount: TextInputEditText
    var lastFromCode: String? = null
    var shebaControls: LinearLayout? = null
    lateinit var tilPercent: TextInputLayout
    var lastToCode: String? = null
    lateinit var resultCard: MaterialCardView
    lateinit var tilFxFrom: TextInputLayout
    lateinit var tilFxTo: TextInputLayout
    var loadJob: ScopeJob? = null
    lateinit var acPercent: MaterialAutoCompleteTextView
    var cancelGeneration: Int = 0
    lateinit var acFxFrom: MaterialAutoCompleteTextView
    var activeRequest: ActivityTab? = null
    lateinit var acFxTo: MaterialAutoCompleteTextView
    lateinit var btnFxSwap: MaterialButton
    lateinit var btnShebaSwapMode: MaterialButton
    lateinit var tilShebaBank: TextInputLayout
    var pendingRequest: ActivityTab? = null
    lateinit var toolbar: MaterialToolbar
    lateinit var tilShebaAccountNumber: TextInputLayout
    var updateGeneration: Int = 0
    lateinit var tilShebaIban: TextInputLayout
    var pendingFrame: Runnable? = null
    lateinit var acShebaBank: MaterialAutoCompleteTextView
    lateinit var etShebaAccountNumber: TextInputEditText
    var pulseAnimator: ObjectAnimator? = null
    lateinit var etShebaIban: TextInputEditText
    lateinit var chartLoader: RateStore
    lateinit var resultText: TextView
    lateinit var itemTouchHelper: ConversionRepository
    lateinit var chartState: ChartState
    var lastRefreshTime = 0L
    var rateJob: ScopeJob? = null
    var lastAmount: Double? = null
    var isLoading: Boolean = false
    var shimmerAnimator: ValueAnimator? = null
    var cachedColumns = 2
    lateinit var seamlessMarketTicker: TickerView
    lateinit var containerSoon: LinearLayout
    val modeCallback = MultiModeFunction(4, this)
    var rates: Map<*, *>? = null
    var convertMode: ConverterType? = null
    var activeTab: String = ""
    val pendingCallbacks = LinkedHashSet<CancelAction2>()
    val seenCodes = LinkedHashSet<String>()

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

    fun columnCount(widgetWidthDp: Int): Int {
        // A non-positive width returns the cached count, or 2 if that cache is not positive.
        if (widgetWidthDp <= 0) return if (cachedColumns > 0) cachedColumns else 2
        
        val fontScale = resources.configuration.fontScale
        // Ensure it's not negative or zero
        val safeWidth = if (widgetWidthDp < 1) 1 else widgetWidthDp
        
        // Strict check for finite number
        val safeFontScale = if (fontScale.isFinite() && fontScale > 0) fontScale else 1.0f
        // Scales below 1 count as 1, so smaller fonts never shrink cells under 160dp.
        val scale = safeFontScale.coerceIn(1.0f, 3.0f)
        
        // Larger font scales need wider cells
        val cellThreshold = when {
            scale >= 2.0f -> 280f
            scale >= 1.75f -> 240f
            scale >= 1.5f -> 205f
            scale >= 1.3f -> 176f
            else -> 160f
        }
        
        // A row of n cells with 10dp gaps fits when n*cell + (n-1)*10 <= width, which rearranges
        // to this formula. For example, 340dp at scale 1.0 gives floor(350 / 170) = 2 columns, and
        // at scale 1.5 gives floor(350 / 215) = 1.
        val cols = floor((safeWidth + 10f) / (cellThreshold + 10f)).toInt()
        // Always between 1 and 6, so a width narrower than one cell still yields a single column.
        return cols.coerceIn(1, 6)
    }

    fun updateModeTabs(tabFrameBg: Int, tabFrameBorder: Int, tabIndicatorBg: Int, tabActiveText: Int, tabInactiveText: Int) {
        findViewById<View>(R.id.convertModeFrame)?.background = createStrokeBackground(tabFrameBg, tabFrameBorder, 22)
        findViewById<View>(R.id.convertTabIndicator)?.background = createStrokeBackground(tabIndicatorBg, Color.TRANSPARENT, 18)

        val convertCurrency = btnModeUniversal
        // When convertMode is null, both tabs render as inactive.
        val isConvert = convertMode == ConverterType.UNIVERSAL
        convertCurrency.background = createRippleBackground(18)
        convertCurrency.setTextColor(if (isConvert) tabActiveText else tabInactiveText)
        // Inactive tabs are dimmed to 0.82 alpha.
        convertCurrency.alpha = if (isConvert) 1f else 0.82f

        val convertSheba = btnModeSheba
        val isSheba = convertMode == ConverterType.SHEBA
        convertSheba.background = createRippleBackground(18)
        convertSheba.setTextColor(if (isSheba) tabActiveText else tabInactiveText)
        convertSheba.alpha = if (isSheba) 1f else 0.82f
    }

    fun clearPendingUpdates() {
        // Incremented before any cancel action runs, so the counter has already moved when they
        // execute.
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
            // Removed from both views; removing a runnable that was never posted to a view has no
            // effect.
            window.decorView.removeCallbacks(r)
        }
        pendingFrame = null
        
        activeTab = ""
        pendingRequest = null
    }

    fun updateTicker(list: List<Tile>) {
        if (!::seamlessMarketTicker.isInitialized) return

        // 1. Pick the listed assets; when fewer than 6 are found, top up to 12 from the rest
        val targetSymbols = listOf("USD", "EUR", "USDT", "BTC", "GOLD", "GOLD18", "EMAMI", "AED", "TRY", "GBP", "CAD", "CNY", "RUB", "IQD")
        val priorityFiatSymbols = setOf("USD", "EUR", "USDT", "AED", "TRY", "GBP", "CAD", "CNY", "RUB", "IQD")
        val minimumDisplayCount = 12

        // The order of targetSymbols sets the ticker order. Targets with no matching tile are
        // dropped.
        val displayItems = targetSymbols.mapNotNull { target ->
            when {
                target in priorityFiatSymbols -> list.find { it.group == "currency" && it.code.equals(target, ignoreCase = true) }
                // BTC and GOLD are looked up in the crypto group. GOLD18 is matched in the gold
                // group by code or title, and EMAMI in the coin group by title.
                target == "BTC" -> list.find { it.group == "crypto" && it.code.equals("BTC", ignoreCase = true) }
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
                    // Runs only when fewer than 6 targets matched. It tops up to 12 in list order
                    // from the four groups and skips ids already chosen. For example, 4 matches
                    // add up to 8 more.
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
            // marketPrice is used only when finite and positive. Otherwise sell, then buy, is
            // formatted, and "--" is shown when both are null.
            val safePrice = tile.marketPrice?.toDouble()?.takeIf { it.isFinite() && it > 0 }
            
            val valStr = if (safePrice != null) {
                val formatter = NumberFormat.getNumberInstance(java.util.Locale.getDefault())
                formatter.minimumFractionDigits = 0
                // Prices under 10 keep up to 4 decimals, while larger ones keep up to 2. For
                // example, 1234.567 shows as 1,234.57 in an English locale.
                formatter.maximumFractionDigits = if (safePrice < 10) 4 else 2
                formatter.format(safePrice)
            } else {
                val raw = tile.sell ?: tile.buy
                if (raw == null) "--"
                else {
                    when {
                        symbol.equals("BTC", true) -> {
                            val d = raw.toDouble()
                            when {
                                // Large BTC values are abbreviated. For example, 1_500_000 becomes
                                // "1.50M" and 2500 becomes "2,500".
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
            // The first significant change is used, in the order 24h, 7d, 30d, 1h. If none is
            // significant, the first non-null in the same order is used. The result is null only
            // when all four are null.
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

            // Outside Persian, codes are shown uppercased, and an Emami title shows EMAMI. In
            // Persian, unlisted codes fall back to the uppercased symbol.
            val displaySymbol = if (Locale.getDefault().language != "fa") {
                when {
                    symbol.equals("GOLD", true) -> "GOLD"
                    symbol.equals("GOLD18", true) -> "GOLD18"
                    name.contains("Emami", true) -> "EMAMI"
                    else -> symbol.uppercase(java.util.Locale.US)
                }
            } else {
                // Uppercasing with Locale.US keeps matching independent of the device locale, such
                // as Turkish dotted i.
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
        
        // The ticker is rebuilt only when the list differs by equality, so identical refreshes
        // leave scrolling untouched.
        if (orderedItems != seamlessMarketTicker.items) {
            // The offset is read before stopAutoScroll and passed back to rebuildContent.
            val currentOffset = seamlessMarketTicker.currentOffset()
            seamlessMarketTicker.stopAutoScroll(preservePosition = false)
            seamlessMarketTicker.items = orderedItems
            seamlessMarketTicker.rebuildContent(currentOffset)
        }
    }

    fun cancelRefresh() {
        // The generation moves before the job is released and the request references are cleared.
        cancelGeneration++
        loadJob?.d(null)
        loadJob = null
        activeRequest = null
    }
}
