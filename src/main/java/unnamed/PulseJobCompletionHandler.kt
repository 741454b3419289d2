package unnamed

import com.example.widgetbonbast.MainActivity
import kotlinx.coroutines.Job

/** Kind 0: when a pulse load ends (done, failed or cancelled) the activity forgets it, unless a newer one replaced it. */
class PulseJobCompletionHandler(private val activity: MainActivity, private val job: Job, private val kind: Int) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (activity.pulseLoadJob === job) {
            activity.pulseLoadJob = null
            activity.pulseLoadRegion = null
        }
    }
}
