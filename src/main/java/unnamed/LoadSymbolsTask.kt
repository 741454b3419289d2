package unnamed

import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.example.widgetbonbast.WidgetConfigActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.LinkedHashSet
import kotlin.coroutines.Continuation

/**
 * Loads the tiles for the widget setup list: the current snapshot, or a fresh one when none is
 * saved yet. The tiles are sorted by category, stored symbols are mapped to their tile ids so the
 * selection holds ids only, and the list is filled through the search filter.
 */
class LoadSymbolsTask(
    val activity: WidgetConfigActivity,
    val selected: LinkedHashSet<Any?>,
    val emptyView: TextView,
    val selectionCount: TextView,
    val watchlist: Boolean,
    val search: EditText,
    val labels: ArrayList<Any?>,
    val ids: ArrayList<Any?>,
    val symbols: ArrayList<Any?>,
    val adapter: SymbolListAdapter,
    val list: ListView,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = activity.applicationContext
        val tiles: List<Tile> = withContext(Dispatchers.IO) {
            try {
                val snapshot = MarketSnapshotUtils.loadSnapshot(context, null)
                    ?: MarketDataRepository.INSTANCE.loadSnapshot(context, false)
                snapshot.tiles.filterIsInstance<Tile>()
            } catch (e: Exception) {
                emptyList()
            }
        }
        activity.items = tiles.sortedBy { WidgetConfigActivity.categoryIndex(it.group) }
        val mapped = selected.map { stored -> tiles.firstOrNull { it.id == stored || it.code == stored }?.id ?: stored }
        selected.clear()
        selected.addAll(mapped)
        WidgetConfigActivity.applySearchFilter(search, activity, labels, ids, symbols, emptyView, adapter, list, selected)
        WidgetConfigActivity.updateSelectionSummary(selectionCount, watchlist, activity, selected)
    }
}
