package unnamed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.widgetbonbast.MainActivity

/** Pull to refresh: a forced refresh, with pulse data while the pulse section is shown. */
class RefreshListener(private val activity: MainActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        MainActivity.refreshWithDefaults(2, activity)
    }
}
