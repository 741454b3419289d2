/*
 * An ItemDecoration whose onDraw goes on only for a RecyclerView backed by a SectionAdapter and
 * laid out by a GridLayoutManager; any other combination leaves the canvas untouched.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridDividerDecoration extends ItemDecoration {
   @Override
   public final void onDraw(Canvas canvas, RecyclerView view) {
      // instanceof fails on null, so a missing adapter or layout manager also returns without
      // drawing.
      if (view.getAdapter() instanceof SectionAdapter && view.getLayoutManager() instanceof GridLayoutManager) {
         SectionAdapter adapter = (SectionAdapter) view.getAdapter();
         GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();
         throw null;
      }
   }
}
