package unnamed;

import java.util.ArrayList;

public abstract class ChildContainer extends ChartSeries {
    /**
     * Starts with room for four children. Only the first childCount entries are valid.
     */
    public ChartSeries[] children = new ChartSeries[4];
    public int childCount = 0;

    /**
     * Every child joins the group's members once, with no duplicates, before any child is passed
     * to MathUtils.addToGroup.
     */
    public final void addDependents(int value, SeriesGroup seriesGroup, ArrayList list) {
        for (int index = 0; index < this.childCount; index++) {
            ChartSeries chartSeries = this.children[index];
            ArrayList members = seriesGroup.members;
            if (!members.contains(chartSeries)) {
                members.add(chartSeries);
            }
        }
        for (int index = 0; index < this.childCount; index++) {
            MathUtils.addToGroup(this.children[index], value, list, seriesGroup);
        }
    }

    /**
     * Does nothing by default.
     */
    public void reset() {}
}
