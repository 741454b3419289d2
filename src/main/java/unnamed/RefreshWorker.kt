package unnamed

import com.example.widgetbonbast.MainActivity

/**
 * One refresh of the main screen, run on its own thread: the rates snapshot, the FX rates and,
 * when [region] is set, that region's market pulse feeds ([seed] supplies the feeds not
 * refreshed). The results are applied on the main thread, and only while [generation] is still
 * the newest refresh; the refresh is then reported finished.
 */
class RefreshWorker(
    private val activity: MainActivity,
    private val force: Boolean,
    private val region: PulseRegion?,
    private val generation: Int,
    private val seed: CacheBundle?,
    private val showLoading: Boolean,
) : Runnable {
    override fun run() {
        val repository = MarketDataRepository.INSTANCE
        val context = activity.applicationContext
        val snapshot = runCatching { repository.loadSnapshot(context, force) }.getOrNull()
        val fxRates = runCatching { repository.loadFxRates(context, force) }.getOrNull()
        val pulse = region?.let { tab -> runCatching { repository.loadPeriodSnapshot(context, tab, seed, !force, force) }.getOrNull() }
        activity.runOnUiThread {
            if (generation == activity.refreshGeneration && !activity.isDestroyed) {
                snapshot?.let { activity.onRatesLoaded(it, null) }
                fxRates?.let { activity.applyFxRates(it) }
                if (region != null) {
                    activity.applyRegionData(pulse, region)
                }
                if (showLoading) {
                    activity.updateRefreshButton(
                        when {
                            snapshot == null && pulse == null -> LoadState.FAILED
                            snapshot == null || pulse == null -> LoadState.PARTIAL
                            else -> LoadState.SUCCESS
                        }
                    )
                }
                activity.swipe.isRefreshing = false
            }
            activity.onRefreshFinished(generation)
        }
    }
}
