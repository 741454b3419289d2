/*
 * Adds spacing around RecyclerView grid items so that every column gets an equal share of the
 * horizontal gaps.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacingPx) {
        this.spanCount = spanCount;
        this.spacing = spacingPx;
    }

    @Override
    public final void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state
    ) {
        int pos = parent.getChildViewHolder(view) != null
                ? parent.getChildViewHolder(view).getAdapterPosition()
                : -1;

        // Items without an adapter position leave outRect as it was passed in.
        if (pos == -1) return;

        RecyclerView.LayoutManager managerType = parent.getLayoutManager();
        GridLayoutManager layoutManager = managerType instanceof GridLayoutManager
                ? (GridLayoutManager) managerType
                : null;

        int column;
        if (layoutManager != null && layoutManager.getSpanSizeLookup() != null) {
            column = pos % this.spanCount;
        } else {
            column = pos % this.spanCount;
        }

        // Layout direction 1 is right-to-left, so columns are counted from the right.
        if (parent.getLayoutDirection() == 1) {
            column = this.spanCount - 1 - column;
        }

        // With spanCount 3 and spacing 12, columns 0, 1 and 2 get left 12, 8 and 4 and right 4, 8
        // and 12, so each inner gap totals 12.
        int offset = this.spacing - column * this.spacing / this.spanCount;
        outRect.left = offset;

        offset = (column + 1) * this.spacing / this.spanCount;
        outRect.right = offset;

        // Top and bottom both get the full spacing, so adjacent rows end up 2 × spacing apart.
        outRect.top = this.spacing;
        outRect.bottom = this.spacing;
    }
}
