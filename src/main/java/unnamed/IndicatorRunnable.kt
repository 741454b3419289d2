package unnamed

import android.view.View
import android.view.animation.DecelerateInterpolator
import com.example.widgetbonbast.MainActivity

/**
 * Places the bottom bar's indicator under the tab of [section]: it is laid out at the first tab,
 * so its offset is the tab's distance from the first one. Kind 1 slides it, kind 0 jumps.
 */
class IndicatorRunnable(
    private val section: HomeScreen,
    private val activity: MainActivity,
    private val indicator: View,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val tabs = listOf(activity.btnSellTab, activity.btnBuyTab, activity.btnBothTab)
        val tab = tabs[section.ordinal]
        if (tab.width == 0) return
        indicator.layoutParams = indicator.layoutParams.apply { width = tab.width }
        val offset = (tab.left - tabs[0].left).toFloat()
        if (kind == 1) {
            indicator.animate().translationX(offset).setDuration(250L).setInterpolator(DecelerateInterpolator(1.5f)).start()
        } else {
            indicator.translationX = offset
        }
    }
}
