package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.widgetbonbast.MainActivity
import java.util.Collections

/**
 * Drag to reorder the rate tiles. Dragging works only while no search filter hides tiles, so the
 * shown list is the full list; the new order is saved when the drag ends (tile_order_v1) and
 * marked as the user's own (user_reordered_v1), which applyTileOrder then follows.
 */
class TileTouchCallback(private val activity: MainActivity) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val adapter = activity.adapter
        if (adapter.filterQuery.isNotBlank()) return 0
        val drag = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(drag, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val adapter = activity.adapter
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
        Collections.swap(adapter.visibleItems, from, to)
        Collections.swap(adapter.allItems, from, to)
        adapter.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        activity.preferences().edit()
            .putString(activity.KEY_TILE_ORDER, activity.adapter.getIds().joinToString(","))
            .putBoolean(activity.KEY_USER_REORDERED, true)
            .apply()
    }
}
