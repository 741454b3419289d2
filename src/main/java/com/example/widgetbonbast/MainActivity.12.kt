package com.example.widgetbonbast

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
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
import java.util.Locale
import rateo.app.R
import unnamed.ActivityTask
import unnamed.Analytics
import unnamed.BackPressCallback
import unnamed.BaseActivity
import unnamed.Checks
import unnamed.ChromeInsetsListener
import unnamed.ConvertState
import unnamed.ConverterType
import unnamed.DataSource
import unnamed.GridScrollListener
import unnamed.HomeScreen
import unnamed.InputTextWatcher
import unnamed.LanguageClickListener
import unnamed.LayoutChangeHandler
import unnamed.MainActivityClickHandler
import unnamed.MainGestureListener
import unnamed.NavigationDrawer
import unnamed.PriceMode
import unnamed.PulseScrollListener
import unnamed.RateTileAdapter
import unnamed.RefreshListener
import unnamed.ScrollPostTask
import unnamed.SpinnerItemClickListener
import unnamed.StoryState
import unnamed.TickerState
import unnamed.TickerView
import unnamed.TileCallbacks
import unnamed.TileItemAnimator
import unnamed.TileTouchCallback
import unnamed.UiState

/**
 * Main screen with three sections (rate grid, converter, market pulse), a custom toolbar with a
 * market ticker, and the bottom tab bar. onCreate restores scroll and section state, builds every
 * view, and wires the listeners.
 */
class MainActivity : BaseActivity() {

    lateinit var btnSellTab: LinearLayout
    var convertScrollY: Int? = null
    lateinit var btnBuyTab: LinearLayout
    lateinit var btnBothTab: LinearLayout
    lateinit var currencyUnit: String
    lateinit var iconSell: ImageView
    lateinit var iconBuy: ImageView
    lateinit var iconBoth: ImageView
    var insetListenersAdded = false
    var isLoading: Boolean = false
    lateinit var textSell: TextView
    var offerFullText: String = ""
    lateinit var textBuy: TextView
    lateinit var btnModeUniversal: TextView
    lateinit var textBoth: TextView
    lateinit var btnModeSheba: TextView
    lateinit var tilAmount: TextInputLayout
    lateinit var universalControls: LinearLayout
    lateinit var etAmount: TextInputEditText
    lateinit var shebaControls: LinearLayout
    lateinit var tilPercent: TextInputLayout
    lateinit var cardConvertResultBox: MaterialCardView
    lateinit var tilFxFrom: TextInputLayout
    lateinit var resultLabel: TextView
    lateinit var tilFxTo: TextInputLayout
    lateinit var btnThemeWrap: View
    lateinit var promoText: TextView
    var tickerState: TickerState? = null
    lateinit var particlesView: FinanceParticlesView
    lateinit var acPercent: MaterialAutoCompleteTextView
    var count: Int = 0
    lateinit var toolbarNormalContent: View
    lateinit var acFxFrom: MaterialAutoCompleteTextView
    lateinit var toolbarSearchContainer: LinearLayout
    lateinit var acFxTo: MaterialAutoCompleteTextView
    lateinit var toolbarNormalCard: MaterialCardView
    lateinit var btnFxSwap: MaterialButton
    lateinit var etToolbarSearch: EditText
    lateinit var shebaSwapButton: MaterialButton
    lateinit var btnCloseSearch: TextView
    lateinit var tilShebaBank: TextInputLayout
    lateinit var toolbar: MaterialToolbar
    lateinit var tilHesab: TextInputLayout
    lateinit var statusDot: View
    var labelLayout: TextInputLayout? = null
    lateinit var statusGlow: View
    lateinit var cardView: MaterialCardView
    lateinit var storyRingView: View
    lateinit var badgeIcon: ImageView
    lateinit var gestureDetector: GestureDetector
    lateinit var logoPulseView: View
    lateinit var acShebaBank: MaterialAutoCompleteTextView
    lateinit var logoBadgeInner: ImageView
    lateinit var shebaAccountInput: TextInputEditText
    var pulseAnimator: ObjectAnimator? = null
    lateinit var shebaIbanInput: TextInputEditText
    var convertState: ConvertState? = null
    lateinit var toolbarTitleText: TextView
    lateinit var btnCopy: MaterialButton
    lateinit var toolbarSubtitleText: TextView
    lateinit var tvConvertResult: TextView
    lateinit var ebtnThemeToggle: ImageView
    lateinit var tvConvertMeta: TextView
    lateinit var tvLangToggle: TextView
    lateinit var itemTouchHelper: ItemTouchHelper
    var storyState: StoryState? = null
    lateinit var adapter: RateTileAdapter
    var storyActiveHash: Long = 0L
    /**
     * Volatile so a write on one thread is seen by reads on other threads without locking.
     */
    @Volatile var isDestroyed = false
    var isRefreshing = false
    /**
     * Volatile for the same cross-thread visibility as isDestroyed.
     */
    @Volatile var refreshGeneration = 0
    var tileVisibilityRevision = 0
    var feePercent: Double? = null
    var uiState: UiState? = null
    var shimmerAnimator: ValueAnimator? = null
    lateinit var marketTickerFrame: TickerView
    var cachedColumns = 0
    var seamlessMarketTicker: TickerView? = null
    var gridLayoutState: Parcelable? = null
    lateinit var swipe: SwipeRefreshLayout
    var gridPosition: Int? = null
    lateinit var rv: RecyclerView
    var gridOffset: Int = 0
    lateinit var containerConvert: ScrollView
    lateinit var containerSoon: LinearLayout
    var pulseScrollY: Int? = null
    var pulseTab: String = "global"
    val refreshRunnable = ActivityTask(3, this)
    val deferredTask = ActivityTask(4, this)
    var items = ArrayList<String>()
    lateinit var tiles: List<Tile>
    lateinit var ratesByCode: Map<String, Double>
    lateinit var currencyCodes: List<String>
    lateinit var fromCurrency: String
    lateinit var toCurrency: String
    lateinit var currentSection: HomeScreen
    lateinit var converterMode: ConverterType
    val expandedKeys = LinkedHashSet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        currencyUnit = Checks.readCurrencyUnit(this)

