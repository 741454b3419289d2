package unnamed;

import java.util.Arrays;
import java.util.List;

import rateo.app.R;

/** A category button of the hub's symbol picker; symbol is the tile group it shows, blank for all. */
public final class SymbolItem {
    public static final List<SymbolItem> CATEGORIES = Arrays.asList(
            new SymbolItem("", R.string.hub_cat_all),
            new SymbolItem("currency", R.string.hub_cat_currency),
            new SymbolItem("gold", R.string.hub_cat_gold),
            new SymbolItem("coin", R.string.hub_cat_coin),
            new SymbolItem("crypto", R.string.hub_cat_crypto));

    public final String symbol;
    public final int labelRes;

    public SymbolItem(String symbol, int labelRes) {
        this.symbol = symbol;
        this.labelRes = labelRes;
    }
}
