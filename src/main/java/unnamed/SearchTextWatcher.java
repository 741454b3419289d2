/*
 * Reacts to text edits in onTextChanged only; beforeTextChanged and afterTextChanged do nothing
 * for any kind. Kind 3 re-runs the widget setup screen's symbol filter with the lists and views
 * held in its extra fields. Kinds 1 and 2 recompute a converter result in MainActivity when its
 * mode matches. Kind 0, or any other value, filters the rate list by a normalized query. The
 * target is an EditText for kind 3 and a MainActivity otherwise.
 */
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

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// One watcher class serves several text fields; kind selects which one.
public final class SearchTextWatcher
        implements TextWatcher {
    /**
     * 0 filters the rate list, 1 and 2 react to converter inputs, and any other value drives a
     * SearchView (that kind stands in SearchViewTextWatcher, left out of the build).
     */
    public final int kind;

    /**
     * Cast in onTextChanged to EditText for kind 3 and to MainActivity for the other kinds.
     */
    public final KeyEvent.Callback target;

    /**
     * Leaves the kind-3 fields null, so this constructor suits the kinds other than 3.
     */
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

    /**
     * Fixes kind at 3 and keeps the search field as the target.
     */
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
                // Each change passes the field and all held lists and views to the static filter.
                WidgetConfigActivity.applySearchFilter((EditText) callback, configActivity, labels, ids, symbols, emptyView, symbolAdapter, listView, selectedSymbols);
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) callback;
                // This field converts only in SHEBA mode; kind 1 below does the same for
                // UNIVERSAL.
                if (activity.convertMode != ConverterType.SHEBA) return;
                activity.convertSheba();
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) callback;
                if (activity.convertMode != ConverterType.UNIVERSAL) return;
                activity.updateConvertResult();
                return;
            }
            case 0:
        }
        // Reached for kind 0 and for any kind without its own case.
        RateTileAdapter adapter = ((MainActivity) callback).adapter;
        if (adapter == null) {
            // Throws if text changes before MainActivity has set its adapter.
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // Query example: "  Dollar " becomes "dollar" under the default locale; null text becomes
        // "".
        String query = charSequence != null ? charSequence.toString() : "";
        query = StringsKt.trim(query).toString();
        query = query.toLowerCase(Locale.getDefault());
        // Stores the query on the adapter before asking it to apply the filter.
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
