/*
 * Cursor for a RecyclerView layout pass. offset is the next adapter position to hand out, and
 * itemDirection is added to it after each view. getViewForPosition takes views from scrapList when
 * that list is set and from the Recycler otherwise. In the scrap case it calls
 * updateAnchorPosition, which moves offset to the nearest remaining scrap view ahead in
 * itemDirection.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class LayoutState {
    public boolean isPreLayout;
    public int availableSpace;
    public int layoutStart;
    // Adapter position of the next view to hand out
    public int offset;
    public int itemDirection;
    public int scrollOffset;
    public int extraSpace;
    public int itemCount;
    public int scrapCount;
    public int extraOffset;
    public List scrapList;
    public boolean isInitialized;

    public final void updateAnchorPosition(View view) {
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        int distance;
        for (int i = 0; i < this.scrapList.size(); i++) {
            View view2 = ((RecyclerView.ViewHolder) this.scrapList.get(i)).itemView;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view2.getLayoutParams();
            // Only views ahead of offset in the layout direction count. For example, with offset 5
            // and direction -1, a view at 3 gives distance 2 and is kept, while a view at 7 gives
            // -2 and is skipped. Removed items and the view just returned are ignored. Distance 0
            // ends the search at once.
            if (view2 != view && !layoutParams.isItemRemoved() && (distance = (layoutParams.getViewLayoutPosition() - this.offset) * this.itemDirection) >= 0 && distance < closestDistance) {
                closest = view2;
                closestDistance = distance;
                if (distance == 0) {
                    break;
                }
            }
        }
        if (closest == null) {
            // -1 means no usable scrap view remains ahead.
            this.offset = -1;
        } else {
            this.offset = ((RecyclerView.LayoutParams) closest.getLayoutParams()).getViewLayoutPosition();
        }
    }

    public final View getViewForPosition(RecyclerView.Recycler recycler) {
        List list = this.scrapList;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                View view = ((RecyclerView.ViewHolder) this.scrapList.get(i)).itemView;
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                if (!layoutParams.isItemRemoved() && this.offset == layoutParams.getViewLayoutPosition()) {
                    updateAnchorPosition(view);
                    return view;
                }
            }
            // With a scrap list set, a missing position yields null and never falls back to the
            // Recycler.
            return null;
        }
        View view = recycler.getViewForPosition(this.offset);
        // Only the Recycler path advances offset directly; the scrap path moves it through
        // updateAnchorPosition.
        this.offset += this.itemDirection;
        return view;
    }
}
