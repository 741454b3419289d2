package com.example.widgetbonbast

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlinx.coroutines.ensureActive
import rateo.app.R
import unnamed.ActivityTaskRunner
import unnamed.BankInfo
import unnamed.BankOption
import unnamed.BaseActivity
import unnamed.CacheBundle
import unnamed.CacheTrimLevel
import unnamed.ChartState
import unnamed.ClickAction2
import unnamed.ConversionRepository
import unnamed.ConverterType
import unnamed.DataSource2
import unnamed.Failures
import unnamed.HomeScreen
import unnamed.MarketSource
import unnamed.ParsedPulseSource
import unnamed.RateStore
import unnamed.RateTileAdapter
import unnamed.ShebaAccount
import unnamed.SnapshotPeriod
import unnamed.SpinnerItemClickListener
import unnamed.SuggestionAdapter
import unnamed.TickerView

// MainActivity is split across several parts. This one holds the activity lifecycle callbacks
// (destroy, low memory, resume, save state, start, stop, trim memory), the pulse bundle loader,
// the Sheba account builder and the setup of the percent and Sheba bank inputs. Members used
// here but declared in other parts:
// fun isValidIban(s: String): Boolean
// fun formatInGroupsOfFour(s: String): String
// fun toAlphanumericDigits(s: String): String
// fun checksumMod97(s: String): Int
// fun normalizeDigits(s: String): String
// suspend fun loadPulseSnapshot(period: SnapshotPeriod, source: MarketSource, s: String, s1: String, previous: ParsedPulseSource?): ParsedPulseSource?
// fun resetToolbarStatus()
// fun resetStoryRing()
// fun updateShebaBank()
// fun applyFilter(level: CacheTrimLevel)
// fun clearPendingUpdates()
// fun cancelRefresh()
// fun updateClockLabel(showFeedback: Boolean)
// fun scopeCacheKey(period: SnapshotPeriod): String
// fun currentScope(): SnapshotPeriod
// fun refreshTiles()
// fun startStatusPulse()
// fun startStoryRingAnimation()
// fun cancelPendingUpdate()
class MainActivity : BaseActivity() {

    // ── Views ────────────────────────────────────────────────────────────────

    private lateinit var rootLayout: LinearLayout
    private lateinit var financeParticlesView: FinanceParticlesView
    private var containerConvert: ScrollView? = null
    private lateinit var convertResultCard: MaterialCardView
    private lateinit var convertResultText: TextView
    private lateinit var convertButton: MaterialButton
    private lateinit var statusText: TextView
    private lateinit var toolbarStatusGlow: View

    private lateinit var adapter: RateTileAdapter
    private lateinit var rv: RecyclerView
    private var itemTouchHelper: ConversionRepository? = null
    private val clickAction = ClickAction2(2, this)

    // Home navigation state
    private var currentSection: HomeScreen = HomeScreen.CONVERT

    // ── State ────────────────────────────────────────────────────────────────

    // Set while the snapshot receiver is registered.
    private var darkMode: Boolean = false
    private var isRefreshing: Boolean = false
    @Volatile private var isDestroyed: Boolean = false
    // Raised in onDestroy so work started under an older generation stops.
    @Volatile private var refreshGeneration = 0
    private val expandedIds = LinkedHashSet<String>()
    private var clockStyleIndex = 0
    private var currencyUnit       = "toman"

    // ── Converter unit ────────────────────────────────────────────────────────
    private var convertMode: ConverterType = ConverterType.CURRENCY
    private lateinit var acShebaBank: MaterialAutoCompleteTextView
    private val bankOptions: List<BankInfo>
    private var selectedBank: BankInfo? = null

    // ── Particle animation ────────────────────────────────────────────────────

    private var isVisible: Boolean = false

    private var clockView: TextView? = null
    private var dataSource: ChartState? = null
    private var headerImage: ImageView? = null
    private var bottomInset2: Int = 0
    private var fadeAnimator: ObjectAnimator? = null
    private var adapter2: DataSource2? = null
    private var pendingDecorTask: DataSource2? = null
    private var altStyle: RateStore? = null
    private var chartLoader: RateStore? = null

    // ── Inter Pulse ───────────────────────────────────────────────────────────
    private var currencyCodes: List<String>? = null
    private var fromCurrency: String? = null

    private val cachedRates = LinkedHashMap<SnapshotPeriod, String>()
    private val convertLabel: String

    private var animationDuration = 0
    private var columnCount: Int = 0
    private var cacheKey: String = ""
    private var pulseTab: String = "global"
    private var glowAnimator: ObjectAnimator? = null

