package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The rows of the hub's watchlist page: one checkable row per rate tile. */
public final class TileAdapter extends ArrayAdapter<String> {
    public TileAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_multiple_choice);
    }

    public final void setTiles(List tiles) {
        setNotifyOnChange(false);
        clear();
        for (Object item : tiles) {
            Tile tile = (Tile) item;
            add(tile.title + " (" + tile.code + ")");
        }
        notifyDataSetChanged();
    }
}
