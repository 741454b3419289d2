package com.example.widgetbonbast

import android.animation.ObjectAnimator
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Parcelable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import rateo.app.R
import unnamed.ActivityTab
import unnamed.ActivityTaskRunner
import unnamed.BankInfo
import unnamed.BaseActivity
import unnamed.DelayedActivityTask
import unnamed.GridSpacingItemDecoration
import unnamed.HomeScreen
import unnamed.LoadState
import unnamed.LocaleHelper
import unnamed.MainActivityClickHandler
import unnamed.MarketTickerView
import unnamed.PulseFilter
import unnamed.PulseJobCompletionHandler
import unnamed.PulseLoadTask
import unnamed.PulseSectionStore
import unnamed.PulseSnapshot
import unnamed.PulseSymbolStore
import unnamed.PulseTabIndicatorSync
import unnamed.RateSnapshot
import unnamed.RateTileAdapter
import unnamed.RefreshWorker
import unnamed.ScrollViewTask
import unnamed.SectionKeyFormatter
import unnamed.TabIndicatorTask

class MainActivity : BaseActivity() {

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
    var pulseLoadRegion: ActivityTab? = null
    lateinit var toolbarSearchContainer: LinearLayout
    var searchCard: MaterialCardView? = null
    lateinit var etToolbarSearch: EditText
    var statusText: TextView? = null
    lateinit var toolbar: MaterialToolbar
    var statusDot: View? = null
    var statusGlow: View? = null
    lateinit var storyRingView: View
    lateinit var gestureDetector: GestureDetector
    var touchStartedOnTicker = false
    var pulseAnimator: ObjectAnimator? = null
    var animationRunning = false
    lateinit var toolbarTitleText: TextView
    var errorView: TextView? = null
    var themeIcon: ImageView? = null
    var clockView: TextView? = null
    lateinit var tvLangToggle: TextView
    var lastRates: RateSnapshot? = null
    lateinit var adapter: RateTileAdapter
    var lastRefreshTime = 0L

    @Volatile
    var destroyed = false
    var tickerJob: Job? = null
    var isEditMode = false

    @Volatile
    var refreshGeneration = 0
    var selectedIndex = 0
    var refreshInProgress = false
    var lastPrice: Double? = null
    var refreshForced = false
    var delayedTask: DelayedActivityTask? = null
    var refreshWithPulse = false
    var refreshPulseRegion: ActivityTab? = null
    var pendingForcedRefresh = false
    var pendingPulseRefresh = false
    var gridDecoration: GridSpacingItemDecoration? = null
    lateinit var seamlessMarketTicker: MarketTickerView
    var savedLayoutState: Parcelable? = null
    lateinit var swipe: SwipeRefreshLayout
    var savedScrollPosition: Int? = null
    lateinit var rv: RecyclerView
    var containerConvert: ScrollView? = null
    var scrollRestorePosted = false
    lateinit var containerPulse: LinearLayout
    var pulseTab = "global"
    val cachedRates = LinkedHashMap<ActivityTab, Any>()
    val clickHandler = ActivityTaskRunner(3, this)
    val refreshTask = ActivityTaskRunner(4, this)
    var pendingItems: List<Any>? = null
    var rateMap: Map<Any, Any>? = null
    val preferencesLazy: Lazy<SharedPreferences>
    val prefsFileName: String
    val numberFormatLazy: Lazy<NumberFormat>
    val bankOptions: List<BankInfo>
    val themePrefKey: String
    val themeDarkValue: String
    val themeLightValue: String
    var currentSection: HomeScreen? = null
    val loadedPulseRegions: LinkedHashSet<ActivityTab>
    val lastRenderedByRegion: LinkedHashMap<ActivityTab, Any>
    val openedPulseRegions: LinkedHashSet<ActivityTab>
    var bottomBarShown = false

