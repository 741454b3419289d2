package unnamed

import android.view.View
import com.example.widgetbonbast.MainActivity

/**
 * Posted on the converter's mode-tab indicator (kind 4, MainActivity.applyMode) once the mode's
 * views are laid out: the indicator takes the selected tab's width and slides under it.
 */
class StoryRunnable(private val activity: MainActivity, private val mode: ConverterType, private val indicator: View, private val kind: Int) :
    Runnable {
    override fun run() {
        val tab = if (mode == ConverterType.SHEBA) activity.btnModeSheba else activity.btnModeUniversal
        if (tab.width <= 0) return
        indicator.layoutParams = indicator.layoutParams.apply { width = tab.width }
        indicator.animate().translationX(tab.left.toFloat()).setDuration(220L).start()
    }
}
