package unnamed

import com.example.widgetbonbast.MainActivity

/**
 * A task the main screen posts on its decor view. Kind 0 is the start task posted from onStart:
 * value is the start generation it was posted with, and a later onStop/onDestroy makes it stale.
 * Kind 2 is a debounced refresh: value is the mask handed to MainActivity.refreshWithDefaults.
 */
class DelayedActivityTask(private val activity: MainActivity, private val value: Int, private val kind: Int) : Runnable {
    override fun run() {
        if (activity.isDestroyed || activity.isFinishing) return
        when (kind) {
            0 -> {
                if (value != activity.startGeneration) return
                // A plain (not forced) refresh; pulse data only while the pulse section is shown.
                MainActivity.refreshWithDefaults(3, activity)
                MainActivity.maybeCheckStories(activity)
            }
            else -> MainActivity.refreshWithDefaults(value, activity)
        }
    }
}
