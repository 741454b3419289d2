package unnamed

import android.view.View
import com.example.widgetbonbast.MainActivity

/** Market pulse scrolling: the bottom bar hides while scrolling down and returns on the way up or at the top. */
class PulseScrollListener(private val activity: MainActivity) : View.OnScrollChangeListener {
    override fun onScrollChange(view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val dy = scrollY - oldScrollY
        if (dy > activity.dp(4)) {
            activity.setBottomBarVisible(false)
        } else if (dy < -activity.dp(4) || scrollY == 0) {
            activity.setBottomBarVisible(true)
        }
    }
}
