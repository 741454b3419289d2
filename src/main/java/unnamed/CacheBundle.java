package unnamed;

/** The raw latest/charts bodies of the four pulse feeds; fromCache is set when any of them came from a cache fallback. */
public final class CacheBundle {
    public final String fmpLatest;
    public final String fmpCharts;
    public final String cryptoLatest;
    public final String cryptoCharts;
    public final String fredMacroLatest;
    public final String fredMacroCharts;
    public final String bourseLatest;
    public final String bourseCharts;
    public final boolean fromCache;

    public CacheBundle(String fmpLatest, String fmpCharts, String cryptoLatest, String cryptoCharts, String fredMacroLatest,
            String fredMacroCharts, String bourseLatest, String bourseCharts, boolean fromCache) {
        this.fmpLatest = fmpLatest;
        this.fmpCharts = fmpCharts;
        this.cryptoLatest = cryptoLatest;
        this.cryptoCharts = cryptoCharts;
        this.fredMacroLatest = fredMacroLatest;
        this.fredMacroCharts = fredMacroCharts;
        this.bourseLatest = bourseLatest;
        this.bourseCharts = bourseCharts;
        this.fromCache = fromCache;
    }
}
