/*
 * Handles one of two button actions on a rates manager screen, chosen by the constructor that
 * built the listener. Mode 0 marks every tile visible and saves that set, while mode 1 clears the
 * saved visibility preferences. Both paths then refill the shared visibleTileIds set with every
 * tile id. They then pass all held views and lists to RateoHubActivity.refreshRatesManagerList to
 * redraw the list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.widgetbonbast.RateoHubActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.text.StringsKt;

public final class RateoTileClickListener implements View.OnClickListener {
    /**
     * This is 0 or 1 as set by the constructor. The two constructors differ only in this value and
     * in the order of the tiles and visibleIds parameters.
     */
    public final int mode;
    public final RateoHubActivity activity;
    public final ArrayList tiles;
    /**
     * This set is shared with the caller and changed in place on each click, so the caller's set
     * shows the new visibility.
     */
    public final Set visibleTileIds;
    public final EditText searchInput;
    public final ArrayList displayedTiles;
    public final ArrayList matchedTiles;
    public final TileAdapter adapter;
    public final ListView listView;
    public final ActionHolder actionHolder;
    public final TextView statusView;

    public RateoTileClickListener(RateoHubActivity activity, ArrayList tiles, Set visibleIds, EditText searchInput, ArrayList displayedTiles, ArrayList matchedTiles, TileAdapter adapter, ListView listView, ActionHolder actionHolder, TextView statusView) {
        super();
        mode = 0;
        this.activity = activity;
        this.tiles = tiles;
        this.visibleTileIds = visibleIds;
        this.searchInput = searchInput;
        this.displayedTiles = displayedTiles;
        this.matchedTiles = matchedTiles;
        this.adapter = adapter;
        this.listView = listView;
        this.actionHolder = actionHolder;
        this.statusView = statusView;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            ArrayList tileIds = new ArrayList(this.tiles.size());
            for (Object tile : this.tiles) {
                tileIds.add(((Tile) tile).id);
            }
            Set savedIds = TileUtils.getVisibleIds(this.activity, tileIds);
            // Blank ids are left out of what is saved. The in-memory set below still takes every
            // id, blank or not.
            ArrayList nonBlankIds = new ArrayList();
            for (Object id : tileIds) {
                if (!StringsKt.isBlank((String) id)) {
                    nonBlankIds.add(id);
                }
            }
            // Saved ids go into the LinkedHashSet first and keep their order. Current non-blank
            // tile ids are added after them, and duplicates are dropped.
            LinkedHashSet mergedIds = new LinkedHashSet();
            mergedIds.addAll(savedIds);
            mergedIds.addAll(nonBlankIds);
            TileUtils.saveVisibleIds(this.activity, mergedIds);
            this.visibleTileIds.clear();
            for (Object tile : this.tiles) {
                this.visibleTileIds.add(((Tile) tile).id);
            }
            RateoHubActivity.refreshRatesManagerList(this.activity, this.tiles, this.visibleTileIds, this.searchInput, this.displayedTiles, this.matchedTiles, this.adapter, this.listView, this.actionHolder, this.statusView);
        } else {
            SharedPreferences preferences = this.activity.getSharedPreferences("rate_tiles_visibility_v1", Context.MODE_PRIVATE);
            // Removing customized and visible_ids and raising revision by one (0 becomes 1 on the
            // first reset) is written asynchronously by apply. The in-memory set is refilled
            // without waiting for that write.
            preferences.edit().remove("customized").remove("visible_ids").putInt("revision", preferences.getInt("revision", 0) + 1).apply();
            this.visibleTileIds.clear();
            for (Object tile : this.tiles) {
                this.visibleTileIds.add(((Tile) tile).id);
            }
            RateoHubActivity.refreshRatesManagerList(this.activity, this.tiles, this.visibleTileIds, this.searchInput, this.displayedTiles, this.matchedTiles, this.adapter, this.listView, this.actionHolder, this.statusView);
        }
    }

    /**
     * Takes the same values as the first constructor, but with visibleIds before tiles; it selects
     * the reset path.
     */
    public RateoTileClickListener(RateoHubActivity activity, Set visibleIds, ArrayList tiles, EditText searchInput, ArrayList displayedTiles, ArrayList matchedTiles, TileAdapter adapter, ListView listView, ActionHolder actionHolder, TextView statusView) {
        super();
        mode = 1;
        this.activity = activity;
        this.visibleTileIds = visibleIds;
        this.tiles = tiles;
        this.searchInput = searchInput;
        this.displayedTiles = displayedTiles;
        this.matchedTiles = matchedTiles;
        this.adapter = adapter;
        this.listView = listView;
        this.actionHolder = actionHolder;
        this.statusView = statusView;
    }
}