        // Reset explicitly on every create.
        isDestroyed = false

        // Saved state first, then the persisted choice, then the default tab
        pulseTab = savedInstanceState?.getString("responsive.pulse_tab")?.takeIf { it == "global" || it == "iran" }
            ?: prefs.getString("restore.pulse_tab", null)?.takeIf { it == "global" || it == "iran" }
                    ?: Checks.defaultPulseTab(this)

        // Layout state comes only from the saved bundle, since preferences hold no Parcelable; a
        // fresh start leaves it null.
        gridLayoutState = savedInstanceState?.getParcelable("responsive.grid_layout")

        // containsKey is checked because getInt returns 0 for a missing key. Null means nothing
        // was saved, which differs from a saved position 0. The bundle wins over preferences.
        gridPosition = when {
            savedInstanceState?.containsKey("responsive.grid_position") == true -> savedInstanceState.getInt("responsive.grid_position")
            prefs.contains("restore.grid_position") -> prefs.getInt("restore.grid_position", 0)
            else -> null
        }

        // Unlike the position, a missing offset is plain 0 rather than null.
        gridOffset = if (savedInstanceState?.containsKey("responsive.grid_offset") == true) {
            savedInstanceState.getInt("responsive.grid_offset")
        } else {
            prefs.getInt("restore.grid_offset", 0)
        }

        // Same order as the grid position: bundle first, then preferences, otherwise null.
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

        // Content is laid out under the system bars, so ChromeInsetsListener has to pad and offset
        // the views itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContentView(R.layout.activity_main)

        val root = findViewById<View>(R.id.mainRoot)
        if (root != null) {
            val contentLayer = findViewById<View>(R.id.chromeContentLayer)
            if (contentLayer != null) {
                val bottomFrame = findViewById<FrameLayout>(R.id.bottomBarFrame)
                // Padding and margins are captured before any insets are applied. The listener
                // then gets fixed base values.
                val contentLeft = contentLayer.paddingLeft
                val contentTop = contentLayer.paddingTop
                val contentRight = contentLayer.paddingRight
                val contentBottom = contentLayer.paddingBottom
                // A missing bottom frame, or layout params without margins, count as 0.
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

                // Forces an inset dispatch so the listener runs at least once for the current
                // window.
                ViewCompat.requestApplyInsets(root)
            }
        }

        particlesView = findViewById(R.id.financeParticlesView)

