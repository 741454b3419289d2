package unnamed

import com.example.widgetbonbast.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the market pulse bundle of [tab] from the fetched feeds ([feeds]), reusing [previous]'s
 * parsed sources where they are unchanged, and draws it unless a newer load was started.
 */
class PulseLoadTask(
    private val generation: Int,
    private val activity: MainActivity,
    private val tab: PulseRegion,
    private val feeds: CacheBundle,
    private val previous: PulseSnapshot?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bundle = withContext(Dispatchers.Default) { activity.loadPulseBundle(feeds, tab, previous) }
        if (generation != activity.pulseLoadGeneration || activity.isDestroyed) return
        activity.pulseSnapshot = bundle
        activity.expandedIds.add(tab)
        activity.refreshPulse()
    }
}
