package unnamed

import android.widget.ScrollView
import com.example.widgetbonbast.MainActivity

/**
 * Restores the saved market pulse scroll offset. Kind 0 runs right after onCreate, when the rows
 * may not exist yet, so the offset is kept; kind 1 runs after the pulse rows are drawn and clears
 * it, so it is applied once. A negative offset is clamped to 0.
 */
class ScrollViewTask(private val activity: MainActivity, private val scroll: ScrollView, private val kind: Int) : Runnable {
    override fun run() {
        val scrollY = activity.pulseScrollY ?: return
        scroll.scrollTo(0, if (scrollY < 0) 0 else scrollY)
        if (kind == 1) {
            activity.pulseScrollY = null
        }
    }
}
