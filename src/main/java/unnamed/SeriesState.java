package unnamed;

import java.util.ArrayList;

public final class SeriesState {
    public ArrayList children;
    public int endIndex;
    public boolean enabled;
    public ChartSeries fifth;
    public ChartSeries first;
    public ChartSeries fourth;
    public boolean highlighted;
    public float progress;
    public final boolean reversed;
    public boolean selected;
    public ChartSeries second;
    public ChartSeries sixth;
    public final ChartSeries source;
    public final int spanCount;
    public int startIndex;
    public ChartSeries third;
    public boolean visible;

    /**
     * Only source, spanCount and reversed are fixed here. The other fields keep their defaults
     * (null, 0, false) until set, and progress starts at 0.
     */
    public SeriesState(ChartSeries series, int spanCount, boolean reversed) {
        this.progress = 0.0f;
        this.source = series;
        this.spanCount = spanCount;
        this.reversed = reversed;
    }
}
