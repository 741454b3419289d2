package unnamed;

/** One catalog symbol: id "source:symbol", its feed (fmp, crypto, fred, bourse), names and unit. */
public final class MarketSymbol {
    public final String id;
    public final String source;
    public final String symbol;
    public final String nameEn;
    public final String namePersian;
    public final String unit;

    public MarketSymbol(String id, String source, String symbol, String nameEn, String namePersian, String unit) {
        this.id = id;
        this.source = source;
        this.symbol = symbol;
        this.nameEn = nameEn;
        this.namePersian = namePersian;
        this.unit = unit;
    }

    /** The name in the app's language: Persian under "fa", English otherwise. */
    public String label(android.content.Context context) {
        return "fa".equals(LocaleHelper.savedLanguage(context)) ? this.namePersian : this.nameEn;
    }
}
