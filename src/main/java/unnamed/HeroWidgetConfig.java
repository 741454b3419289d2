package unnamed;

/**
 * What a hero widget shows: the buy price, the change, the chart, and the chart's range
 * ("1h", "24h", "7d" or "30d").
 */
public final class HeroWidgetConfig {
    public final boolean showBuy;
    public final boolean showChange;
    public final boolean showChart;
    public final String chartRange;

    public HeroWidgetConfig(boolean showBuy, boolean showChange, boolean showChart, String chartRange) {
        this.showBuy = showBuy;
        this.showChange = showChange;
        this.showChart = showChart;
        this.chartRange = chartRange;
    }
}