    // ── Pulse ─────────────────────────────────────────────────────────────────
    private lateinit var containerSoon: LinearLayout
    private var convertState: BankOption? = null
    private var cacheSource: DataSource2? = null
    private var shimmerAnimator: ValueAnimator? = null
    private var defaultThemeValue: String? = null
    private val refreshAction: ActivityTaskRunner

    // ── Top ticker (marquee second line) ─────────────────────────────────────
    private lateinit var seamlessMarketTicker: TickerView

    private val mainHandler3: Handler

    // ── شبا ───────────────────────────────────────
    private val bankQuery: String
    private val cacheKey2: String

    // ── Fee ───────────────────────────────────────────────────────────────────
    private lateinit var acPercent: MaterialAutoCompleteTextView
    private val percentOptions: List<String>
    private var feePercent: Double? = null

    // ── Status text (top toolbar) ────────────────────────────────────────────
    private val uiHandler: Handler
    private val expandedKeys = LinkedHashSet<String>()
    private var bankAutoFilled: Boolean = false
    private var isLoading = false

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onDestroy() {
        isDestroyed = true
        // The start task posted in onStart holds the value columnCount had then. Bumping the
        // counter makes that value stale.
        columnCount++ // abort refresh
        chartLoader?.cancel(null)
        chartLoader = null
        adapter2?.let { window.decorView.removeCallbacks(it) }
        adapter2 = null
        pendingDecorTask?.let { window.decorView.removeCallbacks(it) }
        pendingDecorTask = null

        refreshGeneration++ // abort work holding the old generation

        cancelRefresh()
        clearPendingUpdates()
        altStyle?.cancel(null)
        altStyle = null
        isVisible = false

        // These views are lateinit. The checks keep onDestroy from throwing if they were never
        // assigned.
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
                tk.stopAutoScroll(resetOffset = true)
            }
        }

        resetStoryRing()
        cancelPendingUpdate()
        mainHandler3.removeCallbacks(refreshAction)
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

        // Enum names are saved, so renaming a constant changes the stored value.
        outState.putString("responsive.screen", currentSection.name)
        outState.putString("responsive.convert_mode", convertMode.name)
        outState.putString("responsive.pulse_tab", pulseTab)

        if (::rv.isInitialized) {
            val manager = rv.layoutManager
            // The full layout manager state is saved alongside the explicit position and offset
            // below.
            outState.putParcelable("responsive.grid_layout", manager?.onSaveInstanceState())

            val gridManager = rv.layoutManager as? GridLayoutManager
            gridManager?.let {
                // findFirstVisibleItemPosition returns -1 on an empty grid. It is clamped to 0,
                // and the offset then falls back to 0 because no view is found.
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
            tk.updateAutoScroll(immediate = false)
        }

        startStoryRingAnimation()

        // The status pulse restarts only if the glow was left visible.
        if (toolbarStatusGlow.visibility == View.VISIBLE) {
            startStatusPulse()
        }

        // The flag keeps the receiver from being registered twice when onStart runs again without
        // a matching onStop. RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching it.
        if (!darkMode) {
            val filter = IntentFilter("rateo.app.MARKET_SNAPSHOT_UPDATED")
            ContextCompat.registerReceiver(this, clickAction, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            darkMode = true
        }

        // This local shadows the refreshGeneration field. It holds the new columnCount value,
        // which the start task below carries.
        val refreshGeneration = ++columnCount
        // Any start task still queued is removed first, so only the newest one runs.
        adapter2?.let { window.decorView.removeCallbacks(it) }
        val startTask = DataSource2(this@MainActivity, refreshGeneration, 0)
        adapter2 = startTask
        window.decorView.postOnAnimation(startTask)

        cancelPendingUpdate()
        clockStyleIndex = 0
        dataSource = ChartState(10, this@MainActivity)
        updateClockLabel(false)
        clockStyleIndex = 1
        // The clock task is posted 4,200 ms out. cancelPendingUpdate above runs first, which keeps
        // repeated starts from stacking tasks.
        uiHandler.postDelayed(dataSource!!, 4_200)

        if (currentSection == HomeScreen.SOON) {
            containerSoon.post(ActivityTaskRunner(6, this))
        }
    }

    override fun onStop() {
        // This bump has the same effect as the one in onDestroy. onStart issues a fresh value
        // again.
        columnCount++
        chartLoader?.cancel(null)
        chartLoader = null
        adapter2?.let { window.decorView.removeCallbacks(it) }
        adapter2 = null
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
            tk.stopAutoScroll(resetOffset = true)
        }

        resetStoryRing()
        resetToolbarStatus()
        cancelPendingUpdate()

        // Only unregister what onStart registered. unregisterReceiver throws for a receiver that
        // is not registered.
        if (darkMode) {
            unregisterReceiver(clickAction)
            darkMode = false
        }

        super.onStop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Android trim levels map as follows. RUNNING_MODERATE (5) keeps every scope. RUNNING_LOW
        // (10), RUNNING_CRITICAL (15) and UI_HIDDEN (20) drop only the hidden scope. BACKGROUND
        // (40) and above, including MODERATE (60) and COMPLETE (80), drop all scopes.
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
        // bottomInset2 holds the last revision applied and starts at 0. A stored revision of 0
        // therefore triggers no redraw, and nothing happens until the adapter exists.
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
        // Refresh only on the Soon section, only once a pulse bundle exists, and only when the key
        // cached for this scope no longer matches the current key. The task runs 280 ms later.
        if (currentSection == HomeScreen.SOON && convertState != null && cachedRates[scope] != key) {
            window.decorView.postDelayed(ActivityTaskRunner(0, this), 280)
        }
    }

    // Loads the four market sources in turn, reusing the previous bundle's entries where given.
    suspend fun loadPulseBundle(cache: CacheBundle, period: SnapshotPeriod, previous: BankOption?): BankOption {
        val fmp = loadPulseSnapshot(period, MarketSource.FMP, cache.fmpSymbol, cache.fmpRegion, previous?.fmp)
        val crypto = loadPulseSnapshot(period, MarketSource.CRYPTO, cache.cryptoSymbol, cache.cryptoRegion, previous?.crypto)
        val macro = loadPulseSnapshot(period, MarketSource.MACRO, cache.macroSymbol, cache.macroRegion, previous?.macro)
        val bourse = loadPulseSnapshot(period, MarketSource.BOURSE, cache.bourseSymbol, cache.bourseRegion, previous?.bourse)
        // The four loads run one after another. This check throws if the coroutine was cancelled
        // during them, so a bundle is never built for cancelled work.
        coroutineContext.ensureActive()

        // Signature: freshness flag, then one field per source ('-' when missing).
        val builder = StringBuilder()
        // Example: a fresh cache with FMP signature "a", no crypto, macro "b" and no bourse gives
        // "1|a|-|b|-". A missing source still writes a field, so there are always five.
        builder.append(if (cache.fresh) '1' else '0')
        for (part in listOf(fmp?.signature, crypto?.signature, macro?.signature, bourse?.signature)) {
            builder.append('|')
            builder.append(part ?: "-")
        }
        return BankOption(builder.toString(), fmp, crypto, macro, bourse)
    }

    fun setupPercentDropdown() {
        acPercent.setAdapter(SuggestionAdapter(this, percentOptions, 1))
        val text = acPercent.text
        // Text already typed or restored is kept untouched. Only a blank field resets the fee to
        // null.
        if (!text.isNullOrBlank()) {
            return
        }
        feePercent = null
        // Passing false sets the text without running the filter, so the suggestion list does not
        // pop open.
        acPercent.setText("", false)
    }

    fun buildShebaAccount(bank: BankInfo?, accountInput: String): ShebaAccount? {
        if (bank == null) {
            val message = getString(R.string.sheba_error_select_bank)
            Failures.fail(message)
            return null
        }
        val code = bank.code
        // Every non-digit is dropped after normalizing, so "12-34 56" becomes "123456".
        val digits = normalizeDigits(accountInput).filter { it.isDigit() }
        if (digits.isBlank()) {
            val message = getString(R.string.sheba_error_account_required)
            Failures.fail(message)
            return null
        }
        // More than 18 digits is rejected rather than truncated, because the padded account field
        // is fixed at 18.
        if (digits.length > 18) {
            val message = getString(R.string.sheba_error_account_too_long)
            Failures.fail(message)
            return null
        }
        // Example: "12345" becomes "000000000000012345".
        val padded = digits.padStart(18, '0')
        // With bank code "017", the BBAN is "0170" plus 18 padded digits, 22 characters in all.
        // "IR" and two check digits then give a 26-character IBAN.
        val bban = code + "0" + padded
        // Check digits: 98 minus mod 97 of the BBAN followed by "IR00".
        val checkDigits = (98 - checksumMod97(toAlphanumericDigits(bban + "IR00"))).toString().padStart(2, '0')
        val rawIban = "IR" + checkDigits + bban
        val formattedIban = formatInGroupsOfFour(rawIban)
        return ShebaAccount(
            if (Locale.getDefault().language == "fa") bank.bankNameFa else bank.bankNameEn,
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
            // The default is bank code "017" if the list has it, else the first entry. An existing
            // selection is kept, and an empty list leaves it null.
            selectedBank = bankOptions.firstOrNull { it.code == "017" } ?: bankOptions.first()
        }
        updateShebaBank()
        acShebaBank.onItemClickListener = SpinnerItemClickListener(0, this)
    }

}
