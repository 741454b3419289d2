package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation

/**
 * Kind 3: once the drawer is built (its badge shows the stored update state), waits, for the
 * activity's life, for the update check (checkForUpdate at start) to store a manifest in
 * rateo_update_state/last_valid_json, and shows the "new" badge of the last row when that manifest
 * reports a newer version.
 */
class DrawerCoroutine(
    val drawer: NavigationDrawer,
    completion: Continuation<Unit>?,
    val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val prefs = drawer.activity.getSharedPreferences("rateo_update_state", Context.MODE_PRIVATE)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { stored, key ->
            if (key == "last_valid_json") {
                val info = stored.getString(key, null)?.let { WidgetUtilsKt.parseAppUpdateInfo(it) }
                drawer.newBadge?.visibility = if (info != null && info.hasNewerVersion()) View.VISIBLE else View.GONE
            }
        }
        suspendCancellableCoroutine<Unit> { waiting ->
            prefs.registerOnSharedPreferenceChangeListener(listener)
            waiting.invokeOnCancellation { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        }
    }
}