        toolbar = findViewById<MaterialToolbar>(R.id.toolbar)

        val inflater = LayoutInflater.from(this)
        // The toolbar is passed only to resolve layout params. The view is not attached here
        // because it is added to tickerContainer further down.
        val customToolbarView = inflater.inflate(R.layout.view_toolbar_status, toolbar, false)

        statusDot = customToolbarView.findViewById<View>(R.id.statusDot)
        storyRingView = customToolbarView.findViewById(R.id.storyRingView)
        logoPulseView = customToolbarView.findViewById(R.id.logoBadgeSurface)
        logoBadgeInner = customToolbarView.findViewById(R.id.ivLogoBadge)
        val logoWrapInToolbar = customToolbarView.findViewById<FrameLayout>(R.id.wrapLogoBadge)

        // Hidden until refreshStoryState decides from the cached story data.
        setStoryRingVisible(false)

        run {
            val storyPrefs = getSharedPreferences("StoryPrefs", MODE_PRIVATE)
            val raw = storyPrefs.getString("cached_story_urls_v2", null)
            // Cached story URLs are stored one per line. Lines are trimmed, blank lines dropped,
            // and a missing key gives an empty list.
            items = raw
                    ?.lineSequence()
                    ?.map { it.trim() }
                    ?.filter { it.isNotEmpty() }
                    ?.toCollection(ArrayList())
                    ?: ArrayList()
            // A missing hash reads as 0.
            storyActiveHash = storyPrefs.getLong("cached_story_active_hash_v2", 0L)
        }
        refreshStoryState()

        logoWrapInToolbar.setOnClickListener(MainActivityClickHandler(3, this))

        statusGlow = customToolbarView.findViewById(R.id.statusGlow)

        toolbarTitleText = customToolbarView.findViewById<TextView>(R.id.tvToolbarTitle)

        toolbarSubtitleText = customToolbarView.findViewById<TextView>(R.id.tvToolbarSubtitle)

        ebtnThemeToggle = customToolbarView.findViewById(R.id.ivThemeToggle)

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

        // Placeholder dash until a real status is written.
        toolbarTitleText.text = getString(R.string.app_name)

        // Farsi aligns both toolbar lines to the view's end edge, other languages to the start
        // edge.
        val isFarsi = Locale.getDefault().language == "fa"
        toolbarTitleText.textAlignment =
                if (isFarsi) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START

        toolbarSubtitleText.textAlignment =
                if (isFarsi) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START

        toolbarSubtitleText.text = "—"

        toolbarSubtitleText.addOnLayoutChangeListener(LayoutChangeHandler(0, this))

        // All three inset calls zero the toolbar's content insets, so the custom view can span the
        // full toolbar width.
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
        // Colors follow the theme chosen above: surface background with primary and secondary
        // text.
        ticker.setColors(bg, primary, secondary)
        // The ticker scrolls 45 dp per second and fades 16 dp at each edge.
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
        // The label comes from the stored language choice, not the device locale. A missing value
        // means "en", and anything other than "fa" shows EN.
        tvLangToggle.text = if (currentLang == "fa") "FA" else "EN"

// کلیک دکمه زبان
        tvLangToggle.setOnClickListener(LanguageClickListener(0, this, currentLang))

// کلیک دکمه لغو

        btnCloseSearch.setOnClickListener(MainActivityClickHandler(2, this))

// شنونده جستجو
        etToolbarSearch.addTextChangedListener(InputTextWatcher(this, 0))

        swipe = findViewById(R.id.swipe)
        rv = findViewById(R.id.rvGrid)
        val toggleGroup = findViewById<LinearLayout>(R.id.toggleMode)
        containerConvert = findViewById(R.id.containerConvert)
        containerSoon = findViewById(R.id.containerSoon)

        val bottomBarFrame = findViewById<FrameLayout>(R.id.bottomBarFrame)

