package unnamed

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.widgetbonbast.MainActivity
import java.util.ArrayDeque
import java.util.Locale

/**
 * Appends a group's "show more" row when invoked; the group's rows are then inserted above it.
 * The first tap builds all the group's queued rows, shown at once. Once the queue is empty the row
 * collapses the extra rows again and expands them on the next tap. [generation] is the pulse
 * revision the group was built under (MainActivity.populateRows passes refreshPulse's).
 */
class ShowMoreRowBuilder(
    private val activity: MainActivity,
    private val anchorHolder: ActionHolder,
    private val container: LinearLayout,
    private val textColor: Int,
    private val collapseLabel: BooleanHolder,
    private val showAll: BooleanHolder,
    private val collapsedViews: ArrayList<Any>,
    private val queue: ArrayDeque<Any>,
    generation: Int,
) : () -> Unit {
    override fun invoke() {
        val row = TextView(activity).apply {
            tag = "pulse.role.tertiary"
            setTextColor(textColor)
            textSize = 12.5f
            gravity = Gravity.CENTER
            setPadding(0, activity.dp(10), 0, activity.dp(6))
            isClickable = true
            isFocusable = true
        }
        anchorHolder.anchor = row
        setLabel(row)
        row.setOnClickListener { onTap(row) }
        container.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    private fun onTap(row: TextView) {
        if (queue.isNotEmpty()) {
            showAll.value = true
            collapsedViews.forEach { (it as View).visibility = View.VISIBLE }
            while (queue.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                (queue.pollFirst() as (() -> Any?)?)?.invoke()
            }
            collapseLabel.value = true
        } else {
            // Everything is built: the row toggles the extra rows.
            showAll.value = !showAll.value
            collapsedViews.forEach { (it as View).visibility = if (showAll.value) View.VISIBLE else View.GONE }
            collapseLabel.value = showAll.value
        }
        setLabel(row)
    }

    private fun setLabel(row: TextView) {
        val persian = Locale.getDefault().language == "fa"
        row.text = when {
            collapseLabel.value -> if (persian) "نمایش کمتر" else "Show less"
            else -> if (persian) "نمایش بیشتر" else "Show more"
        }
    }
}
