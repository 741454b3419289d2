package unnamed;

import android.view.View;

/** A long press starts reordering (edit mode and drag), but only while no search filter is typed. */
public final class TileLongClickListener implements View.OnLongClickListener {
    public final boolean filterBlank;
    public final RateTileHolder holder;

    public TileLongClickListener(boolean filterBlank, RateTileHolder holder) {
        this.filterBlank = filterBlank;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        if (!this.filterBlank) {
            return false;
        }
        this.holder.imageLoader.invoke(this.holder);
        return true;
    }
}
