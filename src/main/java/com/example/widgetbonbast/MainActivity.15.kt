package com.example.widgetbonbast

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import rateo.app.R
import unnamed.ActivityTab
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.CacheTrimLevel
import unnamed.ConverterType
import unnamed.GlowAnimatorEndListener
import unnamed.HomeScreen
import unnamed.IndicatorRunnable
import unnamed.LoadState
import unnamed.RateTileAdapter
import unnamed.RefreshSettleRunnable
import unnamed.ScopeTaskRunnable
import unnamed.Tile
import unnamed.TileUtils
import unnamed.ViewActionRunnable

class MainActivity : BaseActivity() {
    var loadState: unnamed.LoadState = unnamed.LoadState.IDLE

    lateinit var toolbarStatusGlow: View
    lateinit var toolbarStatusDot: View

    var defaultTextColor: Int = 0

    var refreshTransitionSeq: Int = 0
    var refreshSettleRunnable: RefreshSettleRunnable? = null
    var glowAnimator: ObjectAnimator? = null
    var refreshAnimator: ObjectAnimator? = null

    lateinit var swipe: SwipeRefreshLayout
    lateinit var rv: RecyclerView
    lateinit var containerConvert: ScrollView
    lateinit var containerSoon: LinearLayout
    lateinit var adapter: RateTileAdapter

    var allTiles: List<Tile>
    val rateOrderKey: String
    val rateOrderEnabledKey: String
    var currentSection: HomeScreen
    var converterType: ConverterType
    val loadedScopes: LinkedHashSet<ActivityTab>

    var headerCollapsed: Boolean = false
    var bottomBarVisible: Boolean = false
    var statusPulseEnabled: Boolean = false
    var statusPulseAnimator: AnimatorSet? = null

    fun updateRefreshButton(state: unnamed.LoadState) {
        val btn = findViewById<android.widget.TextView>(R.id.btnPulseRefresh) ?: return
        // Each call takes a new sequence number so that end actions from an older transition can
        // tell they were superseded and do nothing.
        val seq = ++refreshTransitionSeq
        loadState = state
        when (state) {
            LoadState.IDLE,
            LoadState.LOADING,
            -> Unit
            LoadState.SUCCESS -> Analytics.recordRefreshResult(this, "success")
            LoadState.PARTIAL -> Analytics.recordRefreshResult(this, "partial")
            LoadState.FAILED -> Analytics.recordRefreshResult(this, "failed")
        }
        // Clear every pending settle callback, spin and fade from the previous state before
        // starting a new one, so two animations never drive the button at once.
        refreshSettleRunnable?.let { btn.removeCallbacks(it) }
        refreshSettleRunnable = null
        glowAnimator?.cancel()
        glowAnimator = null
        refreshAnimator?.cancel()
        refreshAnimator = null
        btn.animate().cancel()
        // A cancelled spin can stop at any angle, so the rotation is reset to upright.
        btn.rotation = 0f

        if (state == LoadState.LOADING) {
            btn.text = "⟳"
            btn.setTextColor(defaultTextColor)
            btn.contentDescription = getString(R.string.cd_refresh_market_in_progress)
            btn.isEnabled = false
            btn.alpha = 1f
            btn.scaleX = 1f
            btn.scaleY = 1f
            glowAnimator = android.animation.ObjectAnimator.ofFloat(
                btn, android.view.View.ROTATION, 0f, 360f
            ).apply {
                duration = 720L
                repeatCount = android.animation.ValueAnimator.INFINITE
                interpolator = android.view.animation.LinearInterpolator()
                start()
            }
            return
        }

        val (nextText, nextDescriptionRes) = when (state) {
            LoadState.IDLE -> "⟳" to R.string.cd_refresh_market
            LoadState.LOADING -> return
            LoadState.SUCCESS -> "✓" to R.string.cd_refresh_market_success
            LoadState.PARTIAL -> "✓" to R.string.cd_refresh_market_partial
            LoadState.FAILED -> "×" to R.string.cd_refresh_market_failed
        }
        // Only IDLE accepts taps, so a result icon cannot start another refresh while it is shown.
        btn.isEnabled = state == unnamed.LoadState.IDLE
        btn.animate()
            .alpha(0f)
            .scaleX(0.72f)
            .scaleY(0.72f)
            .setDuration(90L)
            .withEndAction {
                // Skip if a newer transition has started meanwhile
                if (seq != refreshTransitionSeq) return@withEndAction
                // The sequence check alone is not enough: the state must also still match, or the
                // label could show a result that was already replaced.
                if (loadState != state) return@withEndAction
                btn.text = nextText
                applyStatusColor(btn)
                btn.contentDescription = getString(nextDescriptionRes)
                btn.isEnabled = state == unnamed.LoadState.IDLE
                // Start the pop-in from the same 0.72 scale the fade-out ends at, so the overshoot
                // always grows from a known size.
                btn.scaleX = 0.72f
                btn.scaleY = 0.72f
                btn.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(150L)
                    .setInterpolator(android.view.animation.OvershootInterpolator(1.45f))
                    .start()
            }
            .start()
        // Result states are scheduled to settle after 1650 ms. The runnable is stored so the next
        // transition can remove it first.
        if (state != LoadState.IDLE) {
            val settle = RefreshSettleRunnable(seq, this)
            btn.postDelayed(settle, 1650L)
            refreshSettleRunnable = settle
        }
    }

