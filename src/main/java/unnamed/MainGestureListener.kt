package unnamed

import android.view.GestureDetector
import android.view.MotionEvent
import com.example.widgetbonbast.MainActivity
import kotlin.math.abs

/** A clear horizontal fling moves to the neighbouring bottom-bar section (rates, converter, pulse). */
class MainGestureListener(private val activity: MainActivity) : GestureDetector.SimpleOnGestureListener() {
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null) return false
        val dx = e2.x - e1.x
        val dy = e2.y - e1.y
        if (abs(dx) < activity.dp(80) || abs(dx) < abs(dy) * 2 || abs(velocityX) < 600f) return false
        val sections = HomeScreen.values()
        // Right to left goes to the next section; in a right-to-left layout the other way round.
        val rtl = activity.resources.configuration.layoutDirection == android.view.View.LAYOUT_DIRECTION_RTL
        val step = if ((dx < 0) != rtl) 1 else -1
        val target = activity.currentSection.ordinal + step
        if (target !in sections.indices) return false
        activity.switchSection(sections[target])
        return true
    }
}
