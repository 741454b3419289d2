package unnamed

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Kind 3: once the drawer is built (its badge shows the stored update state), runs this start's
 * update check on the IO dispatcher and shows the "new" badge of the last row when the manifest it
 * read (and stored) reports a newer version. Offline, the check answers with the stored manifest.
 */
class DrawerCoroutine(
    val drawer: NavigationDrawer,
    completion: Continuation<*>?,
    val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val status = withContext(Dispatchers.IO, UpdateCheckCoroutine(drawer.activity, false))
        if (status is FoundStatus) {
            drawer.newBadge?.visibility = if (status.info.hasNewerVersion()) View.VISIBLE else View.GONE
        }
    }
}
