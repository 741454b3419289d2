package com.example.widgetbonbast

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.GestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import rateo.app.R
import unnamed.ActivityCallback
import unnamed.ActivityTab
import unnamed.ActivityTaskRunner
import unnamed.BackgroundJob
import unnamed.BankInfo
import unnamed.BaseActivity
import unnamed.ChartState
import unnamed.ConversionRepository
import unnamed.ConverterType
import unnamed.GridSpacingItemDecoration
import unnamed.LoadState
import unnamed.MainActivityProvider
import unnamed.RateDataSource
import unnamed.RateStore
import unnamed.RateTileAdapter
import unnamed.TickerView
import unnamed.TileLayoutMode
import unnamed.ValueFactory

class MainActivity : BaseActivity() {
    companion object {
        // Recolours every TextView under root by its pulse role tag, or by its known label text.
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
            // Only TextViews are recoloured. Other views are just walked through to reach their
            // children.
            if (root is TextView) {
                // A null text becomes "" after trimming. An empty label fails every contains and
                // equality test below, so its colour is left unchanged.
                val text = root.text?.toString()?.trim().orEmpty()
                // Tag wins over text: any TextView carrying one of these tags is coloured by its
                // role and never reaches the label matching below. Tags are compared with equals,
                // so a tag that is not one of these strings falls through to else.
                when (root.tag) {
                    "pulse.role.primary" -> root.setTextColor(onSurface)
                    "pulse.role.secondary" -> root.setTextColor(onSurfaceMuted)
                    "pulse.role.tertiary" -> root.setTextColor(onSurfaceDeep)
                    "pulse.role.badge" -> {
                        root.setTextColor(onSurfaceDeep)
                        root.background =
                            activity.createStrokeBackground(badgeBackground, badgeBackground, 8)
                    }

                    "pulse.role.group_badge" -> {
                        root.setTextColor(onSurface)
                        root.background =
                            activity.createStrokeBackground(groupBadgeBackground, groupBadgeStroke, 12)
                    }

                    "pulse.role.change_neutral" -> {
                        // In dark theme the neutral change chip uses the deepest text colour. In
                        // light theme it uses the muted one.
                        root.setTextColor(if (isDarkTheme) onSurfaceDeep else onSurfaceMuted)
                        root.background =
                            activity.createStrokeBackground(neutralBackground, neutralBackground, 14)
                    }

                    "pulse.role.change" -> Unit
                    else -> {
                        // Untagged views are matched by their visible label, in English or
                        // Persian, so either language gets the same colour. Branches are tried in
                        // order and the first match wins.
                        when {
                            // Substring match, so any longer label that contains one of these
                            // phrases is also coloured onSurface.
                            text.contains("US Macro") || text.contains("اقتصاد کلان") ||
                                text.contains("Global Market") || text.contains("بازارهای جهانی") -> {
                                root.setTextColor(onSurface)
                            }

                            // Also a substring match: a label like "Crypto News" or "سهام عدالت"
                            // is caught here too.
                            text.contains("Stocks") ||
                                text.contains("سهام") ||
                                text.contains("Crypto") ||
                                text.contains("کریپتو") ||
                                text.contains("بازار بورس") ||
                                text.contains("طلا و سکه") ||
                                text.contains("ارزهای دیجیتال") -> {
                                root.setTextColor(onSurface)
                            }

                            // Exact match on the trimmed text, so any extra word after "US Yields"
                            // falls through to the next branch.
                            text == "US Yields" || text == "US Economy" -> {
                                root.setTextColor(onSurfaceMuted)
                            }

                            // Exact match against the whole list. This list is built again on
                            // every call for every untagged TextView in the tree.
                            text in listOf("US 2Y", "US 10Y", "US 30Y", "10Y - 2Y", "Fed Funds", "10Y Inflation", "GDP", "Unemployment", "PRICE", "24H") -> {
                                root.setTextColor(onSurfaceDeep)
                            }

                            else -> Unit
                        }
                    }
                }
            }

            // The recursion runs after the view's own colouring and goes one level deeper per
            // nesting level. Every descendant is visited, including ones that are not visible.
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
    }

    /**
     * The pulse section starts on the "global" tab.
     */
    var pulseTab: String = "global"
    var isLoading = false
    var errorMessage: String? = null
    /**
     * LinkedHashMap keeps keys in insertion order, so iterating it follows the order in which
     * rates were added.
     */
    val cachedRates = LinkedHashMap<String, Any>()
    var amountText: String = ""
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
    var statusGlow: View? = null
    var particlesView: FinanceParticlesView? = null
    var statusDot: View? = null
    var containerPulse: LinearLayout? = null
    var searchCard: MaterialCardView? = null
    var searchInput: EditText? = null
    var emptyText: TextView? = null
    var toolbar: MaterialToolbar? = null
    var btnThemeWrap: View? = null
    var dividerView: View? = null
    var headerContainer: View? = null
    var storyRingView: View? = null
    var headerImage: ImageView? = null
    var glowAnimator: ObjectAnimator? = null
    var isMarketDrawerOpen = false
    val updateTask = ActivityTaskRunner(3, this)
    val clockTask = ActivityTaskRunner(4, this)
    var clockView: TextView? = null
    var changeView: TextView? = null
    var themeIcon: ImageView? = null
    var promoText: TextView? = null
    var rateItems = ArrayList<Any>()
    var lastUpdateTime: Long = 0L
    var rateStore: RateStore? = null
    var chartLoader: RateStore? = null
    var adapter: RateTileAdapter? = null
    var pulseAdapter: RateTileAdapter? = null
    var orientation = 0
    var isRefreshing = false
    var isFirstLoad = false
    var lastRefreshTime: Long = 0L
    var isPaused = false
    var primarySource: RateDataSource? = null
    var secondarySource: RateDataSource? = null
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
    var shebaAccountInput: TextInputEditText? = null
    var shebaIbanInput: TextInputEditText? = null

