/*
 * Turns one symbol into a Tile, or into null, using a JSON object of quotes keyed by symbol, a
 * history JSON object and a scope string. invoke looks up the symbol, takes a price from the first
 * usable field, and picks a display name from a fixed symbol table or from the quote's title or
 * name. It then gathers change percentages and price series for 1h, 24h, 7d and 30d through
 * MarketDataRepository helpers. The tile id joins the scope and the lower-cased symbol.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class QuoteMapper implements Function1 {
    public final JSONObject quotes;
    public final String scope;
    public final JSONObject history;

    public QuoteMapper(String scope, JSONObject quotes, JSONObject history) {
        super();
        this.quotes = quotes;
        this.scope = scope;
        this.history = history;
    }

    @Override
    public final Object invoke(Object symbol) {
        String key = (String) symbol;
        // A symbol that is missing from quotes, or that maps to something other than a JSON
        // object, gives null and no tile.
        JSONObject quote = this.quotes.optJSONObject(key);
        if (quote == null) {
            return null;
        }
        // The first field holding a finite, positive number is taken as the price.
        Iterator iterator = CollectionsKt.listOf(new String[]{"price", "price_num", "value", "last"}).iterator();
        Double price = null;
        while (iterator.hasNext()) {
            String field = (String) iterator.next();
            // optDouble returns NaN when the field is absent or not numeric. NaN and infinities
            // fail the abs <= MAX_VALUE test, and zero or negative values fail the > 0 test.
            // Example: price 0 and price_num 12.5 give a price of 12.5.
            double value = quote.optDouble(field, Double.NaN);
            if (Math.abs(value) <= Double.MAX_VALUE && value > 0.0) {
                price = value;
                break;
            }
        }
        // If none of the four fields holds a positive finite value, no tile is built.
        if (price == null) {
            return null;
        }
        double priceValue = price;
        Locale locale = Locale.ROOT;
        String displayName;
        // Matching ignores case because the key is upper-cased with Locale.ROOT, so "gc=f" maps to
        // Gold. An unknown symbol keeps the key exactly as given, without upper-casing.
        switch (key.toUpperCase(locale)) {
            case "AAPL":
                displayName = "Apple";
                break;
            case "GOOGL":
                displayName = "Alphabet";
                break;
            case "JPM":
                displayName = "JPMorgan";
                break;
            case "MSFT":
                displayName = "Microsoft";
                break;
            case "META":
                displayName = "Meta";
                break;
            case "NVDA":
                displayName = "Nvidia";
                break;
            case "TSLA":
                displayName = "Tesla";
                break;
            case "AMZN":
                displayName = "Amazon";
                break;
            case "NFLX":
                displayName = "Netflix";
                break;
            case "^GSPC":
                displayName = "S&P 500";
                break;
            case "^DJI":
                displayName = "Dow Jones";
                break;
            case "^IXIC":
                displayName = "Nasdaq";
                break;
            case "^RUT":
                displayName = "Russell 2000";
                break;
            case "GC=F":
                displayName = "Gold";
                break;
            case "SI=F":
                displayName = "Silver";
                break;
            case "HG=F":
                displayName = "Copper";
                break;
            case "CL=F":
                displayName = "WTI Oil";
                break;
            case "BZ=F":
                displayName = "Brent Oil";
                break;
            case "NG=F":
                displayName = "Natural Gas";
                break;
            case "ZW=F":
                displayName = "Wheat";
                break;
            case "ZC=F":
                displayName = "Corn";
                break;
            case "KC=F":
                displayName = "Coffee";
                break;
            case "SB=F":
                displayName = "Sugar";
                break;
            case "GCUSD":
                displayName = "Gold";
                break;
            case "SIUSD":
                displayName = "Silver";
                break;
            case "HGUSD":
                displayName = "Copper";
                break;
            case "CLUSD":
                displayName = "WTI Oil";
                break;
            case "BZUSD":
                displayName = "Brent Oil";
                break;
            case "NGUSD":
                displayName = "Natural Gas";
                break;
            case "ZWUSD":
                displayName = "Wheat";
                break;
            case "ZCUSD":
                displayName = "Corn";
                break;
            case "KCUSD":
                displayName = "Coffee";
                break;
            case "SBUSD":
                displayName = "Sugar";
                break;
            default:
                displayName = key;
                break;
        }
        // title is used first; name is read only when title is missing or blank.
        String name = quote.optString("title", "");
        if (StringsKt.isBlank(name)) {
            name = quote.optString("name", "");
        }
        String scope = this.scope;
        // In the global scope, the table name is kept unless the quote has a non-blank name that
        // differs from the symbol, ignoring case. In any other scope, the quote's name always
        // replaces it, falling back to the raw key when the name is blank.
        if (scope.equals("global")) {
            if (!StringsKt.isBlank(name) && !name.equalsIgnoreCase(key)) {
                displayName = StringsKt.isBlank(name) ? key : name;
            }
        } else {
            displayName = StringsKt.isBlank(name) ? key : name;
        }
        String lowerKey = key.toLowerCase(locale);
        // Example: scope global and key GC=F give the id global_gc=f.
        String id = new StringBuilder(scope).append("_").append(lowerKey).toString();
        long rounded = (long) Math.rint(priceValue);
        // Math.rint rounds halves to the even neighbour, and any result below 1 is raised to 1:
        // 0.4 becomes 1 and 2.5 becomes 2.
        Long roundedPrice = rounded < 1L ? 1L : rounded;
        Double change1h = MarketDataRepository.parseChangePercent("1h", quote);
        Double change24h = MarketDataRepository.parseChangePercent("24h", quote);
        Double change7d = MarketDataRepository.parseChangePercent("7d", quote);
        Double change30d = MarketDataRepository.parseChangePercent("30d", quote);
        List series24h = MarketDataRepository.parseNumberSeries(this.history, key, "24h");
        List series1h = MarketDataRepository.parseNumberSeries(this.history, key, "1h");
        List series7d = MarketDataRepository.parseNumberSeries(this.history, key, "7d");
        List series30d = MarketDataRepository.parseNumberSeries(this.history, key, "30d");
        // The tile gets both the rounded Long and the unrounded Double price; the sixth argument
        // is always null here.
        return new Tile(id, scope, key, displayName, roundedPrice, null, price, change1h, change24h, change7d, change30d, series24h, series1h, series7d, series30d);
    }
}
