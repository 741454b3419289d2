package unnamed

import android.content.Context
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Kind 3: once the drawer is built, shows the "new" badge of the last row when the stored update
 * state (rateo_update_state last_valid_json) reports a newer version.
 */
class DrawerCoroutine(
    val drawer: NavigationDrawer,
    completion: Continuation<*>?,
    val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val json = drawer.activity.getSharedPreferences("rateo_update_state", Context.MODE_PRIVATE)
            .getString("last_valid_json", null)
        val info = if (json != null) WidgetUtilsKt.parseAppUpdateInfo(json) else null
        drawer.newBadge?.visibility = if (info != null && info.hasNewerVersion()) View.VISIBLE else View.GONE
    }
}