    fun applyStatusColor(textView: android.widget.TextView?) {
        textView ?: return
        // The colour follows the current loadState, not the text, so loadState must be set before
        // this is called.
        val color = when (loadState) {
            unnamed.LoadState.SUCCESS -> Color.parseColor("#22C55E")
            unnamed.LoadState.PARTIAL -> Color.parseColor("#F59E0B")
            unnamed.LoadState.FAILED -> Color.parseColor("#EF4444")
            unnamed.LoadState.IDLE,
            unnamed.LoadState.LOADING,
            -> defaultTextColor
        }
        textView.setTextColor(color)
    }

    fun applyTileOrder(all: List<Tile>): List<Any> {
        var base = all
        // The visibility filter applies only after the user has customised tiles. Without that
        // flag, every tile is kept.
        if (getSharedPreferences("rate_tiles_visibility_v1", 0).getBoolean("customized", false)) {
            val visibleIds = TileUtils.visibleTileIds(this, base.map { it.id })
            base = base.filter { visibleIds.contains(it.id) }
        }
        if (!getPrefs().getBoolean(rateOrderEnabledKey, false)) {
            return collectPulseItems(base)
        }

        // An absent or blank saved order leaves the visible tiles in their given order.
        val saved = getPrefs().getString(rateOrderKey, null) ?: return base
        val order = saved.split(",").map { it.trim() }.filter { it.isNotBlank() }
        if (order.isEmpty()) return base

        // Saved ids come first in saved order, and ids with no matching tile are dropped. Tiles
        // missing from the order follow in their original order. For example, saved "b,a" with
        // tiles [a,b,c] gives [b,a,c].
        val byId = base.associateBy { it.id }
        val result = ArrayList<Tile>()
        for (id in order) {
            byId[id]?.let { result.add(it) }
        }
        for (tile in base) {
            if (tile.id !in order) result.add(tile)
        }
        return result
    }