    // متغیرهای نگهدارنده حالت بانک انتخاب شده
    var bankAutoFilled = false
    var selectedBank: BankInfo? = null
    var bankQuery: String = ""
    var shebaSwapButton: MaterialButton? = null
    var shebaResultText: TextView? = null
    var shebaErrorText: TextView? = null
    var conversionRepository: ConversionRepository? = null
    var gridDecoration: GridSpacingItemDecoration? = null
    var rates: List<Any> = emptyList()
    var isIbanMode = false
    var selectedUnitIndex = 0
    var lastAmount: Double? = null
    var rateMap: Map<String, Any> = emptyMap()
    var currencyCodes: List<String> = emptyList()
    /**
     * The converter starts as USD to TMN until the user changes either side.
     */
    var fromCurrency: String = "USD"
    var toCurrency: String = "TMN"

    // Extras UI
    var shimmerAnimator: ValueAnimator? = null
    /**
     * Built on first access of value, not when the activity is constructed. Kotlin's default lazy
     * guards that first build with a lock.
     */
    val bankLookup = lazy(MainActivityProvider(0, this))
    val KEY_TILE_ORDER = "tile_order_v1"
    val KEY_USER_REORDERED = "user_reordered_v1"
    /**
     * Also lazy, so the formatter is only created when it is first used.
     */
    val numberFormatter = lazy(ValueFactory(7))
    /**
     * Stored as strings, so "3.5" keeps its decimal point exactly as typed.
     */
    val quickAmountOptions = listOf("1", "2", "3", "3.5", "4", "5", "6", "7", "9", "10")

    // ✅ همه بانک‌های اصلی ایران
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

    val KEY_DEFAULT_THEME = "app_theme_mode"
    val THEME_DARK = "dark"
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
    var pulseStore: RateStore? = null
    var headerHeight: Int = 0
    var refreshJob: BackgroundJob? = null
    /**
     * A set, so adding an id twice has no effect. Iteration follows the order in which ids were
     * first selected.
     */
    val selectedIds = LinkedHashSet<String>()
    val tileViews = LinkedHashMap<String, Any>()
    var searchQuery: String = ""
    var searchJob: BackgroundJob? = null
    var clockStyleIndex = 0
    var pendingRunnable: Runnable? = null
    /**
     * Same rules as selectedIds: no duplicates, insertion order kept.
     */
    val expandedIds = LinkedHashSet<String>()
    var gestureDetector: GestureDetector? = null
    var isDragging = false
    var drawerAnimatorSet: AnimatorSet? = null
    var loadState: LoadState = LoadState.IDLE
    var scrollOffset = 0
    /**
     * -1 is never a valid list index.
     */
    var selectedPosition = -1
    var drawerAnimator: ObjectAnimator? = null
    var pulseAnimator: ObjectAnimator? = null
    var pulseTileAdapter: RateTileAdapter? = null
    /**
     * Runnables posted here run on the main thread, so they may touch views. uiHandler below is
     * bound to the same looper.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    var currentTab: ActivityTab? = null
    var tabIndex = 0

    /**
     * Volatile makes a write from one thread visible to other threads on their next read. It does
     * not make a read-then-write such as ++ a single step.
     */
    @Volatile
    var isFetching = false

    /**
     * Read from more than one thread, so it is volatile like isFetching.
     */
    @Volatile
    var fetchGeneration = 0
    var isHeaderCollapsed = false
    var isBankListShown = false
    var isKeyboardOpen = false
    var pulseJob: BackgroundJob? = null
    var pendingScrollToTop = false
    var hasScrolled = false
    /**
     * Holds each key once, in the order it was added.
     */
    val animatedKeys = LinkedHashSet<String>()
    var ticker: TickerView? = null
    var listScrollPosition = 0
    var listState: Parcelable? = null
    var pendingAccentColor: Int? = null
    var listScrollOffset = 0
    var restoreListState = false
    var lastStatusBarColor: Int? = null
    var lastNavBarColor: Int? = null
    var isAnimatingTheme = false
    var statusBarHeight = 0
    var navBarHeight = 0
    var isStatusShown = false
    var isResumedOnce = false
    /**
     * Starts true while isResumedOnce starts false, so the two flags are not simply negations of
     * each other.
     */
    var isFirstResume = true
    val uiHandler = Handler(Looper.getMainLooper())
    val statusTask = ActivityTaskRunner(5, this)
}
