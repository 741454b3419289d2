/*
 * Click handler for a multi-choice tile list. It looks up the clicked tile, gathers the ids of the
 * current selection and asks TileUtils.setTileVisible to apply the new checked state. A refusal
 * re-checks the row and shows a toast; an accepted change is mirrored into selectedSet. Either way
 * the activity's rates manager list is rebuilt from the same shared lists, set and views passed to
 * the constructor.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.widgetbonbast.RateoHubActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import rateo.app.R;

public final class TileItemClickListener implements AdapterView.OnItemClickListener {
    public final ArrayList tiles;
    public final ListView listView;
    public final RateoHubActivity activity;
    public final ArrayList selectedTiles;
    public final Set selectedSet;
    public final EditText editText;
    public final ArrayList filteredTiles;
    public final TileAdapter tileAdapter;
    public final ActionHolder listAdapter;
    public final TextView countLabel;
    public TileItemClickListener(RateoHubActivity activity, ArrayList tiles, Set selectedSet, EditText editText, ArrayList selectedTiles, ArrayList filteredTiles, TileAdapter tileAdapter, ListView listView, ActionHolder listAdapter, TextView countLabel) {
        this.tiles = tiles;
        this.listView = listView;
        this.activity  = activity;
        this.selectedTiles = selectedTiles;
        this.selectedSet = selectedSet;
        this.editText = editText;
        this.filteredTiles = filteredTiles;
        this.tileAdapter = tileAdapter;
        this.listAdapter = listAdapter;
        this.countLabel = countLabel;
    }
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int flag = RateoHubActivity.INITIAL_FLAG;
        // getOrNull ignores a position past the end of tiles, such as one from a stale list,
        // instead of throwing.
        Tile tile = (Tile) CollectionsKt.getOrNull(this.tiles, position);
        if (tile == null) {
            return;
        }

        String tileId = tile.id;
        // A choice-mode ListView toggles the row before calling this listener, so this is the
        // state after the click.
        boolean checked = this.listView.isItemChecked(position);
        Collection current = this.selectedTiles;
        // The list is sized to the current selection, falling back to 10 for an iterable of
        // unknown size.
        Collection ids = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) current, 10));
        Iterator iterator = ((Iterable)current).iterator();

        Tile selected;
        while (iterator.hasNext()) {
            selected = (Tile)iterator.next();
            ids.add(selected.id);
        }

        RateoHubActivity activity = this.activity;
        // A false return means the change was refused, and the row is forced back to checked
        // whatever the click did.
        if (!TileUtils.setTileVisible(activity, tileId, checked, (ArrayList) ids)) {
            this.listView.setItemChecked(position, true);
            Toast.makeText((Context)activity, R.string.rates_keep_one_tile, Toast.LENGTH_SHORT).show();
        } else if (checked) {
            this.selectedSet.add(tileId);
        } else {
            this.selectedSet.remove(tileId);
        }

        // Runs after both refused and accepted clicks, so the list and count label always reflect
        // the state just set.
        RateoHubActivity.refreshRatesManagerList(activity, this.selectedTiles, this.selectedSet, this.editText, this.tiles, this.filteredTiles, this.tileAdapter, this.listView, this.listAdapter, this.countLabel);
    }
}
