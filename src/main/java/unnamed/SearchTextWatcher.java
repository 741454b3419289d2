package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.example.widgetbonbast.MainActivity;
import com.example.widgetbonbast.WidgetConfigActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import java.util.Locale;

// One watcher class serves several text fields; kind selects which one.
public final class SearchTextWatcher
        implements TextWatcher {
    /**
     * 0 filters the rate list, 1 and 2 react to converter inputs, and any other value drives a
     * SearchView.
     */
    public final int kind;

    public final KeyEvent.Callback target;

    public SearchTextWatcher(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    // Kind 3: the symbol search of the widget setup screen.
    public WidgetConfigActivity configActivity;
    public ArrayList labels, ids, symbols;
    public TextView emptyView;
    public SymbolListAdapter symbolAdapter;
    public ListView listView;
    public LinkedHashSet selectedSymbols;

    public SearchTextWatcher(EditText search, WidgetConfigActivity activity, ArrayList labels, ArrayList ids, ArrayList symbols, TextView emptyView, SymbolListAdapter adapter, ListView listView, LinkedHashSet selectedSymbols) {
        this(search, 3);
        this.configActivity = activity;
        this.labels = labels;
        this.ids = ids;
        this.symbols = symbols;
        this.emptyView = emptyView;
        this.symbolAdapter = adapter;
        this.listView = listView;
        this.selectedSymbols = selectedSymbols;
    }

    /**
     * No kind acts before or after a change; all work happens in onTextChanged.
     */
    @Override
    public final void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                return;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (kind) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                return;
            }
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int kind = this.kind;
        KeyEvent.Callback callback = target;
        switch (kind) {
            case 3: {
                WidgetConfigActivity.applySearchFilter((EditText) callback, configActivity, labels, ids, symbols, emptyView, symbolAdapter, listView, selectedSymbols);
                return;
            }
            default: {
                SearchView searchView = (SearchView) callback;
                // The query is cached on the view before the buttons are updated from it.
                boolean empty = TextUtils.isEmpty(searchView.mUserQuery = searchView.mSearchSrcTextView.getText());
                searchView.updateSubmitButton(!empty);
                int visibility = 8;
                // The voice button shows only when enabled, expanded and the query is empty; then
                // the go button is hidden. 8 is View.GONE, 0 is View.VISIBLE.
                if (searchView.mVoiceButtonEnabled && !searchView.mIconified && empty) {
                    searchView.mGoButton.setVisibility(8);
                    visibility = 0;
                }
                searchView.mVoiceButton.setVisibility(visibility);
                searchView.updateCloseButton();
                searchView.updateSubmitArea();
                charSequence.toString();
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) callback;
                // Input changes are ignored unless the matching converter is active.
                if (activity.converterType != ConverterType.SHEBA) return;
                activity.onShebaInputChanged();
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) callback;
                if (activity.converterType != ConverterType.UNIVERSAL) return;
                activity.onUniversalInputChanged();
                return;
            }
            case 0:
        }
        // Kind 0 reaches here; the adapter must exist before any text changes, or this throws.
        RateListAdapter adapter = ((MainActivity) callback).adapter;
        if (adapter == null) {
            Checks.checkNotNullField("adapter");
            throw null;
        }
        String query = charSequence != null ? charSequence.toString() : "";
        query = StringUtils2.trim(query).toString();
        // The filter is trimmed and lower-cased in the default locale: "  USD " gives "usd".
        query = query.toLowerCase(Locale.getDefault());
        adapter.filterQuery = query;
        adapter.applyFilter();
    }

    private final void onEditable(Editable editable) {
    }

    private final void onEditableChanged(Editable editable) {
    }

    private final void onEditableFinished(Editable editable) {
    }

    private final void onEditableReset(Editable editable) {
    }

    private final void onTextInserted(int start, int before, int count, CharSequence text) {
    }

    private final void onTextRemoved(int start, int before, int count, CharSequence text) {
    }

    private final void onTextReplaced(int start, int before, int count, CharSequence text) {
    }

    private final void onTextUpdated(int start, int before, int count, CharSequence text) {
    }
}
