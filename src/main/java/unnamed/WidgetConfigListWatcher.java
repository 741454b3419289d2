/*
 * TextWatcher that rebuilds the widget configuration list whenever the search text changes. It
 * hands the captured search field, both adapters, the activity, the list, the keyword and the
 * selection set to RateoHubActivity.refreshWidgetConfigList. Only onTextChanged acts; the other
 * two callbacks are empty.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.example.widgetbonbast.RateoHubActivity;

import java.util.Set;

public final class WidgetConfigListWatcher implements TextWatcher {
    public final EditText searchField;
    public final ActionHolder filterAdapter;
    public final RateoHubActivity activity;
    public final ListView list;
    public final String keyword;
    public final ActionHolder selectionAdapter;
    public final Set selected;

    public WidgetConfigListWatcher(EditText searchField, ActionHolder filterAdapter, RateoHubActivity activity, ListView list, String keyword, ActionHolder selectionAdapter, Set selected) {
        this.searchField = searchField;
        this.filterAdapter = filterAdapter;
        this.activity = activity;
        this.list = list;
        this.keyword = keyword;
        this.selectionAdapter = selectionAdapter;
        this.selected = selected;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every edit, including programmatic setText calls. It uses the objects captured
        // at construction, so any the activity later replaces are not seen here.
        RateoHubActivity.refreshWidgetConfigList(this.searchField, this.filterAdapter, this.activity, this.list, this.keyword, this.selectionAdapter, this.selected);
    }
}
