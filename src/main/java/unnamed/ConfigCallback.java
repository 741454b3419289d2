package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.widgetbonbast.RateoHubActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import rateo.app.R;

/**
 * The hub's callbacks, picked by kind; args holds what each kind was built with.
 * 1: the watchlist page's search field refreshes the tile list.
 * 2: a tapped row of a symbol picker adds or removes its symbol (a single-symbol widget keeps one,
 * the watchlist up to four: a fifth is refused and its row unchecked).
 * 3: after the picker's selection changed: re-check the rows, and store the watchlist when asked.
 * 4: a currency unit radio button stores its unit. 5: the analytics consent switch.
 * 10: after a gallery widget's settings are saved.
 */
public final class ConfigCallback implements Function0, TextWatcher, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    public final RateoHubActivity activity;
    public final int kind;
    public final Object[] args;

    public ConfigCallback(RateoHubActivity activity, int kind, Object... args) {
        this.activity = activity;
        this.kind = kind;
        this.args = args;
    }

    @Override
    public final Object invoke() {
        RateoHubActivity activity = this.activity;
        if (this.kind == 3) {
            LinkedHashSet selected = (LinkedHashSet) args[5];
            RateoHubActivity.refreshWidgetConfigList((EditText) args[0], (ActionHolder) args[1], activity, (ListView) args[2], (String) args[3], (ActionHolder) args[4], selected);
            if ((Boolean) args[6]) {
                Checks.saveWatchlist(activity, CollectionsKt.take(selected, 4));
            }
        } else {
            Toast.makeText(activity, R.string.hub_saved, Toast.LENGTH_SHORT).show();
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        ListView list = (ListView) parent;
        String symbol = (String) ((List) ((ActionHolder) args[0]).value).get(position);
        LinkedHashSet selected = (LinkedHashSet) args[1];
        TextView summary = (TextView) args[2];
        ActionHolder onChanged = (ActionHolder) args[5];
        if (!"watchlist".equals(args[6])) {
            selected.clear();
            selected.add(symbol);
        } else if (list.isItemChecked(position) && selected.size() >= 4) {
            list.setItemChecked(position, false);
            Toast.makeText(this.activity, R.string.widget_watchlist_limit, Toast.LENGTH_SHORT).show();
        } else if (list.isItemChecked(position)) {
            selected.add(symbol);
        } else {
            selected.remove(symbol);
        }
        RateoHubActivity.updateSelectedCount(summary, this.activity, selected);
        RateoHubActivity.renderSelectedChips((LinearLayout) args[3], selected, (HorizontalScrollView) args[4], this.activity.tiles, this.activity, onChanged, summary);
        ((Function0) onChanged.value).invoke();
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (this.kind == 5) {
            Analytics.setConsent(this.activity, isChecked);
        } else if (isChecked) {
            this.activity.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).edit().putString("currency_unit", (String) args[0]).apply();
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        RateoHubActivity.refreshRatesManagerList(this.activity, (ArrayList) args[0], (java.util.Set) args[1], (EditText) args[2], (ArrayList) args[3], (ArrayList) args[4], (TileAdapter) args[5], (ListView) args[6], (ActionHolder) args[7], (TextView) args[8]);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