    fun clearRegion(y: ActivityTab) {
        // Returns before the pulse container has been assigned.
        if (!this::containerPulse.isInitialized) return
        when (y) {
            ActivityTab.GLOBAL -> {
                findViewById<LinearLayout>(R.id.containerPulseMacroRows)?.removeAllViews()
                findViewById<LinearLayout>(R.id.containerPulseMarketRows)?.removeAllViews()
                findViewById<LinearLayout>(R.id.containerPulseStockRows)?.removeAllViews()
                findViewById<LinearLayout>(R.id.containerPulseCryptoRows)?.removeAllViews()
            }
            ActivityTab.IRAN -> {
                findViewById<LinearLayout>(R.id.containerPulseMarketRowsIran)?.removeAllViews()
                findViewById<LinearLayout>(R.id.containerPulseStockRowsIran)?.removeAllViews()
                findViewById<LinearLayout>(R.id.containerPulseCryptoRowsIran)?.removeAllViews()
            }
        }
        when (y) {
            ActivityTab.GLOBAL -> {
                findViewById<View>(R.id.heroPulseNasdaq)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseGold)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseBrent)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseBtc)?.setOnClickListener(null)
            }
            ActivityTab.IRAN -> {
                findViewById<View>(R.id.heroPulseNasdaqIran)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseGoldIran)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseBrentIran)?.setOnClickListener(null)
                findViewById<View>(R.id.heroPulseBtcIran)?.setOnClickListener(null)
            }
        }
        when (y) {
            ActivityTab.GLOBAL -> {
                findViewById<MiniTrendView>(R.id.trendPulseNasdaq)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseGold)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseBrent)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseBtc)?.setData(emptyList(), null)
            }
            ActivityTab.IRAN -> {
                findViewById<MiniTrendView>(R.id.trendPulseNasdaqIran)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseGoldIran)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseBrentIran)?.setData(emptyList(), null)
                findViewById<MiniTrendView>(R.id.trendPulseBtcIran)?.setData(emptyList(), null)
            }
        }
        // Dropping these entries makes the next render of this region start from empty.
        lastRenderedByRegion.remove(y)
        cachedRates.remove(y)
    }

    fun hideToolbarSearch() {
        if (toolbarSearchContainer.visibility == View.GONE) return
        toolbarSearchContainer.animate()
            .alpha(0f)
            .scaleX(0.92f)
            .setDuration(140L)
            .withEndAction(ActivityTaskRunner(9, this))
            .start()
        // The text and the filter are reset at once, without waiting for the fade to finish.
        etToolbarSearch.setText("")
        adapter.filterQuery = ("").trim().lowercase(Locale.getDefault())
        adapter.applyFilter()
    }

    // Null as long as any part of the filter is still missing
    fun currentFilter(): PulseFilter? {
        val first = filterFirst ?: return null
        val second = filterSecond ?: return null
        val third = filterThird ?: return null
        val fourth = filterFourth ?: return null
        val fifth = filterFifth ?: return null
        val sixth = filterSixth ?: return null
        val seventh = filterSeventh ?: return null
        val eighth = filterEighth ?: return null
        return PulseFilter(first, second, third, fourth, fifth, sixth, seventh, eighth, filterFlag)
    }

    fun pulseCacheKey(y: ActivityTab): String {
        val symbols = when (y) {
            ActivityTab.GLOBAL -> PulseSymbolStore.globalSymbols(this).joinToString("|")
            ActivityTab.IRAN -> PulseSymbolStore.iranSymbols(this).joinToString("|")
        }
        val selection = PulseSectionStore.load(this, y)
        // The key changes whenever the symbol list, its order or the section selection changes.
        // For symbols A and B it reads "A|B#" followed by the sections joined with "|".
        return symbols + "#" + selection.sections.joinToString("|", transform = SectionKeyFormatter(4, selection))
    }

    /**
     * Truncates toward zero. For example, 5 dp at density 2.75 gives 13.75, which becomes 13 px.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    fun loadPulse(y: ActivityTab) {
        // Loading happens only on the pulse screen, for a region that has been opened, and never
        // after destroy.
        if (!destroyed && currentSection == HomeScreen.SOON && openedPulseRegions.contains(y)) {
            // A region already loaded with a snapshot at hand is refreshed, not loaded again from
            // scratch.
            if (loadedPulseRegions.contains(y) && pulseSnapshot != null) {
                refreshPulse()
                return
            }
            // Nothing loads until all eight filter values are set.
            val filter = currentFilter() ?: return
            val runningJob = pulseLoadJob
            // Start a new load unless one for the same region is still running
            if (runningJob == null || !runningJob.isActive || pulseLoadRegion != y) {
                val snapshot = pulseSnapshot
                // Each launch gets a fresh generation number, so the new task is told apart from a
                // cancelled one.
                val generation = ++pulseLoadGeneration
                pulseLoadJob?.cancel(null)
                pulseLoadRegion = y
                val job = lifecycleScope.launch(block = PulseLoadTask(generation, this, y, filter, snapshot, null))
                pulseLoadJob = job
                job.invokeOnCompletion(PulseJobCompletionHandler(this, job, 0))
            }
        }
    }

    fun exitEditMode() {
        if (!isEditMode) return
        isEditMode = false
        adapter.setEditMode(false)
        toolbarTitleText.setText(R.string.app_name)
        val language = getSharedPreferences("dolarrates_ui", MODE_PRIVATE).getString("Locale.Helper.Selected.Language", "en")
        // "fa" shows FA. Any other value, or no stored value, shows EN.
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
                // A queued refresh also reloads pulse data whenever the pulse screen is open, even
                // if no pulse refresh was queued.
                val withPulse = pendingPulseRefresh || currentSection == HomeScreen.SOON
                pendingForcedRefresh = false
                pendingPulseRefresh = false
                refreshData(force, withPulse)
            }
        }
    }

    public override fun attachBaseContext(context: Context) {
        // The saved language is applied before the base context is attached, so resources load in
        // that locale.
        super.attachBaseContext(LocaleHelper.wrap(context, LocaleHelper.savedLanguage(context)))
    }

    fun numberFormat(): NumberFormat = numberFormatLazy.value

    fun bankOptionsByCode() = bankOptions.associateBy { it.code }

    fun preferences(): SharedPreferences = preferencesLazy.value

    // Gestures that start on the market ticker are not passed to the gesture detector
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // The ticker hit test runs only on ACTION_DOWN, so the whole gesture keeps that
            // result. Bounds are in screen coordinates and include the edges.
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
        // The event is always passed on, so the ticker itself still gets its touches.
        val handled = super.dispatchTouchEvent(event)
        if (event.actionMasked != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_CANCEL) {
            return handled
        }
        // Reset only after the gesture ends or is cancelled.
        touchStartedOnTicker = false
        return handled
    }

    fun defaultChartRange(): String {
        var range = "24h"
        val stored = getSharedPreferences("rateo_preferences_v1", MODE_PRIVATE).getString("default_chart_range", "24h")
        if (stored != null) {
            // Any stored value outside these four ranges falls back to "24h".
            val valid = stored.takeIf { setOf("1h", "24h", "7d", "30d").contains(it) }
            if (valid != null) {
                range = valid
            }
        }
        return range
    }

    fun applyGridSpacing(spanCount: Int) {
        // The old decoration is removed first, so repeated calls don't stack their spacing.
        gridDecoration?.let { rv.removeItemDecoration(it) }
        // Three or more columns get 6 dp, fewer get 5 dp.
        val spacing = dp(if (spanCount >= 3) 6 else 5)
        val decoration = GridSpacingItemDecoration(spanCount, spacing)
        rv.addItemDecoration(decoration)
        gridDecoration = decoration
    }

    fun isDarkTheme(): Boolean {
        val stored = preferences().getString(themePrefKey, themeDarkValue)
        // A missing value counts as dark. Any stored value other than the dark value counts as
        // light.
        return (stored ?: themeDarkValue) == themeDarkValue
    }

    fun restoreScrollPosition() {
        // Posted at most once. It needs items in the adapter and either a saved layout state or a
        // saved position.
        if (!scrollRestorePosted && this::rv.isInitialized) {
            if (this::adapter.isInitialized && adapter.items.size != 0 &&
                (savedLayoutState != null || savedScrollPosition != null)
            ) {
                scrollRestorePosted = true
                // Runs on the next animation frame, after the list has laid out its items.
                rv.postOnAnimation(ActivityTaskRunner(7, this))
            }
        }
    }

    // A refresh requested while another is running is queued and started once it finishes
    fun refreshData(force: Boolean, withPulse: Boolean) {
        // Pulse data is refreshed only for the region of the tab now shown.
        val region = if (withPulse) currentScope() else null
        // The refresh button shows loading only for a forced refresh that includes pulse data.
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
        // Bumped before the worker starts, so onRefreshFinished can ignore results from any
        // refresh but the newest.
        refreshGeneration++
        val generation = refreshGeneration
        swipe.isRefreshing = true
        val filter = currentFilter()
        // The work runs on a plain thread, not the main thread, so it must not touch views
        // directly.
        Thread(RefreshWorker(this, force, region, generation, filter, showLoading)).start()
    }

    fun postPulseScroll() {
        val scrollView = findViewById<ScrollView>(R.id.scrollMarketPulse)
        scrollView?.post(ScrollViewTask(this, scrollView, 1))
    }

    fun scheduleDelayedTask(value: Int) {
        // Any earlier pending task is removed, so only the last call within 700 ms runs.
        delayedTask?.let { window.decorView.removeCallbacks(it) }
        val task = DelayedActivityTask(this, value, 2)
        delayedTask = task
        window.decorView.postDelayed(task, 700L)
    }

    fun rippleBackground(radiusDp: Int): RippleDrawable {
        val content = GradientDrawable()
        content.shape = GradientDrawable.RECTANGLE
        content.cornerRadius = dp(radiusDp).toFloat()
        content.setColor(0)
        // The ripple is about 20% white on a dark theme and about 10% black on a light one.
        val rippleColor = ColorStateList.valueOf(if (isDarkTheme()) 0x33FFFFFF else 0x1A000000)
        val mask = GradientDrawable()
        mask.shape = GradientDrawable.RECTANGLE
        mask.cornerRadius = dp(radiusDp).toFloat()
        // Only the mask's alpha matters. An opaque mask limits the ripple to the rounded shape,
        // while the content stays transparent.
        mask.setColor(-1)
        return RippleDrawable(rippleColor, content, mask)
    }

    fun scheduleInitialLayout() {
        // Posted only once, and only after both the toolbar and the list exist.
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

    fun currentScope(): ActivityTab {
        // Only "iran" selects the Iran tab. Any other value means global.
        if (pulseTab == "iran") {
            return ActivityTab.IRAN
        }
        return ActivityTab.GLOBAL
    }

    fun setBottomBarVisible(visible: Boolean) {
        // Ignored while the bar is locked, on the convert screen, or when the bar is already in
        // the requested state.
        if (!bottomBarLocked && currentSection != HomeScreen.CONVERT && bottomBarShown != visible) {
            bottomBarShown = visible
            val bar = findViewById<FrameLayout>(R.id.bottomBarFrame) ?: return
            if (visible) {
                bar.animate().translationY(0f).alpha(1f).setDuration(300L)
                    .setInterpolator(DecelerateInterpolator()).start()
                return
            }
            // Slides down by the bar's height plus 20 dp, so it ends fully below its resting
            // place.
            bar.animate().translationY(bar.height.toFloat() + dp(20)).alpha(0f).setDuration(300L)
                .setInterpolator(AccelerateInterpolator()).start()
        }
    }

    fun setStoryRingVisible(visible: Boolean) {
        // Does nothing before the ring view has been assigned.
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
        // Posted so the indicator is placed after the chips are laid out.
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
        // Posted so the indicator is placed against chips that have been measured.
        tabIndicator?.post(PulseTabIndicatorSync(isGlobal, globalTab, iranTab, tabIndicator))
    }
}
