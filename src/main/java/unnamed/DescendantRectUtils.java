/*
 * Maps a view's bounds into the coordinate space of an ancestor CoordinatorLayout, taking scroll
 * offsets and view transforms into account. getDescendantRect builds the combined matrix through
 * getDescendantMatrix, then maps the rectangle through it and rounds it back to whole pixels.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class DescendantRectUtils {
    /**
     * Per-thread scratch objects, reused across calls so that no Matrix or RectF is allocated each
     * time.
     */
    public static final ThreadLocal<Matrix> matrixCache = new ThreadLocal<>();
    public static final ThreadLocal<RectF> rectCache = new ThreadLocal<>();

    public static void getDescendantRect(CoordinatorLayout parent, View descendant, Rect out) {
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());

        Matrix matrix = matrixCache.get();
        if (matrix == null) {
            matrix = new Matrix();
            matrixCache.set(matrix);
        } else {
            // The reused matrix has to be reset, because getDescendantMatrix only pre-multiplies
            // onto whatever it already holds.
            matrix.reset();
        }

        getDescendantMatrix(parent, descendant, matrix);

        RectF rectF = rectCache.get();
        if (rectF == null) {
            rectF = new RectF();
            rectCache.set(rectF);
        }

        rectF.set(out);
        matrix.mapRect(rectF);

        // Adding 0.5 before truncating rounds to the nearest pixel, so 10.4 becomes 10 and 10.6
        // becomes 11.
        out.set(
                (int) (rectF.left + 0.5F),
                (int) (rectF.top + 0.5F),
                (int) (rectF.right + 0.5F),
                (int) (rectF.bottom + 0.5F)
        );
    }

    public static void getDescendantMatrix(CoordinatorLayout parent, View descendant, Matrix out) {
        ViewParent parentObj;

        parentObj = descendant.getParent();
        // Recursing up to the CoordinatorLayout first leaves the ancestor transforms applied
        // outermost; the walk also stops at any parent that is not a View.
        if (parentObj instanceof View && parentObj != parent) {
            View parentView = (View) parentObj;

            getDescendantMatrix(parent, parentView, out);
            out.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }

        out.preTranslate(descendant.getLeft(), descendant.getTop());

        if (!descendant.getMatrix().isIdentity()) {
            out.preConcat(descendant.getMatrix());
        }
    }
}
