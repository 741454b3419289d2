package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.example.widgetbonbast.MainActivity

/** Tile grid scrolling (kind 1): the bottom bar hides while scrolling down and returns on the way up. */
class GridScrollListener(private val kind: Int, private val activity: MainActivity) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > activity.dp(4)) {
            activity.setBottomBarVisible(false)
        } else if (dy < -activity.dp(4) || !recyclerView.canScrollVertically(-1)) {
            activity.setBottomBarVisible(true)
        }
    }
}
