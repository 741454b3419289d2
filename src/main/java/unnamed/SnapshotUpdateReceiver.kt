package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.example.widgetbonbast.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Kind 2: the main screen's receiver for rateo.app.MARKET_SNAPSHOT_UPDATED, which the widget
 * refresh sends with the new snapshot's id. The saved snapshot is shown when it is still the
 * current one.
 */
class SnapshotUpdateReceiver(private val kind: Int, private val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val snapshotId = intent.getStringExtra("market_snapshot_id")
        if (snapshotId.isNullOrBlank()) return
        activity.lifecycleScope.launch {
            val snapshot = withContext(Dispatchers.IO) {
                runCatching {
                    val appContext = activity.applicationContext
                    val current = MarketSnapshotUtils.loadSnapshot(appContext, null)
                    if (current?.snapshotId == snapshotId) MarketSnapshotUtils.loadSnapshot(appContext, snapshotId) else null
                }.getOrNull()
            }
            if (snapshot != null) {
                activity.onRatesLoaded(snapshot, null)
            }
        }
    }
}
