/*
 * Picks the edge a tile slides along from mode. Mode 0 uses height, bottom margin and vertical
 * translation. Mode 1 uses width, left margin and negative horizontal translation. Any other mode
 * uses width, right margin and positive horizontal translation. The three methods switch on the
 * same mode, so each mode's measurement, count and animation belong together.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public final class EdgeSlide extends TileUtils {
    public final int mode;

    public EdgeSlide(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final int measureItemMargin(View child, ViewGroup.MarginLayoutParams lp) {
        // Returns the child's size along the slide axis plus the margin on its trailing edge.
        switch (mode) {
            case 0:
                return child.getMeasuredHeight() + lp.bottomMargin;
            case 1:
                return child.getMeasuredWidth() + lp.leftMargin;
            default: {
                return child.getMeasuredWidth() + lp.rightMargin;
            }
        }
    }

    @Override
    public final int getColumnCount() {
        switch (mode) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public final ViewPropertyAnimator animateItem(View item, int slot) {
        switch (mode) {
            case 0:
                return item.animate().translationY((float) slot);
            case 1:
                // Mode 1 negates the slot, so a slot of 40 moves the item 40 pixels left.
                return item.animate().translationX((float) (-slot));
            default: {
                return item.animate().translationX((float) slot);
            }
        }
    }
}
