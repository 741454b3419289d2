/*
 * Mutable record of layout working data tied to one source ConstraintWidget.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import java.util.ArrayList;

public final class SeriesState {
    public ArrayList children;
    public int endIndex;
    public boolean enabled;
    public ConstraintWidget fifth;
    public ConstraintWidget first;
    public ConstraintWidget fourth;
    public boolean highlighted;
    public float progress;
    public final boolean reversed;
    public boolean selected;
    public ConstraintWidget second;
    public ConstraintWidget sixth;
    public final ConstraintWidget source;
    public final int spanCount;
    public int startIndex;
    public ConstraintWidget third;
    public boolean visible;

    /**
     * Only source, spanCount, reversed and progress are set here; the widget slots and children
     * stay null, and the indices and flags stay zero or false, until other code assigns them.
     */
    public SeriesState(ConstraintWidget series, int spanCount, boolean reversed) {
        this.progress = 0.0f;
        this.source = series;
        this.spanCount = spanCount;
        this.reversed = reversed;
    }
}
