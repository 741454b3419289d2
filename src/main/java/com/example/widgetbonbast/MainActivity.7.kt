package com.example.widgetbonbast

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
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
import com.google.android.material.textfield.TextInputLayout
import rateo.app.R
import unnamed.ActivityTab
import unnamed.ActivityTaskRunner
import unnamed.BankInfo
import unnamed.BaseActivity
import unnamed.ChartState
import unnamed.ConversionRepository
import unnamed.ConverterType
import unnamed.HomeScreen
import unnamed.MenuClickListener
import unnamed.PulseDetail
import unnamed.RateStore
import java.util.Locale

class MainActivity : BaseActivity() {

    lateinit var rootLayout: LinearLayout
    lateinit var toolbar: MaterialToolbar
    lateinit var ivThemeToggle: ImageView
    lateinit var storyRingView: View
    lateinit var badgeView: View
    lateinit var toolbarStatusDot: View
    lateinit var toolbarStatusGlow: View
    lateinit var convertLayout: LinearLayout
    lateinit var tvResultLabel: TextView
    var amountInputLayout: TextInputLayout? = null
    var convertResultCard: MaterialCardView? = null
    lateinit var tilShebaBank: TextInputLayout
    lateinit var tilShebaAccountNumber: TextInputLayout
    lateinit var tilShebaIban: TextInputLayout
    lateinit var ivSelectedShebaBankLogo: ImageView
    lateinit var swipe: SwipeRefreshLayout
    lateinit var rv: RecyclerView
    lateinit var containerConvert: ScrollView
    lateinit var containerPulse: LinearLayout
    var amountText: String = ""
    var convertLabel: String = ""
    var isLoading = false
    var refreshing = false
    val defaultThemeValue: String
    val defaultRangeValue: String
    lateinit var btnShebaSwapMode: MaterialButton
    var selectedPageIndex = 0
    var progressAnimator: ValueAnimator? = null
    var conversionRepository: ConversionRepository? = null
    var chartState: ChartState? = null
    var rateStore: RateStore? = null
    var converterType: ConverterType? = null
    var activityTab: ActivityTab? = null
    var rateItems = ArrayList<Any?>()
    val loadedScreens: LinkedHashSet<HomeScreen>

    // -- Pulse state --------------------------------------------------------
    var pulseTab: String = "global" // "iran" | "global"
    lateinit var currentSection: String
    val cachedRates = LinkedHashMap<Any?, Any?>()

