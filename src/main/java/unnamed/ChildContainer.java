/*
 * Holds child constraint widgets in a growable-looking array of which only the first childCount
 * slots are read, and adds all of them to a widget group before searching each for dependents with
 * the same int and result list.
 */
package unnamed;

import java.util.ArrayList;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.analyzer.Grouping;
import androidx.constraintlayout.solver.widgets.analyzer.WidgetGroup;

public abstract class ChildContainer extends ConstraintWidget {
    /**
     * Starts with four slots; entries past childCount are ignored by addDependents.
     */
    public ConstraintWidget[] children = new ConstraintWidget[4];
    public int childCount = 0;

    /**
     * Every child joins the group's members once, with no duplicates, before any child is passed
     * to Grouping.findDependents.
     */
    public final void addDependents(int value, WidgetGroup seriesGroup, ArrayList list) {
        for (int index = 0; index < this.childCount; index++) {
            ConstraintWidget chartSeries = this.children[index];
            seriesGroup.add(chartSeries);
        }
        for (int index = 0; index < this.childCount; index++) {
            Grouping.findDependents(this.children[index], value, list, seriesGroup);
        }
    }

    public void reset() {}
}
