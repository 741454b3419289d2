/*
 * Runs WidgetRefreshCoroutine on the IO dispatcher. The result is applied and the refresh is ended
 * only if index still equals the activity's refreshGeneration and the activity is active and not
 * stopped.
 */
package unnamed

import com.example.widgetbonbast.MainActivity

class RefreshCoroutine(private val index: Int, private val activity: MainActivity, private val tag: String) : suspend (CoroutineScope) -> Any? {

    override suspend operator fun invoke(scope: CoroutineScope): Any? {
        val r = CoroutineHelpers.withContext(
            Dispatchers.IO,
            WidgetRefreshCoroutine(
                activity,
                1)) as WidgetState?
        // Ignores results of refreshes that were superseded in the meantime
        if (index == activity.refreshGeneration && !activity.stopped && activity.active) {
            if (r != null) {
                // The new state is applied only when it has a non-empty key that differs from
                // selectedKey and selectedKey still equals the tag captured at launch.
                if (!StringChecks.isEmpty(r.key) && !r.key.equals(activity.selectedKey) && activity.selectedKey == tag) {
                    activity.applyState(r, null)
                    activity.applyContent(r.content, null)
                }
            }
            if (!activity.firstLoadDone && !activity.stopped) {
                activity.firstLoadDone = true
                MainActivity.scheduleUpdate(3, activity)
            }
            activity.endRefresh(index)
        }
        return Unit
    }
}