        // Padding and layout listeners are set up only when the layout has a bottom bar.
        if (bottomBarFrame != null) {
            val pulseScroll = findViewById<ScrollView>(R.id.scrollMarketPulse)

            // With clipToPadding off, content is drawn into the padded area and scrolls beneath
            // the toolbar and bottom bar instead of being cut off at the padding edge.
            rv.clipToPadding = false
            containerConvert.clipToPadding = false
            pulseScroll?.clipToPadding = false

            // Attach the shared layout listener only once
            if (!insetListenersAdded) {
                // The flag is set before adding, so repeated passes never attach a second copy of
                // the shared listener.
                insetListenersAdded = true
                val layoutListener = LayoutChangeHandler(2, this)
                toolbar.addOnLayoutChangeListener(layoutListener)
                bottomBarFrame.addOnLayoutChangeListener(layoutListener)
                findViewById<View>(R.id.mainRoot)?.addOnLayoutChangeListener(layoutListener)
            }

            // Applies layout params once now instead of waiting for the first layout change
            // callback.
            triggerLayoutParams()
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

        // Landscape lays each tab's icon and label side by side. Portrait stacks them vertically
        // with a small top and bottom padding.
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
            // Icons are 18 dp square in both orientations.
            iv.layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)

// Label
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isLandscapeNow) 10.5f else 11f)
            // A single line with end ellipsis keeps long labels from growing the tab height.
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

        universalControls = findViewById(R.id.containerUniversalControls)

        shebaControls = findViewById(R.id.containerShebaControls)

        tilAmount = findViewById(R.id.tilAmount)
        etAmount = findViewById(R.id.etAmount)

        tilPercent = findViewById(R.id.tilPercent)
        tilFxFrom = findViewById(R.id.tilFxFrom)
        tilFxTo = findViewById(R.id.tilFxTo)

        acPercent = findViewById(R.id.acPercent)
        acFxFrom = findViewById(R.id.acFxFrom)
        acFxTo = findViewById(R.id.acFxTo)

        btnFxSwap = findViewById(R.id.btnFxSwap)

        // Display names per currency code. Dropdown items read "CODE - name", and a code without a
        // name shows the code twice.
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

        // Insertion order is kept, so the dropdown lists USD first and TMN last.
        currencyCodes = ratesByCode.keys.toList()

        val fxAdapter =
                ArrayAdapter(
                        this,
                        android.R.layout.simple_dropdown_item_1line,
                        currencyCodes.map { "$it - ${combined[it] ?: it}" }
                )

        acFxFrom.setAdapter(fxAdapter)
        acFxTo.setAdapter(fxAdapter)

        // 160 dp converted to pixels; at density 2.75 that is 440 px.
        val dropHeight = (160f * resources.displayMetrics.density).toInt()
        acFxFrom.setDropDownHeight(dropHeight)
        acFxTo.setDropDownHeight(dropHeight)

        // Passing false sets the text without filtering, so no dropdown pops up on start.
        acFxFrom.setText(fmt("USD"), false)
        acFxTo.setText(fmt("TMN"), false)

        // These codes must match the texts just placed in the two fields.
        fromCurrency = "USD"
        toCurrency = "TMN"

        shebaSwapButton = findViewById(R.id.btnShebaSwapMode)

        tilShebaBank = findViewById(R.id.tilShebaBank)
        tilHesab = findViewById(R.id.tilShebaAccountNumber)
        labelLayout = findViewById(R.id.tilShebaIban)

        acShebaBank = findViewById(R.id.acShebaBank)
        shebaAccountInput = findViewById(R.id.etShebaAccountNumber)
        shebaIbanInput = findViewById(R.id.etShebaIban)

        cardView = findViewById<MaterialCardView>(R.id.cardSelectedShebaBankLogo)
        badgeIcon = findViewById<ImageView>(R.id.ivSelectedShebaBankLogo)

        btnCopy = findViewById(R.id.btnCopy)

        tvConvertResult = findViewById(R.id.tvConvertResult)

        tvConvertMeta = findViewById(R.id.tvConvertMeta)

        cardConvertResultBox = findViewById(R.id.cardConvertResultBox)

        resultLabel = findViewById(R.id.tvResultLabel)

        promoText = findViewById(R.id.tvPromo)

        setupPulseTabs()

        applyThemeColors()

        toolbar.menu.clear()

        // Hiding a tile is routed back to hideRateTile on this activity.
        adapter = RateTileAdapter(TileCallbacks(1, this), this::hideRateTile)

        adapter.darkTheme = isDarkTheme()

        // A missing revision reads as 0.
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
        // The RecyclerView's own size does not depend on its item count.
        rv.setHasFixedSize(true)

        // Change animations are off and their duration is 0, so rebinding a tile does not
        // cross-fade. Moves take 220 ms, adds and removes 140 ms.
        rv.itemAnimator =
                TileItemAnimator().apply {
                    supportsChangeAnimations = false
                    moveDuration = 220L
                    addDuration = 140L
                    removeDuration = 140L
                    changeDuration = 0L
                }

        setColumns(targetColumns)

        rv.addOnLayoutChangeListener(LayoutChangeHandler(1, this))

        // Tiles start showing both prices, then are rebound.
        adapter.priceMode = PriceMode.BOTH

        adapter.notifyDataSetChanged()

        swipe.setOnRefreshListener(RefreshListener(this))

        // Section order: bundle, then preferences, then GRID. An unknown stored name also falls
        // back to GRID through runCatching.
        val savedSection = savedInstanceState?.getString("responsive.screen")
                ?: prefs.getString("restore.screen", HomeScreen.GRID.name)
                ?: HomeScreen.GRID.name

        currentSection =
                runCatching { HomeScreen.valueOf(savedSection) }.getOrDefault(HomeScreen.GRID)

        // Maps the restored section to its analytics screen name.
        val initialAnalyticsSection = when (currentSection) {
            HomeScreen.GRID -> "rates"
            HomeScreen.CONVERT -> "convert"
            HomeScreen.SOON -> "pulse"
        }

        Analytics.logScreen(this, initialAnalyticsSection)

        applyTabTheme(currentSection)
        updateTabIndicator(currentSection)

        // Exactly one of the three containers is visible, matching currentSection.
        rv.visibility = if (currentSection == HomeScreen.GRID) View.VISIBLE else View.GONE

        containerConvert.visibility =
                if (currentSection == HomeScreen.CONVERT) View.VISIBLE else View.GONE
        containerSoon.visibility = if (currentSection == HomeScreen.SOON) View.VISIBLE else View.GONE

        // Pull-to-refresh is active only on the rate grid.
        if (currentSection != HomeScreen.GRID) {
            swipe.isEnabled = false
        }

        btnSellTab.setOnClickListener(MainActivityClickHandler(4, this))
        btnBuyTab.setOnClickListener(MainActivityClickHandler(5, this))
        btnBothTab.setOnClickListener(MainActivityClickHandler(9, this))

        btnModeUniversal.setOnClickListener(MainActivityClickHandler(10, this))
        btnModeSheba.setOnClickListener(MainActivityClickHandler(11, this))
        bindShebaInputs()

        setupShebaSearch()

        val isFarsiLocale = Locale.getDefault().language == "fa"

        etAmount.addTextChangedListener(InputTextWatcher(this, 1))

        acPercent.setOnItemClickListener(SpinnerItemClickListener(1, this))

        acFxFrom.setOnItemClickListener(SpinnerItemClickListener(2, this))

        acFxTo.setOnItemClickListener(SpinnerItemClickListener(3, this))

        btnFxSwap.setOnClickListener(MainActivityClickHandler(13, this))

        btnCopy.setOnClickListener(MainActivityClickHandler(0, this))

        gestureDetector = GestureDetector(this, MainGestureListener(this))

        // Converter mode uses the same order: bundle, then preferences, then UNIVERSAL. An unknown
        // name also ends up as UNIVERSAL.
        val savedConverterMode = savedInstanceState?.getString("responsive.convert_mode")
                ?: prefs.getString("converter.last_mode.v1", ConverterType.UNIVERSAL.name)

        val savedMode = runCatching {
                    ConverterType.valueOf(savedConverterMode ?: ConverterType.UNIVERSAL.name)
                }
                .getOrDefault(ConverterType.UNIVERSAL)

        // Runs only after every bundle and preference value above has been read, and before the
        // mode is applied.
        clearRestoreState()
        applyMode(savedMode)

        // The status dot starts as loading until data arrives.
        applyStatusDot(DataSource.LOADING)

        startClockTicker()

        val scrollView = findViewById<ScrollView>(R.id.scrollMarketPulse)

        // Posted so it runs after the scroll view has been laid out and has a content height to
        // scroll to.
        scrollView?.post(ScrollPostTask(this, scrollView, 0))

        containerConvert.post(ActivityTask(1, this))

        // Runs 650 ms after the decor view posts the task, well after the first frame.
        window.decorView.postDelayed(ActivityTask(2, this), 650L)
    }
}