    fun applyTextColors(textColor: Int, accentColor: Int, fillColor: Int, strokeColor: Int, firstColumnColor: Int, containerId: Int) {
        val container = findViewById<LinearLayout>(containerId) ?: return
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            when (child) {
                is TextView -> child.setTextColor(textColor)
                is LinearLayout -> {
                    // A horizontal row holding exactly one TextView is treated as a badge and gets
                    // the accent color on a rounded stroke background. Any other row is treated as
                    // a table row and colored cell by cell.
                    if (child.childCount == 1 && child.getChildAt(0) is TextView) {
                        val badge = child.getChildAt(0) as TextView
                        badge.setTextColor(accentColor)
                        badge.background = createStrokeBackground(fillColor, strokeColor, 12)
                    } else {
                        for (j in 0 until child.childCount) {
                            val crumb = child.getChildAt(j)
                            if (crumb is TextView) {
                                val text = crumb.text?.toString()?.trim().orEmpty()
                                // Cells whose text matches one of the listed header labels keep
                                // the plain text color, whatever column they sit in. Among the
                                // other cells, column 0 gets firstColumnColor, column 1 gets the
                                // accent, and later columns are left unchanged.
                                if (text == "PRICE" || text == "24H" || text == "SYMBOL" ||
                                    text.contains("\u0642\u06cc\u0645") ||
                                    text.contains("\u0633\u0627\u0639\u062a") ||
                                    text.contains("\u0646\u0645\u0627\u062f") ||
                                    text.contains("\u0646\u0645\u0640\u0627\u062f") ||
                                    text.contains("\u0633\u0640\u0627\u0639\u062a")
                                ) {
                                    crumb.setTextColor(textColor)
                                } else if (j == 0) {
                                    crumb.setTextColor(firstColumnColor)
                                } else if (j == 1) {
                                    crumb.setTextColor(accentColor)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun bindPulseCards(
        items: List<PulseDetail>,
        cardIds: IntArray,
        titleIds: IntArray,
        priceIds: IntArray,
        changeIds: IntArray,
        trendIds: IntArray,
    ) {
        // Only the first four items are bound. Each id array must have at least min(items.size, 4)
        // entries, or indexing throws.
        items.take(4).forEachIndexed { index, item ->
            findViewById<TextView>(titleIds[index]).text = item.title
            findViewById<TextView>(priceIds[index]).text = item.price
            // The change, series and unit all come from the same chart range. Any range other than
            // 30d, 7d or 1h falls back to the 24h fields.
            val (change, rangeValues, unit) = when (getDefaultChartRange()) {
                "30d" -> Triple(item.pct30d, item.values30d, item.pct30dUnit)
                "7d" -> Triple(item.pct7d, item.values7d, item.pct7dUnit)
                "1h" -> Triple(item.pct1h, item.values1h, item.pct1hUnit)
                else -> Triple(item.pct24h, item.values24h, item.pct24hUnit)
            }
            val closed = item.closed
            val changeView = findViewById<TextView>(changeIds[index])
            changeView.visibility = View.VISIBLE
            val rangeLabel = when (getDefaultChartRange()) {
                "30d" -> "30D"
                "7d" -> "7D"
                "1h" -> "1H"
                else -> getString(R.string.header_24h)
            }
            val closedSuffix = if (closed) " \u2022 " + getString(R.string.label_closed) else ""
            val changeText = formatChange(this, change, unit)
            changeView.text = "$rangeLabel $changeText$closedSuffix"

            // A null or zero change keeps the theme's secondary text color. Only a strictly
            // positive or negative value switches to green or red.
            var changeColor = getColor(if (isDarkTheme()) R.color.text_secondary_dark else R.color.text_secondary_light)
            if (change != null) {
                if (change > 0.0) {
                    changeColor = 0xFF22C55E.toInt()
                } else if (change < 0.0) {
                    changeColor = 0xFFE85D6A.toInt()
                }
            }
            // The backgrounds are low-alpha tints of the text colors. They are used as both fill
            // and stroke, so no separate border shows.
            var changeBackground = 0x10FFFFFF
            if (change != null) {
                if (change > 0.0) {
                    changeBackground = 0x1822C55E
                } else if (change < 0.0) {
                    changeBackground = 0x18E85D6A
                }
            }
            changeView.setTextColor(changeColor)
            changeView.background = createStrokeBackground(changeBackground, changeBackground, 12)

            val trendView = findViewById<MiniTrendView>(trendIds[index])
            // At least two points are needed to draw a trend. With fewer, the view is cleared and
            // hidden so stale data is not left visible.
            if (rangeValues.size >= 2) {
                // Shift the series so it starts at zero
                val base = rangeValues.first().toDouble()
                // Each value is made relative to the first one, so the line starts at zero. For
                // example, [100, 103, 98] becomes [0, 3, -2].
                val values = rangeValues.map { it.toDouble() - base }
                trendView.setData(downsample(values, 32, 2), change)
                trendView.visibility = View.VISIBLE
            } else {
                trendView.setData(emptyList(), null)
                trendView.visibility = View.GONE
            }
            findViewById<View>(cardIds[index])?.setOnClickListener(MenuClickListener(item, this))
        }
    }

    var converting = false
    var bottomInset = 0
    var lastDragPosition = 0

    var toolbarStatusPulseAnimator: AnimatorSet? = null
    val toolbarStatusRestoreRunnable = ActivityTaskRunner(3, this)

    var storyRingAnimator: ObjectAnimator? = null
    val storyRingRestoreRunnable = ActivityTaskRunner(4, this)

    fun resetToolbarStatus() {
        if (::toolbarStatusGlow.isInitialized) {
            toolbarStatusGlow.removeCallbacks(toolbarStatusRestoreRunnable)
        }
        // The field is cleared and the listeners are removed before cancel(). AnimatorSet.cancel()
        // notifies its listeners, which could otherwise react to this reset.
        val animator = toolbarStatusPulseAnimator
        toolbarStatusPulseAnimator = null
        animator?.removeAllListeners()
        animator?.cancel()
        toolbarStatusDot.scaleX = 1f
        toolbarStatusDot.scaleY = 1f
        toolbarStatusGlow.scaleX = 1f
        toolbarStatusGlow.scaleY = 1f
        toolbarStatusGlow.alpha = 1f
    }

    fun resetStoryRing() {
        if (::storyRingView.isInitialized) {
            storyRingView.removeCallbacks(storyRingRestoreRunnable)
        }
        storyRingAnimator?.cancel()
        storyRingAnimator = null
        if (::storyRingView.isInitialized) {
            storyRingView.scaleX = 1f
            storyRingView.scaleY = 1f
            storyRingView.alpha = 1f
        }
    }

    fun updateContentPadding() {
        // This can run before the views are bound. In that case it does nothing.
        if (!::toolbar.isInitialized || !::rv.isInitialized || !::containerConvert.isInitialized) return
        val bb = findViewById<FrameLayout>(R.id.bottomBarFrame) ?: return
        val pulseScroll = findViewById<ScrollView>(R.id.scrollMarketPulse)

        // Heights read as 0 before the first layout pass, so the dimension resources are used
        // until measured values exist.
        val toolbarPad = toolbar.height.takeIf { e -> e > 0 } ?: resources.getDimensionPixelSize(R.dimen.main_content_top_padding)
        val topPad = dpToPx(8) + toolbarPad
        val bottomMargin = resources.getDimensionPixelSize(R.dimen.bottom_bar_bottom_margin)
        val bottomNavHeight = bb.height.takeIf { e -> e > 0 } ?: resources.getDimensionPixelSize(R.dimen.bottom_bar_min_height)
        val bottomBarTotal = bottomNavHeight + bottomMargin
        var finalBottom = dpToPx(12) + bottomBarTotal
        // While converting, the bottom padding tracks how far the drag extends past bottomInset
        // instead of the bottom bar height. For example, a drag position of 300 with an inset of
        // 48 gives 12dp + 252.
        val showing = (lastDragPosition - bottomInset).coerceAtLeast(0)
        if (converting) {
            finalBottom = maxOf(dpToPx(12), dpToPx(12) + showing)
        }

        setPaddingVertical(rv, topPad, finalBottom)
        setPaddingVertical(containerConvert, topPad, finalBottom)
        pulseScroll?.let { setPaddingVertical(it, topPad, finalBottom) }

        // The refresh spinner starts just below the top padding and comes to rest 40dp lower.
        swipe.setProgressViewOffset(false, topPad, dpToPx(40) + topPad)
    }

    // ── Pulse tab switch ──────────────────────────────────────────────────
    fun switchPulseTab(tab: String) {
        val goingGlobal = tab == "global"
        val sectionOut = findViewById<View>(if (goingGlobal) R.id.containerPulseIranCards else R.id.containerPulseGlobalCards)
        val sectionIn = findViewById<View>(if (goingGlobal) R.id.containerPulseGlobalCards else R.id.containerPulseIranCards)
        val tabStrip = findViewById<View>(R.id.pulseTabIndicator)
        val chipGlobal = findViewById<View>(R.id.chipPulseGlobal)
        val targetChip = findViewById<View>(if (goingGlobal) R.id.chipPulseGlobal else R.id.chipPulseIran)

        // The indicator is positioned relative to the global chip, so translationX 0 means the
        // global tab is selected.
        tabStrip?.animate()?.translationX((targetChip.left - chipGlobal.left).toFloat())
            ?.setDuration(250)?.setInterpolator(DecelerateInterpolator(1.5f))?.start()

        val slideDist = dpToPx(28).toFloat()
        // Going global, the outgoing section slides right and the incoming one enters from the
        // left. Going to the other tab reverses this.
        val direction = if (goingGlobal) -1 else 1
        // ViewPropertyAnimator skips withEndAction when canceled. Canceling both sections stops an
        // earlier fade-out from hiding the section now coming in.
        sectionOut?.animate()?.cancel()
        sectionIn?.animate()?.cancel()
        sectionOut?.animate()?.alpha(0f)?.translationX(-direction * slideDist)?.setDuration(180)
            ?.withEndAction { sectionOut.visibility = View.GONE }?.start()
        // The incoming section is made visible and placed at its start offset before its fade-in
        // starts.
        sectionIn?.visibility = View.VISIBLE
        sectionIn?.alpha = 0f
        sectionIn?.translationX = direction * slideDist
        sectionIn?.animate()?.alpha(1f)?.translationX(0f)?.setDuration(220)?.start()
        clearPendingUpdates(); cancelRefresh()
        // pulseTab is updated before the theme colors are applied and before the current screen is
        // resolved.
        pulseTab = tab; applyThemeColors()
        val screen = currentHomeScreen()
        // A screen that has not been loaded yet triggers a status refresh instead of being shown.
        if (!loadedScreens.contains(screen)) {
            refreshStatus(1, this)
            return
        }
        showScreen(screen)
    }

    fun updateThemeToggle() {
        val isDark = isDarkTheme()
        if (isDark) {
            ivThemeToggle.setImageResource(R.drawable.ic_toolbar_moon)
            ivThemeToggle.imageTintList = ColorStateList.valueOf(0xFFD8DEEA.toInt())
        } else {
            ivThemeToggle.setImageResource(R.drawable.ic_toolbar_sun)
            ivThemeToggle.imageTintList = ColorStateList.valueOf(0xFF4A5568.toInt())
        }
    }

    var isIbanMode = false
    var selectedBank: BankInfo? = null

    lateinit var acShebaBank: MaterialAutoCompleteTextView

    fun updateShebaBank() {
        val bank = selectedBank
        // The label is "name • code", using the Persian name when the default locale language is
        // "fa". A null bank clears the field. Passing false to setText keeps the dropdown from
        // filtering on the new text.
        acShebaBank.setText(bank?.let { (if (Locale.getDefault().language == "fa") it.nameFa else it.nameEn) + " \u2022 " + it.code } ?: "", false)
        // The bank logo is shown in a separate ImageView, so the field's start icon is removed.
        tilShebaBank.startIconDrawable = null
        ivSelectedShebaBankLogo.setImageResource(bank?.logoRes ?: R.drawable.ic_bank_default)
    }

    fun updateShebaSwapMode() {
        if (!isIbanMode) {
            btnShebaSwapMode.text = getString(R.string.btn_account_to_sheba)
            tilShebaBank.visibility = View.VISIBLE
            tilShebaAccountNumber.visibility = View.VISIBLE
            tilShebaIban.visibility = View.GONE
            tvResultLabel.text = getString(R.string.label_sheba)
        } else {
            btnShebaSwapMode.text = getString(R.string.btn_sheba_to_account)
            tilShebaBank.visibility = View.GONE
            tilShebaAccountNumber.visibility = View.GONE
            tilShebaIban.visibility = View.VISIBLE
            tvResultLabel.text = getString(R.string.label_account)
        }
    }

}
