package unnamed

import com.example.widgetbonbast.MainActivity

/** Returns the pulse refresh button to idle, unless another state change came after this one. */
class RefreshSettleRunnable(private val seq: Int, private val activity: MainActivity) : Runnable {
    override fun run() {
        if (seq != activity.refreshTransitionSeq || activity.isDestroyed) return
        activity.updateRefreshButton(LoadState.IDLE)
    }
}
