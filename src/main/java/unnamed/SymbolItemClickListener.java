/*
 * Maps a tap in WidgetConfigActivity's symbol list to a tile id by position, updates the given
 * selected set, then has the activity redraw the selection summary from that set. In watchlist
 * mode the ListView's checked state decides whether the id is added or removed, and the set and
 * the checked rows are kept matching.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.widgetbonbast.WidgetConfigActivity;

import java.util.LinkedHashSet;
import java.util.List;

import rateo.app.R;

/**
 * A watchlist row toggles its tile id in the selection, which holds at most four ids; a fifth is
 * refused and its row unchecked. Any other widget keeps exactly the tile last tapped.
 */
public final class SymbolItemClickListener implements AdapterView.OnItemClickListener {
    public final List ids;
    public final boolean watchlist;
    public final ListView listView;
    public final LinkedHashSet selected;
    public final WidgetConfigActivity activity;
    public final TextView selectionCount;

    public SymbolItemClickListener(List ids, boolean watchlist, ListView listView, LinkedHashSet selected, WidgetConfigActivity activity, TextView selectionCount) {
        this.ids = ids;
        this.watchlist = watchlist;
        this.listView = listView;
        this.selected = selected;
        this.activity = activity;
        this.selectionCount = selectionCount;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long rowId) {
        // A position outside ids is ignored, so the get below cannot throw.
        if (position < 0 || position >= this.ids.size()) {
            return;
        }
        String id = (String) this.ids.get(position);
        if (this.watchlist) {
            if (!this.listView.isItemChecked(position)) {
                this.selected.remove(id);
            } else if (this.selected.size() >= 4) {
                this.listView.setItemChecked(position, false);
                Toast.makeText(this.activity, R.string.widget_watchlist_limit, Toast.LENGTH_SHORT).show();
            } else {
                this.selected.add(id);
            }
        } else {
            this.selected.clear();
            this.selected.add(id);
        }
        // Runs on every path, including a refused fifth pick.
        WidgetConfigActivity.updateSelectionSummary(this.selectionCount, this.watchlist, this.activity, this.selected);
    }
}
