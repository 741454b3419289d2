package unnamed

import com.example.widgetbonbast.MainActivity

/**
 * The toolbar clock's cycle task (kind 10): shows the next calendar style, then posts itself again
 * 4,200 ms later on the activity's uiHandler while the activity is visible.
 */
class ChartState(private val kind: Int, private val activity: MainActivity) : Runnable {
    override fun run() {
        if (!activity.isVisible || activity.isDestroyed) return
        activity.updateClockLabel(true)
        activity.clockStyleIndex++
        activity.uiHandler.postDelayed(this, 4_200)
    }
}
