/*
 * Stores which rate tiles are visible in the rate_tiles_visibility_v1 preferences and shows the
 * analytics consent dialog. Until saveVisibleIds has set customized, getVisibleIds treats every
 * non-blank known id as visible; after that the stored visible_ids set answers, even for ids that
 * are no longer known. setTileVisible reads the current set through getVisibleIds, applies one
 * show or hide, and writes it back through saveVisibleIds.
 */
package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog.Builder as AlertBuilder
import rateo.app.R
import java.util.ArrayList

// TileUtils.kt's app members (tile visibility and the analytics consent dialog), moved out because the
// rest of that file copies kotlinx.coroutines/Room/concurrent-futures internals that can't be compiled here.
object TileUtils {
        @JvmStatic
        fun setTileVisible(appContext: Context, tileId: String, shouldShow: Boolean, allIds: ArrayList<String>): Boolean {
            val allIds2 = allIds.filter { !it.isBlank() }
            val allIds3 = allIds2.toSet()
            val visibleIds = getVisibleIds(appContext, allIds3).toMutableSet()
            if (!shouldShow && visibleIds.contains(tileId)) {
                // Keep at least one of the known tiles visible
                val visibleCount = visibleIds.count { allIds3.contains(it) }
                // Only known ids are counted, so a stale stored id can't keep the hide going
                // through: with visible {usd, old} and known {usd, eur}, hiding usd counts 1 and
                // is refused with false.
                if (visibleCount <= 1) {
                    return false
                }
            }
            // True when the set already had the wanted state: add returns false for an id already
            // present, and remove returns false for an id that is absent.
            val isVisibleChanged = if (shouldShow) !visibleIds.add(tileId) else !visibleIds.remove(tileId)
            val isCustomized = appContext.getSharedPreferences("rate_tiles_visibility_v1", Context.MODE_PRIVATE).getBoolean("customized", false)
            // Nothing changed and a stored set already exists, so nothing is written; an
            // uncustomized store is still saved, which sets customized.
            if (isVisibleChanged && isCustomized) {
                return true
            }
            saveVisibleIds(appContext, visibleIds)
            return true
        }

        @JvmStatic
        fun saveVisibleIds(appContext: Context, visibleIds: Set<String>) {
            val prefs = appContext.getSharedPreferences("rate_tiles_visibility_v1", Context.MODE_PRIVATE)
            prefs.edit()
                .putBoolean("customized", true)
                .putStringSet("visible_ids", visibleIds.toSet())
                .putInt("revision", prefs.getInt("revision", 0) + 1)
                .apply()
        }

        @JvmStatic
        fun getVisibleIds(appContext: Context, allIds: Collection<String>): Set<String> {
            val includedIds = allIds.filter { !it.isBlank() }.toSet()
            val isCustomized = appContext.getSharedPreferences("rate_tiles_visibility_v1", Context.MODE_PRIVATE).getBoolean("customized", false)
            if (!isCustomized) return includedIds
            val prefs = appContext.getSharedPreferences("rate_tiles_visibility_v1", Context.MODE_PRIVATE)
            val emptyIds = emptySet<String>()
            val ids = prefs.getStringSet("visible_ids", emptyIds)
            return (ids ?: emptyIds).toSet()
        }

        @JvmStatic
        fun showAnalyticsConsentDialog(e: BaseActivity) {
            val analyticsItems = Analytics.COUNTER_KEYS
            // Shown only while no decision is stored (the default is -1) and the activity is still
            // alive; the three buttons pass 1, 2 and 3 to DialogClickListener.
            if (e.applicationContext.getSharedPreferences("rateo_anonymous_analytics", Context.MODE_PRIVATE)
                    .getInt("consent_decision", -1) == -1 && !e.isFinishing && !e.isDestroyed
            ) {
                val builder = AlertBuilder(e)
                val details = builder
                builder.setTitle(R.string.analytics_consent_title)
                builder.setMessage(R.string.analytics_consent_message)
                builder.setPositiveButton(R.string.analytics_allow, DialogClickListener(e, 1))
                builder.setNegativeButton(R.string.analytics_not_now, DialogClickListener(e, 2))
                val detailsListener = DialogClickListener(e, 3)
                details.setNeutralButton(details.context.getText(R.string.analytics_details), detailsListener)
                // The dialog is not cancelable, so back can't close it and the user must pick one
                // of the buttons.
                details.setCancelable(false)
                builder.create().show()
            }
        }
}
