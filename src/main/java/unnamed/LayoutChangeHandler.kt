package unnamed

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.example.widgetbonbast.MainActivity

/**
 * Layout listener of the main screen. Kind 0 (toolbar subtitle) re-fits the clock text when the
 * width changes; kind 1 (tile grid) recomputes the column count for the new width; kind 2
 * (toolbar, bottom bar, root) recomputes the content padding when a size changes.
 */
class LayoutChangeHandler(private val kind: Int, private val activity: MainActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        val widthChanged = right - left != oldRight - oldLeft
        val heightChanged = bottom - top != oldBottom - oldTop
        when (kind) {
            0 -> if (widthChanged) activity.updateClockLabel(false)
            1 -> if (widthChanged) {
                val columns = activity.columnCount((view.width / view.resources.displayMetrics.density).toInt())
                val manager = activity.rv.layoutManager as? GridLayoutManager ?: return
                if (columns != activity.cachedColumns || manager.spanCount != columns) {
                    activity.cachedColumns = columns
                    manager.spanCount = columns
                    activity.applyGridSpacing(columns)
                }
            }
            else -> if (widthChanged || heightChanged) activity.updateContentPadding()
        }
    }
}
