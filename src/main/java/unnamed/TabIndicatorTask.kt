package unnamed

import android.view.View
import android.view.animation.DecelerateInterpolator
import com.example.widgetbonbast.MainActivity

/**
 * Places a tab indicator under the selected tab, measured from the first tab of its row.
 * Kind 3: the market pulse chips ([target] is the Global chip; the tab comes from pulseTab), set
 * at once. Kind 4: the converter mode tabs ([target] is the ConverterType), slid.
 */
class TabIndicatorTask(
    private val activity: MainActivity,
    private val target: Any,
    private val indicator: View,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val first: View
        val selected: View
        if (kind == 3) {
            first = target as View
            selected = if (activity.pulseTab == "iran") activity.findViewById(rateo.app.R.id.chipPulseIran) else first
        } else {
            first = activity.btnModeUniversal
            selected = if (target == ConverterType.SHEBA) activity.btnModeSheba else first
        }
        if (selected.width == 0) return
        indicator.layoutParams = indicator.layoutParams.apply { width = selected.width }
        val offset = (selected.left - first.left).toFloat()
        if (kind == 4) {
            indicator.animate().translationX(offset).setDuration(250L).setInterpolator(DecelerateInterpolator(1.5f)).start()
        } else {
            indicator.translationX = offset
        }
    }
}
