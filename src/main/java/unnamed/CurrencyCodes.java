package unnamed;

import java.util.List;
import java.util.Locale;

/** Widget symbols are tile ids ("cur_usd", "gold_gold18") or plain codes ("USD"). */
public final class CurrencyCodes {
    private CurrencyCodes() {
    }

    /** The tile whose id is the symbol, else the first whose code matches the symbol's code. */
    public static Tile findTile(List tiles, String symbol) {
        if (tiles == null || symbol == null) return null;
        for (Object item : tiles) {
            Tile tile = (Tile) item;
            if (symbol.equalsIgnoreCase(tile.id)) return tile;
        }
        String code = codeForSource(symbol);
        for (Object item : tiles) {
            Tile tile = (Tile) item;
            if (code.equalsIgnoreCase(tile.code)) return tile;
        }
        return null;
    }

    /** "cur_usd" gives "USD"; a symbol without a group prefix is only upper-cased. */
    public static String codeForSource(String source) {
        int split = source.indexOf('_');
        String prefix = split > 0 ? source.substring(0, split) : "";
        boolean grouped = prefix.equals("cur") || prefix.equals("gold") || prefix.equals("coin") || prefix.equals("crypto") || prefix.equals("bourse");
        return (grouped ? source.substring(split + 1) : source).toUpperCase(Locale.ROOT);
    }

    public static String labelCodeForSource(String source) {
        return codeForSource(source);
    }
}
