/*
 * Builds, once at class load, a fixed catalog of market instruments from four sources, tagged fmp,
 * crypto, fred and bourse, and answers lookups by key. Each factory makes a MarketSymbol whose key
 * is the source tag, a colon and the raw symbol, so fmpSymbol("^GSPC", ...) yields "fmp:^GSPC".
 * findSymbol searches only the main list, while resolveSymbol covers the IRT crypto list and
 * builds bourse entries on demand from the key itself. Neither method falls back to the other, so
 * callers must pick the method by the kind of key they hold.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MarketCatalog {
    /**
     * Created first in the static block; every member is static, so this instance holds no state
     * of its own.
     */
    public static final MarketCatalog INSTANCE;
    /**
     * The 46 entries in display order: 24 fmp entries at positions 0-23, 11 crypto USDT entries at
     * 24-34 and 11 fred entries at 35-45. Every key is distinct, so findSymbol's first match is
     * the only match.
     */
    public static final List symbols;
    /**
     * Eleven crypto entries with an IRT suffix, kept out of symbols so findSymbol never returns
     * them; only resolveSymbol searches this list.
     */
    public static final List irtCryptoSymbols;
    /**
     * Four keys in the same source:symbol form the factories produce, each matching an entry in
     * symbols; e.g. "crypto:BTCUSDT" is the key cryptoSymbol("BTCUSDT", ...) builds.
     */
    public static final List defaultSymbolKeys;
    /**
     * Four bourse keys with no prebuilt entry; resolveSymbol turns each into a MarketSymbol by
     * stripping the "bourse:" prefix.
     */
    public static final List bourseSymbolKeys;

    static {
        // Assigned before the lists are built; the factory methods read no static state, so
        // calling them while the class is still initializing works.
        INSTANCE = new MarketCatalog();
        // Each entry is built into a local first and then stored by index. The slot order fixes
        // the order of symbols, and the array length must equal the number of slots filled,
        // because an unset slot would stay null in the list.
        MarketSymbol[] marketSymbolArr = new MarketSymbol[46];
        MarketSymbol fmpSymbol = fmpSymbol("^IXIC", "Nasdaq", "\u0646\u0632\u062f\u06a9");
        MarketSymbol fmpSymbol2 = fmpSymbol("^DJI", "Dow Jones", "\u062f\u0627\u0648 \u062c\u0648\u0646\u0632");
        MarketSymbol fmpSymbol3 = fmpSymbol("^GSPC", "S&P 500", "\u0627\u0633\u200c\u0627\u0646\u062f\u067e\u06cc \u06f5\u06f0\u06f0");
        MarketSymbol fmpSymbol4 = fmpSymbol("^RUT", "Russell 2000", "\u0631\u0627\u0633\u0644 \u06f2\u06f0\u06f0\u06f0");
        MarketSymbol fmpSymbol5 = fmpSymbol("^VIX", "VIX", "\u0634\u0627\u062e\u0635 \u062a\u0631\u0633");
        MarketSymbol fmpSymbol6 = fmpSymbol("BZUSD", "Brent Oil", "\u0646\u0641\u062a \u0628\u0631\u0646\u062a");
        MarketSymbol fmpSymbol7 = fmpSymbol("CLUSD", "WTI Oil", "\u0646\u0641\u062a WTI");
        MarketSymbol fmpSymbol8 = fmpSymbol("NGUSD", "Natural Gas", "\u06af\u0627\u0632 \u0637\u0628\u06cc\u0639\u06cc");
        MarketSymbol fmpSymbol9 = fmpSymbol("HGUSD", "Copper", "\u0645\u0633");
        MarketSymbol fmpSymbol10 = fmpSymbol("SIUSD", "Silver", "\u0646\u0642\u0631\u0647");
        MarketSymbol fmpSymbol11 = fmpSymbol("ZWUSD", "Wheat", "\u06af\u0646\u062f\u0645");
        MarketSymbol fmpSymbol12 = fmpSymbol("ZCUSD", "Corn", "\u0630\u0631\u062a");
        MarketSymbol fmpSymbol13 = fmpSymbol("KCUSD", "Coffee", "\u0642\u0647\u0648\u0647");
        MarketSymbol fmpSymbol14 = fmpSymbol("SBUSD", "Sugar", "\u0634\u06a9\u0631");
        MarketSymbol fmpSymbol15 = fmpSymbol("NVDA", "Nvidia", "\u0627\u0646\u0648\u06cc\u062f\u06cc\u0627");
        MarketSymbol fmpSymbol16 = fmpSymbol("AAPL", "Apple", "\u0627\u067e\u0644");
        MarketSymbol fmpSymbol17 = fmpSymbol("MSFT", "Microsoft", "\u0645\u0627\u06cc\u06a9\u0631\u0648\u0633\u0627\u0641\u062a");
        MarketSymbol fmpSymbol18 = fmpSymbol("GOOGL", "Alphabet", "\u0622\u0644\u0641\u0627\u0628\u062a");
        MarketSymbol fmpSymbol19 = fmpSymbol("META", "Meta", "\u0645\u062a\u0627");
        MarketSymbol fmpSymbol20 = fmpSymbol("AMZN", "Amazon", "\u0622\u0645\u0627\u0632\u0648\u0646");
        MarketSymbol fmpSymbol21 = fmpSymbol("TSLA", "Tesla", "\u062a\u0633\u0644\u0627");
        MarketSymbol fmpSymbol22 = fmpSymbol("NFLX", "Netflix", "\u0646\u062a\u0641\u0644\u06cc\u06a9\u0633");
        MarketSymbol fmpSymbol23 = fmpSymbol("AMD", "AMD", "\u0627\u06cc\u200c\u0627\u0645\u200c\u062f\u06cc");
        MarketSymbol fmpSymbol24 = fmpSymbol("JPM", "JPMorgan", "\u062c\u06cc\u200c\u067e\u06cc \u0645\u0648\u0631\u06af\u0627\u0646");
        MarketSymbol cryptoSymbol = cryptoSymbol("XAUTUSDT", "Gold", "\u0637\u0644\u0627");
        MarketSymbol cryptoSymbol2 = cryptoSymbol("BTCUSDT", "Bitcoin", "\u0628\u06cc\u062a\u200c\u06a9\u0648\u06cc\u0646");
        MarketSymbol cryptoSymbol3 = cryptoSymbol("ETHUSDT", "Ethereum", "\u0627\u062a\u0631\u06cc\u0648\u0645");
        MarketSymbol cryptoSymbol4 = cryptoSymbol("BNBUSDT", "BNB", "\u0628\u0627\u06cc\u0646\u0646\u0633\u200c\u06a9\u0648\u06cc\u0646");
        MarketSymbol cryptoSymbol5 = cryptoSymbol("SOLUSDT", "Solana", "\u0633\u0648\u0644\u0627\u0646\u0627");
        MarketSymbol cryptoSymbol6 = cryptoSymbol("XRPUSDT", "Ripple", "\u0631\u06cc\u067e\u0644");
        MarketSymbol cryptoSymbol7 = cryptoSymbol("ADAUSDT", "Cardano", "\u06a9\u0627\u0631\u062f\u0627\u0646\u0648");
        MarketSymbol cryptoSymbol8 = cryptoSymbol("DOGEUSDT", "Dogecoin", "\u062f\u0648\u062c\u200c\u06a9\u0648\u06cc\u0646");
        MarketSymbol cryptoSymbol9 = cryptoSymbol("gramUSDT", "Gram", "\u06af\u0631\u0627\u0645");
        MarketSymbol cryptoSymbol10 = cryptoSymbol("TRXUSDT", "TRON", "\u062a\u0631\u0648\u0646");
        MarketSymbol cryptoSymbol11 = cryptoSymbol("LTCUSDT", "Litecoin", "\u0644\u0627\u06cc\u062a\u200c\u06a9\u0648\u06cc\u0646");
        // fred entries are the only ones given a unit, such as "%" or "K"; some of them pass an
        // empty unit.
        MarketSymbol fredSymbol = fredSymbol("DFF", "Fed Funds Rate", "\u0646\u0631\u062e \u0628\u0647\u0631\u0647 \u0641\u062f\u0631\u0627\u0644", "%");
        MarketSymbol fredSymbol2 = fredSymbol("SOFR", "SOFR", "\u0646\u0631\u062e SOFR", "%");
        MarketSymbol fredSymbol3 = fredSymbol("T10Y2Y", "10Y-2Y Spread", "\u0627\u0633\u067e\u0631\u062f \u0628\u0627\u0632\u062f\u0647\u06cc \u06f1\u06f0\u0633\u0627\u0644\u0647-\u06f2\u0633\u0627\u0644\u0647", "%");
        MarketSymbol fredSymbol4 = fredSymbol("BAMLH0A0HYM2", "High Yield OAS", "\u0627\u0633\u067e\u0631\u062f \u0627\u0648\u0631\u0627\u0642 \u067e\u0631\u0631\u06cc\u0633\u06a9", "%");
        MarketSymbol fredSymbol5 = fredSymbol("CPIAUCSL", "CPI Inflation", "\u062a\u0648\u0631\u0645 CPI", "");
        MarketSymbol fredSymbol6 = fredSymbol("PCEPILFE", "Core PCE", "\u062a\u0648\u0631\u0645 \u0647\u0633\u062a\u0647 PCE", "");
        MarketSymbol fredSymbol7 = fredSymbol("UNRATE", "Unemployment", "\u0646\u0631\u062e \u0628\u06cc\u06a9\u0627\u0631\u06cc", "%");
        MarketSymbol fredSymbol8 = fredSymbol("ICSA", "Jobless Claims", "\u0645\u062f\u0639\u06cc\u0627\u0646 \u0628\u06cc\u06a9\u0627\u0631\u06cc", "K");
        MarketSymbol fredSymbol9 = fredSymbol("A191RL1Q225SBEA", "Real GDP", "\u0631\u0634\u062f \u0627\u0642\u062a\u0635\u0627\u062f\u06cc", "%");
        MarketSymbol fredSymbol10 = fredSymbol("RSAFS", "Retail Sales", "\u062e\u0631\u062f\u0647\u200c\u0641\u0631\u0648\u0634\u06cc", "M");
        MarketSymbol fredSymbol11 = fredSymbol("INDPRO", "Industrial Prod", "\u062a\u0648\u0644\u06cc\u062f \u0635\u0646\u0639\u062a\u06cc", "");
        marketSymbolArr[0] = fmpSymbol;
        marketSymbolArr[1] = fmpSymbol2;
        marketSymbolArr[2] = fmpSymbol3;
        marketSymbolArr[3] = fmpSymbol4;
        marketSymbolArr[4] = fmpSymbol5;
        marketSymbolArr[5] = fmpSymbol6;
        marketSymbolArr[6] = fmpSymbol7;
        marketSymbolArr[7] = fmpSymbol8;
        marketSymbolArr[8] = fmpSymbol9;
        marketSymbolArr[9] = fmpSymbol10;
        marketSymbolArr[10] = fmpSymbol11;
        marketSymbolArr[11] = fmpSymbol12;
        marketSymbolArr[12] = fmpSymbol13;
        marketSymbolArr[13] = fmpSymbol14;
        marketSymbolArr[14] = fmpSymbol15;
        marketSymbolArr[15] = fmpSymbol16;
        marketSymbolArr[16] = fmpSymbol17;
        marketSymbolArr[17] = fmpSymbol18;
        marketSymbolArr[18] = fmpSymbol19;
        marketSymbolArr[19] = fmpSymbol20;
        marketSymbolArr[20] = fmpSymbol21;
        marketSymbolArr[21] = fmpSymbol22;
        marketSymbolArr[22] = fmpSymbol23;
        marketSymbolArr[23] = fmpSymbol24;
        marketSymbolArr[24] = cryptoSymbol;
        marketSymbolArr[25] = cryptoSymbol2;
        marketSymbolArr[26] = cryptoSymbol3;
        marketSymbolArr[27] = cryptoSymbol4;
        marketSymbolArr[28] = cryptoSymbol5;
        marketSymbolArr[29] = cryptoSymbol6;
        marketSymbolArr[30] = cryptoSymbol7;
        marketSymbolArr[31] = cryptoSymbol8;
        marketSymbolArr[32] = cryptoSymbol9;
        marketSymbolArr[33] = cryptoSymbol10;
        marketSymbolArr[34] = cryptoSymbol11;
        marketSymbolArr[35] = fredSymbol;
        marketSymbolArr[36] = fredSymbol2;
        marketSymbolArr[37] = fredSymbol3;
        marketSymbolArr[38] = fredSymbol4;
        marketSymbolArr[39] = fredSymbol5;
        marketSymbolArr[40] = fredSymbol6;
        marketSymbolArr[41] = fredSymbol7;
        marketSymbolArr[42] = fredSymbol8;
        marketSymbolArr[43] = fredSymbol9;
        marketSymbolArr[44] = fredSymbol10;
        marketSymbolArr[45] = fredSymbol11;
        // listOf over the array keeps slot order, so positions in symbols match the index
        // assignments above.
        symbols = CollectionsKt.listOf(marketSymbolArr);
        // Built with cryptoSymbol, so these keys also take the "crypto:" prefix, e.g.
        // "crypto:BTCIRT".
        irtCryptoSymbols = CollectionsKt.listOf(new MarketSymbol[]{cryptoSymbol("XAUTIRT", "Gold / Toman", "\u0637\u0644\u0627 / \u062a\u0648\u0645\u0627\u0646"), cryptoSymbol("BTCIRT", "Bitcoin / Toman", "\u0628\u06cc\u062a\u200c\u06a9\u0648\u06cc\u0646 / \u062a\u0648\u0645\u0627\u0646"), cryptoSymbol("ETHIRT", "Ethereum / Toman", "\u0627\u062a\u0631\u06cc\u0648\u0645 / \u062a\u0648\u0645\u0627\u0646"), cryptoSymbol("SOLIRT", "Solana / Toman", "\u0633\u0648\u0644\u0627\u0646\u0627 / \u062a\u0648\u0645\u0627\u0646"), cryptoSymbol("DOGEIRT", "Dogecoin / Toman", "\u062f\u0648\u062c\u200c\u06a9\u0648\u06cc\u0646 / \u062a\u0648\u0645\u0627\u0646"), cryptoSymbol("TRXIRT", "TRON / Toman", "\u062a\u0631\u0648\u0646 / \u062a\u0648\u0645\u0627\u0646"), cryptoSymbol("ADAIRT", "Cardano / Toman", "\u06a9\u0627\u0631\u062f\u0627\u0646\u0648 / \u062a\u0648\u0645\u0627\u0646"), cryptoSymbol("XRPIRT", "Ripple / Toman", "\u0631\u06cc\u067e\u0644 / \u062a\u0648\u0645\u0627\u0646"), cryptoSymbol("LTCIRT", "Litecoin / Toman", "\u0644\u0627\u06cc\u062a\u200c\u06a9\u0648\u06cc\u0646 / \u062a\u0648\u0645\u0627\u0646"), cryptoSymbol("BNBIRT", "BNB / Toman", "\u0628\u0627\u06cc\u0646\u0646\u0633 / \u062a\u0648\u0645\u0627\u0646"), cryptoSymbol("gramIRT", "Gram / Toman", "\u06af\u0631\u0627\u0645 / \u062a\u0648\u0645\u0627\u0646")});
        defaultSymbolKeys = CollectionsKt.listOf(new String[]{"fmp:^GSPC", "crypto:XAUTUSDT", "fmp:BZUSD", "crypto:BTCUSDT"});
        // The bourse names follow the prefix unchanged; resolveSymbol passes exactly that
        // remainder to bourseSymbol.
        bourseSymbolKeys = CollectionsKt.listOf(new String[]{"bourse:\u0634\u0627\u062e\u0635 \u06a9\u0644", "bourse:\u0634\u0627\u062e\u0635 \u0647\u0645 \u0648\u0632\u0646", "bourse:\u0634\u0627\u062e\u0635 \u0641\u0631\u0627\u0628\u0648\u0631\u0633", "bourse:\u0634\u0627\u062e\u0635 \u06a9\u0644 (\u0647\u0645 \u0648\u0632\u0646) \u0641\u0631\u0627\u0628\u0648\u0631\u0633"});
    }

    /**
     * fmp and crypto entries always carry an empty unit; only the prefix and the source tag differ
     * between these two factories.
     */
    public static MarketSymbol fmpSymbol(String symbol, String nameEn, String namePersian) {
        return new MarketSymbol("fmp:" + symbol, "fmp", symbol, nameEn, namePersian, "");
    }

    public static MarketSymbol cryptoSymbol(String symbol, String nameEn, String namePersian) {
        return new MarketSymbol("crypto:" + symbol, "crypto", symbol, nameEn, namePersian, "");
    }

    /**
     * Same key scheme as the other factories, but the caller-supplied unit is passed through
     * unchanged.
     */
    public static MarketSymbol fredSymbol(String symbol, String nameEn, String namePersian, String unit) {
        return new MarketSymbol("fred:" + symbol, "fred", symbol, nameEn, namePersian, unit);
    }

    /**
     * The raw name is both the key suffix and the symbol. The two display names are computed from
     * it by BourseCatalog, with transliterate filling the position where the other factories pass
     * nameEn and normalize the one for namePersian. Each call builds a new object, so repeated
     * resolves give distinct instances.
     */
    public static MarketSymbol bourseSymbol(String name) {
        return new MarketSymbol("bourse:" + name, "bourse", name, BourseCatalog.transliterate(name, false), BourseCatalog.normalize(name), "");
    }

    /**
     * Linear scan of symbols using a null-safe, exact and case-sensitive comparison of id. A key
     * like "crypto:BTCIRT", or any "bourse:" key, returns null because those entries are not in
     * this list.
     */
    public static MarketSymbol findSymbol(String symbol) {
        Iterator iterator = symbols.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (Intrinsics.areEqual(((MarketSymbol) next).id, symbol)) {
                return (MarketSymbol) next;
            }
        }
        return null;
    }

    /**
     * Tries the IRT crypto list first, then the bourse prefix; a key from symbols, such as
     * "fmp:^GSPC", falls through both and yields null.
     */
    public static MarketSymbol resolveSymbol(String symbol) {
        MarketSymbol marketSymbol;
        Iterator iterator = irtCryptoSymbols.iterator();
        while (true) {
            // Starting each pass at null means the loop ends holding a value only after a match.
            marketSymbol = null;
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            if (Intrinsics.areEqual(((MarketSymbol) next).id, symbol)) {
                marketSymbol = (MarketSymbol) next;
                break;
            }
        }
        if (marketSymbol != null) {
            return marketSymbol;
        }
        // The prefix check is case-sensitive; a non-bourse key is nulled here so the block below
        // is skipped and the method returns null.
        if (!StringsKt.startsWith(symbol, "bourse:", false)) {
            symbol = null;
        }
        if (symbol != null) {
            // Example: "bourse:" leaves an empty name and "bourse:   " leaves only spaces; both
            // count as blank and give null instead of a symbol with an empty name.
            String name = StringsKt.removePrefix(symbol, "bourse:");
            if (StringsKt.isBlank(name)) {
                name = null;
            }
            if (name != null) {
                return bourseSymbol(name);
            }
        }
        return null;
    }
}
