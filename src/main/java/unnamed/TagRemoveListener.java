/*
 * Click handler that removes one tag from a shared LinkedHashSet of selected tags. It then
 * refreshes the selected-count summary, rebuilds the chip row from the updated set, and finally
 * runs the callback held in state.value.
 */
package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.widgetbonbast.RateoHubActivity;

import java.util.LinkedHashSet;
import java.util.List;

import kotlin.jvm.functions.Function0;

public final class TagRemoveListener implements View.OnClickListener {
    public final LinkedHashSet tags;
    public final String tag;
    public final ActionHolder state;
    public final TextView summaryView;
    public final RateoHubActivity activity;
    public final LinearLayout chipContainer;
    public final HorizontalScrollView chipScroll;
    public final List items;

    public TagRemoveListener(LinkedHashSet tags, String tag, ActionHolder state, TextView summaryView, RateoHubActivity activity, LinearLayout chipContainer, HorizontalScrollView chipScroll, List items) {
        this.tags = tags;
        this.tag = tag;
        this.state = state;
        this.summaryView = summaryView;
        this.activity = activity;
        this.chipContainer = chipContainer;
        this.chipScroll = chipScroll;
        this.items = items;
    }

    @Override
    public final void onClick(View view) {
        int i = RateoHubActivity.INITIAL_FLAG;
        // Removal comes first so both refresh calls see the updated set; clicking for a tag
        // already removed leaves the set unchanged but still refreshes.
        this.tags.remove(this.tag);
        TextView summaryView = this.summaryView;
        RateoHubActivity activity = this.activity;
        RateoHubActivity.updateSelectedCount(summaryView, activity, this.tags);
        // After rendering, state.value is cast to Function0 and invoked, so it must hold a
        // Function0 or the click fails with a cast error.
        RateoHubActivity.renderSelectedChips(this.chipContainer, this.tags, this.chipScroll, this.items, activity, this.state, summaryView);
        ((Function0) this.state.value).invoke();
    }
}