    fun switchSection(section: HomeScreen) {
        // The header is restored even when the section does not change, so tapping the current tab
        // still expands it.
        if (headerCollapsed) {
            restoreHeader()
        }
        val previous = currentSection
        if (section == previous) return
        // Leaving SOON trims that section's cache.
        if (previous == HomeScreen.SOON && section != HomeScreen.SOON) {
            applyFilter(CacheTrimLevel.DROP_HIDDEN_SCOPE)
        }
        // Views are chosen by enum ordinal: 0 is rates, 1 is convert, and anything else is soon.
        // Reordering HomeScreen changes this mapping.
        val outgoing: View = when (previous.ordinal) {
            0 -> rv
            1 -> containerConvert
            else -> containerSoon
        }
        val incoming: View = when (section.ordinal) {
            0 -> rv
            1 -> containerConvert
            else -> containerSoon
        }
        // Slide towards the side of the target tab
        val direction = if (section.ordinal > previous.ordinal) 1 else -1
        when (section.ordinal) {
            0 -> swipe.isEnabled = true
            1 -> {
                swipe.isEnabled = false
                hideToolbarSearch()
                if (converterType == ConverterType.UNIVERSAL) {
                    updateConvertResult()
                } else {
                    convertSheba()
                }
            }
            else -> {
                swipe.isEnabled = false
                hideToolbarSearch()
                val scope = currentScope()
                // The first visit to a scope triggers a status refresh. Later visits reuse the
                // loaded data through a posted task.
                if (!loadedScopes.contains(scope)) {
                    refreshStatus(1, this)
                } else {
                    containerSoon.post(ScopeTaskRunnable(4, this, scope))
                }
            }
        }
        applyTabTheme(section)
        val offset = dpToPx(28).toFloat()
        outgoing.animate()?.cancel()
        incoming.animate().cancel()
        if (outgoing.visibility == View.VISIBLE) {
            outgoing.animate()
                .alpha(0f)
                .translationX(-direction * offset)
                .setDuration(150L)
                .withLayer()
                .withEndAction(ViewActionRunnable(9, outgoing))
                .start()
        }
        incoming.visibility = View.VISIBLE
        incoming.alpha = 0f
        incoming.translationX = direction * offset
        incoming.animate().alpha(1f).translationX(0f).setDuration(180L).withLayer().start()
        currentSection = section
        val screenName = when (section.ordinal) {
            0 -> "rates"
            1 -> "convert"
            else -> "pulse"
        }
        Analytics.recordScreenView(this, screenName)
        bottomBarVisible = true
        findViewById<FrameLayout>(R.id.bottomBarFrame)
            ?.animate()
            ?.translationY(0f)
            ?.alpha(1f)
            ?.setDuration(300L)
            ?.setInterpolator(DecelerateInterpolator())
            ?.start()
        val indicator = findViewById<View>(R.id.bottomTabIndicator)
        // The indicator is positioned in a posted runnable so that it runs after the pending
        // layout pass.
        indicator?.post(IndicatorRunnable(section, this, indicator, 1))
    }

    fun refreshTiles() {
        // Submitting is skipped before the adapter exists or before any tiles have loaded.
        if (::adapter.isInitialized && allTiles.isNotEmpty()) {
            adapter.submitTiles(applyTileOrder(allTiles))
        }
    }

    fun startStatusPulse() {
        // Reset always runs first, so returning early leaves the dot and glow at rest.
        resetToolbarStatus()
        if (!statusPulseEnabled) return
        // Only pulse while the glow is actually on screen
        if (toolbarStatusGlow.visibility != View.VISIBLE) return
        // isShown also checks every ancestor. Window visibility catches the case where the
        // activity is in the background.
        if (!toolbarStatusGlow.isShown) return
        if (toolbarStatusGlow.windowVisibility != View.VISIBLE) return
        val scaleX = View.SCALE_X
        val dotX = ObjectAnimator.ofFloat(toolbarStatusDot, scaleX, 1f, 1.12f, 1f)
        val scaleY = View.SCALE_Y
        val dotY = ObjectAnimator.ofFloat(toolbarStatusDot, scaleY, 1f, 1.12f, 1f)
        val glowX = ObjectAnimator.ofFloat(toolbarStatusGlow, scaleX, 1f, 1.22f, 1f)
        val glowY = ObjectAnimator.ofFloat(toolbarStatusGlow, scaleY, 1f, 1.22f, 1f)
        val glowAlpha = ObjectAnimator.ofFloat(toolbarStatusGlow, View.ALPHA, 0.55f, 0.95f, 0.55f)
        val set = AnimatorSet()
        set.playTogether(dotX, dotY, glowX, glowY, glowAlpha)
        set.duration = 1100L
        set.addListener(GlowAnimatorEndListener(0, this))
        set.start()
        statusPulseAnimator = set
    }

}
