/*
 * Appends one bold, rounded badge TextView to the container each time it is called as a () ->
 * Unit. Nothing is kept between calls, so every invoke adds another view. The text, color,
 * direction, theme and stroke are fixed when the builder is constructed.
 */
package unnamed

import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.example.widgetbonbast.MainActivity

/** Appends the title badge of one row group (e.g. a bourse sector) to a pulse card when invoked. */
class HeaderRowBuilder(
    private val activity: MainActivity,
    private val container: LinearLayout,
    private val label: String,
    private val textColor: Int,
    private val rtl: Boolean,
    private val dark: Boolean,
    private val stroke: Int,
) : () -> Unit {
    override fun invoke() {
        // The fill is translucent so it tints the card beneath. Alpha 0x1A, about 10%, is white on
        // dark cards. Alpha 0x0F, about 6%, is black on light ones.
        val badgeBackground = if (dark) 0x1AFFFFFF else 0x0F000000
        val title = TextView(activity).apply {
            text = label
            tag = "pulse.role.group_badge"
            setTextColor(textColor)
            textSize = 11.5f
            typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
            setPadding(activity.dp(10), activity.dp(4), activity.dp(10), activity.dp(4))
            background = activity.roundedBackground(badgeBackground, stroke, 12)
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = activity.dp(10)
            bottomMargin = activity.dp(6)
            // The badge is only as wide as its text. This gravity puts it at the end edge when rtl
            // is set, and at the start edge otherwise.
            gravity = if (rtl) Gravity.END else Gravity.START
        }
        container.addView(title, params)
    }
}
