package unnamed;

import android.widget.ListView;

import java.util.List;
import java.util.Set;

/**
 * Posted after the symbol list changes: checks each row whose tile id or symbol is selected, and
 * clears the others.
 */
public final class ListViewTask implements Runnable {
    public final ListView listView;
    public final List ids;
    public final Set selected;
    public final List symbols;
    public final int kind;

    public ListViewTask(ListView listView, List ids, Set selected, List symbols, int kind) {
        this.listView = listView;
        this.ids = ids;
        this.selected = selected;
        this.symbols = symbols;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.listView.clearChoices();
        for (int position = 0; position < this.ids.size(); position++) {
            boolean checked = this.selected.contains(this.ids.get(position)) || this.selected.contains(this.symbols.get(position));
            this.listView.setItemChecked(position, checked);
        }
    }
}
