/*
 * Classifies market symbols and produces their display names and flags from fixed lookup tables.
 * Incoming symbols pass through normalizeSymbol first, which folds feed aliases into the table
 * keys. resolveAssetInfo then picks an icon category (and a country code for flags) from the
 * market string, the country table and fixed symbol lists. displayName picks a localized name from
 * assetNames. countryFlag turns the country codes from countryBySymbol or resolveAssetInfo into
 * flag text. All state is static and built once at class initialization; nothing here changes it
 * afterwards.
 */
package unnamed;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

/**
 * Abstract with only static members, so it is used as a namespace of lookups and is never
 * instantiated for its own logic.
 */
public abstract class RateCatalog {
  /**
   * Keyed by normalized symbols, so callers must run normalizeSymbol before lookup, as displayName
   * does. Several keys deliberately share one LocalizedName: CNY and RMB, AZADI and BAHAR, GRAMI
   * and GERAMI, so either spelling gets the same name. "AMD" here is the currency entry;
   * displayName bypasses it on the global market.
   */
  public static final Map<String, LocalizedName> assetNames = ValuePair.mapOfPairs(new ValuePair[] {
      new ValuePair("USD", new LocalizedName("US Dollar", "\u062f\u0644\u0627\u0631 \u0622\u0645\u0631\u06cc\u06a9\u0627")),
      new ValuePair("EUR", new LocalizedName("Euro", "\u06cc\u0648\u0631\u0648")),
      new ValuePair("GBP", new LocalizedName("British Pound", "\u067e\u0648\u0646\u062f \u0627\u0646\u06af\u0644\u06cc\u0633")),
      new ValuePair("CHF", new LocalizedName("Swiss Franc", "\u0641\u0631\u0627\u0646\u06a9 \u0633\u0648\u0626\u06cc\u0633")),
      new ValuePair("CAD", new LocalizedName("Canadian Dollar", "\u062f\u0644\u0627\u0631 \u06a9\u0627\u0646\u0627\u062f\u0627")),
      new ValuePair("AUD", new LocalizedName("Australian Dollar", "\u062f\u0644\u0627\u0631 \u0627\u0633\u062a\u0631\u0627\u0644\u06cc\u0627")),
      new ValuePair("NZD", new LocalizedName("New Zealand Dollar", "\u062f\u0644\u0627\u0631 \u0646\u06cc\u0648\u0632\u06cc\u0644\u0646\u062f")),
      new ValuePair("SEK", new LocalizedName("Swedish Krona", "\u06a9\u0631\u0648\u0646 \u0633\u0648\u0626\u062f")),
      new ValuePair("NOK", new LocalizedName("Norwegian Krone", "\u06a9\u0631\u0648\u0646 \u0646\u0631\u0648\u0698")),
      new ValuePair("DKK", new LocalizedName("Danish Krone", "\u06a9\u0631\u0648\u0646 \u062f\u0627\u0646\u0645\u0627\u0631\u06a9")),
      new ValuePair("RUB", new LocalizedName("Russian Ruble", "\u0631\u0648\u0628\u0644 \u0631\u0648\u0633\u06cc\u0647")),
      new ValuePair("TRY", new LocalizedName("Turkish Lira", "\u0644\u06cc\u0631 \u062a\u0631\u06a9\u06cc\u0647")),
      new ValuePair("CNY", new LocalizedName("Chinese Yuan", "\u06cc\u0648\u0627\u0646 \u0686\u06cc\u0646")),
      new ValuePair("RMB", new LocalizedName("Chinese Yuan", "\u06cc\u0648\u0627\u0646 \u0686\u06cc\u0646")),
      new ValuePair("JPY", new LocalizedName("Japanese Yen", "\u06cc\u0646 \u0698\u0627\u067e\u0646")),
      new ValuePair("AED", new LocalizedName("UAE Dirham", "\u062f\u0631\u0647\u0645 \u0627\u0645\u0627\u0631\u0627\u062a")),
      new ValuePair("SAR", new LocalizedName("Saudi Riyal", "\u0631\u06cc\u0627\u0644 \u0639\u0631\u0628\u0633\u062a\u0627\u0646")),
      new ValuePair("INR", new LocalizedName("Indian Rupee", "\u0631\u0648\u067e\u06cc\u0647 \u0647\u0646\u062f")),
      new ValuePair("PKR", new LocalizedName("Pakistani Rupee", "\u0631\u0648\u067e\u06cc\u0647 \u067e\u0627\u06a9\u0633\u062a\u0627\u0646")),
      new ValuePair("KWD", new LocalizedName("Kuwaiti Dinar", "\u062f\u06cc\u0646\u0627\u0631 \u06a9\u0648\u06cc\u062a")),
      new ValuePair("AFN", new LocalizedName("Afghan Afghani", "\u0627\u0641\u063a\u0627\u0646\u06cc \u0627\u0641\u063a\u0627\u0646\u0633\u062a\u0627\u0646")),
      new ValuePair("AMD", new LocalizedName("Armenian Dram", "\u062f\u0631\u0627\u0645 \u0627\u0631\u0645\u0646\u0633\u062a\u0627\u0646")),
      new ValuePair("AZN", new LocalizedName("Azerbaijani Manat", "\u0645\u0646\u0627\u062a \u0622\u0630\u0631\u0628\u0627\u06cc\u062c\u0627\u0646")),
      new ValuePair("HKD", new LocalizedName("Hong Kong Dollar", "\u062f\u0644\u0627\u0631 \u0647\u0646\u06af\u200c\u06a9\u0646\u06af")),
      new ValuePair("MYR", new LocalizedName("Malaysian Ringgit", "\u0631\u06cc\u0646\u06af\u06cc\u062a \u0645\u0627\u0644\u0632\u06cc")),
      new ValuePair("THB", new LocalizedName("Thai Baht", "\u0628\u0627\u062a \u062a\u0627\u06cc\u0644\u0646\u062f")),
      new ValuePair("SGD", new LocalizedName("Singapore Dollar", "\u062f\u0644\u0627\u0631 \u0633\u0646\u06af\u0627\u067e\u0648\u0631")),
      new ValuePair("QAR", new LocalizedName("Qatari Riyal", "\u0631\u06cc\u0627\u0644 \u0642\u0637\u0631")),
      new ValuePair("OMR", new LocalizedName("Omani Rial", "\u0631\u06cc\u0627\u0644 \u0639\u0645\u0627\u0646")),
      new ValuePair("BHD", new LocalizedName("Bahraini Dinar", "\u062f\u06cc\u0646\u0627\u0631 \u0628\u062d\u0631\u06cc\u0646")),
      new ValuePair("IQD", new LocalizedName("Iraqi Dinar", "\u0635\u062f \u062f\u06cc\u0646\u0627\u0631 \u0639\u0631\u0627\u0642")),
      new ValuePair("RSD", new LocalizedName("Serbian Dinar", "\u062f\u06cc\u0646\u0627\u0631 \u0635\u0631\u0628\u0633\u062a\u0627\u0646")),
      new ValuePair("SYP", new LocalizedName("Syrian Pound", "\u0644\u06cc\u0631 \u0633\u0648\u0631\u06cc\u0647")),
      new ValuePair("GEL", new LocalizedName("Georgian Lari", "\u0644\u0627\u0631\u06cc \u06af\u0631\u062c\u0633\u062a\u0627\u0646")),
      new ValuePair("JOD", new LocalizedName("Jordanian Dinar", "\u062f\u06cc\u0646\u0627\u0631 \u0627\u0631\u062f\u0646")),
      new ValuePair("ZAR", new LocalizedName("South African Rand", "\u0631\u0627\u0646\u062f \u0622\u0641\u0631\u06cc\u0642\u0627\u06cc \u062c\u0646\u0648\u0628\u06cc")),
      new ValuePair("KRW", new LocalizedName("South Korean Won", "\u0648\u0648\u0646 \u06a9\u0631\u0647 \u062c\u0646\u0648\u0628\u06cc")),
      new ValuePair("BRL", new LocalizedName("Brazilian Real", "\u0631\u0626\u0627\u0644 \u0628\u0631\u0632\u06cc\u0644")),
      new ValuePair("MXN", new LocalizedName("Mexican Peso", "\u067e\u0632\u0648\u06cc \u0645\u06a9\u0632\u06cc\u06a9")),
      new ValuePair("IDR", new LocalizedName("Indonesian Rupiah", "\u0631\u0648\u067e\u06cc\u0647 \u0627\u0646\u062f\u0648\u0646\u0632\u06cc")),
      new ValuePair("PHP", new LocalizedName("Philippine Peso", "\u067e\u0632\u0648\u06cc \u0641\u06cc\u0644\u06cc\u067e\u06cc\u0646")),
      new ValuePair("USDT", new LocalizedName("USDT", "\u062a\u062a\u0631")),
      new ValuePair("GCUSD", new LocalizedName("Gold", "\u0637\u0644\u0627")),
      new ValuePair("SIUSD", new LocalizedName("Silver", "\u0646\u0642\u0631\u0647")),
      new ValuePair("CLUSD", new LocalizedName("WTI Oil", "\u0646\u0641\u062a WTI")),
      new ValuePair("BZUSD", new LocalizedName("Brent Oil", "\u0646\u0641\u062a \u0628\u0631\u0646\u062a")),
      new ValuePair("NGUSD", new LocalizedName("Natural Gas", "\u06af\u0627\u0632 \u0637\u0628\u06cc\u0639\u06cc")),
      new ValuePair("HGUSD", new LocalizedName("Copper", "\u0645\u0633")),
      new ValuePair("ZWUSD", new LocalizedName("Wheat", "\u06af\u0646\u062f\u0645")),
      new ValuePair("ZCUSD", new LocalizedName("Corn", "\u0630\u0631\u062a")),
      new ValuePair("KCUSD", new LocalizedName("Coffee", "\u0642\u0647\u0648\u0647")),
      new ValuePair("SBUSD", new LocalizedName("Sugar", "\u0634\u06a9\u0631")),
      new ValuePair("^GSPC", new LocalizedName("S&P 500", "\u0627\u0633\u200c\u0627\u0646\u062f\u067e\u06cc \u06f5\u06f0\u06f0")),
      new ValuePair("^DJI", new LocalizedName("Dow Jones", "\u062f\u0627\u0648 \u062c\u0648\u0646\u0632")),
      new ValuePair("^IXIC", new LocalizedName("Nasdaq", "\u0646\u0632\u062f\u06a9")),
      new ValuePair("^RUT", new LocalizedName("Russell 2000", "\u0631\u0627\u0633\u0644 \u06f2\u06f0\u06f0\u06f0")),
      new ValuePair("AAPL", new LocalizedName("Apple", "\u0627\u067e\u0644")),
      new ValuePair("MSFT", new LocalizedName("Microsoft", "\u0645\u0627\u06cc\u06a9\u0631\u0648\u0633\u0627\u0641\u062a")),
      new ValuePair("GOOGL", new LocalizedName("Alphabet", "\u0622\u0644\u0641\u0627\u0628\u062a")),
      new ValuePair("AMZN", new LocalizedName("Amazon", "\u0622\u0645\u0627\u0632\u0648\u0646")),
      new ValuePair("META", new LocalizedName("Meta", "\u0645\u062a\u0627")),
      new ValuePair("TSLA", new LocalizedName("Tesla", "\u062a\u0633\u0644\u0627")),
      new ValuePair("NVDA", new LocalizedName("Nvidia", "\u0627\u0646\u0648\u06cc\u062f\u06cc\u0627")),
      new ValuePair("NFLX", new LocalizedName("Netflix", "\u0646\u062a\u0641\u0644\u06cc\u06a9\u0633")),
      new ValuePair("JPM", new LocalizedName("JPMorgan", "\u062c\u06cc\u200c\u067e\u06cc \u0645\u0648\u0631\u06af\u0627\u0646")),
      new ValuePair("EMAMI", new LocalizedName("Emami Coin", "\u0633\u06a9\u0647 \u0627\u0645\u0627\u0645\u06cc")),
      new ValuePair("AZADI", new LocalizedName("Bahar Azadi Coin", "\u0633\u06a9\u0647 \u0628\u0647\u0627\u0631 \u0622\u0632\u0627\u062f\u06cc")),
      new ValuePair("BAHAR", new LocalizedName("Bahar Azadi Coin", "\u0633\u06a9\u0647 \u0628\u0647\u0627\u0631 \u0622\u0632\u0627\u062f\u06cc")),
      new ValuePair("HALF", new LocalizedName("Half Coin", "\u0646\u06cc\u0645 \u0633\u06a9\u0647")),
      new ValuePair("QUARTER", new LocalizedName("Quarter Coin", "\u0631\u0628\u0639 \u0633\u06a9\u0647")),
      new ValuePair("GRAMI", new LocalizedName("Grami Coin", "\u0633\u06a9\u0647 \u06af\u0631\u0645\u06cc")),
      new ValuePair("GERAMI", new LocalizedName("Grami Coin", "\u0633\u06a9\u0647 \u06af\u0631\u0645\u06cc")),
      new ValuePair("GOLD18", new LocalizedName("18K Gold", "\u0637\u0644\u0627\u06cc \u06f1\u06f8 \u0639\u06cc\u0627\u0631")),
      new ValuePair("GOLD24", new LocalizedName("24K Gold", "\u0637\u0644\u0627\u06cc \u06f2\u06f4 \u0639\u06cc\u0627\u0631")),
      new ValuePair("MITHQAL", new LocalizedName("Gold Mithqal", "\u0645\u0638\u0646\u0647 \u0637\u0644\u0627")),
      new ValuePair("OUNCE", new LocalizedName("Gold Ounce", "\u0627\u0646\u0633 \u0637\u0644\u0627")),
      new ValuePair("BTC", new LocalizedName("Bitcoin", "\u0628\u06cc\u062a\u200c\u06a9\u0648\u06cc\u0646")),
      new ValuePair("ETH", new LocalizedName("Ethereum", "\u0627\u062a\u0631\u06cc\u0648\u0645")),
      new ValuePair("BNB", new LocalizedName("BNB", "\u0628\u0627\u06cc\u0646\u0646\u0633 \u06a9\u0648\u06cc\u0646")),
      new ValuePair("SOL", new LocalizedName("Solana", "\u0633\u0648\u0644\u0627\u0646\u0627")),
      new ValuePair("ADA", new LocalizedName("Cardano", "\u06a9\u0627\u0631\u062f\u0627\u0646\u0648")),
      new ValuePair("XRP", new LocalizedName("XRP", "\u0631\u06cc\u067e\u0644")),
      new ValuePair("DOGE", new LocalizedName("Dogecoin", "\u062f\u0648\u062c\u200c\u06a9\u0648\u06cc\u0646")),
      new ValuePair("TRX", new LocalizedName("TRON", "\u062a\u0631\u0648\u0646")),
      new ValuePair("LTC", new LocalizedName("Litecoin", "\u0644\u0627\u06cc\u062a\u200c\u06a9\u0648\u06cc\u0646")) });
  /**
   * Only fiat currency symbols appear here. resolveAssetInfo checks this table before any symbol
   * or market rule outside the bourse and global markets, so a listed currency always becomes a
   * flag there, e.g. "usd" on market "crypto" gives FLAG with "US". "EU" is a code countryFlag
   * answers with a fixed string instead of computing it.
   */
  public static final Map<String, String> countryBySymbol = ValuePair.mapOfPairs(new ValuePair[] { new ValuePair("USD", "US"), new ValuePair("EUR", "EU"), new ValuePair("GBP", "GB"), new ValuePair("CHF", "CH"), new ValuePair("CAD", "CA"), new ValuePair("AUD", "AU"), new ValuePair("NZD", "NZ"), new ValuePair("SEK", "SE"), new ValuePair("NOK", "NO"), new ValuePair("DKK", "DK"), new ValuePair("RUB", "RU"), new ValuePair("TRY", "TR"), 
      new ValuePair("CNY", "CN"), new ValuePair("RMB", "CN"), new ValuePair("JPY", "JP"), new ValuePair("AED", "AE"), new ValuePair("SAR", "SA"), new ValuePair("INR", "IN"), new ValuePair("PKR", "PK"), new ValuePair("KWD", "KW"), new ValuePair("AFN", "AF"), new ValuePair("AMD", "AM"), new ValuePair("AZN", "AZ"), new ValuePair("HKD", "HK"), new ValuePair("MYR", "MY"), new ValuePair("THB", "TH"), new ValuePair("SGD", "SG"), new ValuePair("QAR", "QA"), new ValuePair("OMR", "OM"), new ValuePair("BHD", "BH"), new ValuePair("IQD", "IQ"), 
      new ValuePair("RSD", "RS"), new ValuePair("SYP", "SY"), new ValuePair("GEL", "GE"), new ValuePair("JOD", "JO"), new ValuePair("ZAR", "ZA"), new ValuePair("KRW", "KR"), new ValuePair("BRL", "BR"), new ValuePair("MXN", "MX"), new ValuePair("IDR", "ID"), new ValuePair("PHP", "PH") });
  /**
   * Checked only on the global market, where membership yields a US flag instead of the generic
   * MARKET icon. It includes "AMD", which outside the global market resolves as the Armenian
   * currency through countryBySymbol.
   */
  public static final Set<String> usStockSymbols = SetsKt.setOf(new String[] { "^GSPC", "^DJI", "^IXIC", "^RUT", "AAPL", "MSFT", "GOOGL", "AMZN", "META", "TSLA", 
      "NVDA", "AMD", "NFLX", "JPM" });
  /**
   * Holds the same ten commodity symbols that resolveAssetInfo tests one by one, plus the four
   * index symbols that also sit in usStockSymbols.
   */
  public static final Set<String> futuresSymbols = SetsKt.setOf(new String[] { 
        "GCUSD", "SIUSD", "CLUSD", "BZUSD", "NGUSD", "HGUSD", "ZWUSD", "ZCUSD", "KCUSD", "SBUSD", 
        "^GSPC", "^DJI", "^IXIC", "^RUT" });

  // Maps feed-specific aliases (futures tickers, coin names) to the catalog's symbols.
  public static String normalizeSymbol(String symbol) {
    // The trim happens before the alias match, so " gc=f " still maps to GCUSD. Inner spaces
    // survive, which is why "1/4 AZADI" can match with its space.
    String trimmed8 = StringsKt.trim(symbol).toString();
    // Locale.US keeps upper-casing independent of the device locale, so letters such as "i" always
    // become "I" and keys stay ASCII.
    String key2 = trimmed8.toUpperCase(Locale.US);
    // Aliases are compared after upper-casing, so "si=f" and "Nim1" match too. Each mapped value
    // is a key of assetNames, so the result also feeds name lookup.
    switch (key2) {
      case "GC=F":
        return "GCUSD";
      case "SI=F":
        return "SIUSD";
      case "CL=F":
        return "CLUSD";
      case "BZ=F":
        return "BZUSD";
      case "NG=F":
        return "NGUSD";
      case "HG=F":
        return "HGUSD";
      case "ZW=F":
        return "ZWUSD";
      case "ZC=F":
        return "ZCUSD";
      case "KC=F":
        return "KCUSD";
      case "SB=F":
        return "SBUSD";
      // The five spellings all collapse to QUARTER, which resolveAssetInfo then classifies as
      // COIN, e.g. "sekke_rob" gives "QUARTER".
      case "ROB":
      case "ROB1":
      case "SEKKE_ROB":
      case "AZADI1_4":
      case "1/4 AZADI":
        return "QUARTER";
      // Same folding for the half-size coin: every spelling here becomes HALF.
      case "NIM":
      case "NIM1":
      case "SEKKE_NIM":
      case "AZADI1_2":
      case "1/2 AZADI":
        return "HALF";
    }
    String key;
    // Symbols with no alias come back trimmed and upper-cased, e.g. " btc " becomes "BTC". This
    // matches what the switch compared against.
    key = StringsKt.trim(symbol).toString().toUpperCase(Locale.US);
    return key;
  }

  // Turns a two-letter country code into its regional indicator flag emoji.
  public static String countryFlag(String countryCode) {
    // "EU" is answered before the length check with a fixed result rather than the computed pair.
    if (countryCode.equals("EU")) return "\ud83c\uddea\ud83c\uddfa"; 
    // Anything not exactly two chars, including the empty string, gets one fixed fallback string
    // instead of a pair.
    if (countryCode.length() != 2) return "\ud83c\udff3\ufe0f"; 
    // 127397 is the first regional indicator code point (0x1F1E6) minus 'A' (65), so each
    // uppercase letter shifts onto its indicator. For "US", 'U' (85) gives 127482 and 'S' (83)
    // gives 127480; both are above 0xFFFF, so toChars returns a surrogate pair and the result is
    // four chars long.
    int first = countryCode.charAt(0) + 127397; int second = countryCode.charAt(1) + 127397; return new String(Character.toChars(first)).concat(new String(Character.toChars(second)));
  }

  /**
   * Rules are tried in a fixed order and the first match wins. A bourse market overrides the
   * symbol. A global market is decided only from commodity symbols and usStockSymbols. Any other
   * market tries the country table, then fixed symbol groups, and only then the market name.
   * CURRENCY is the fallback when nothing matches.
   */
  public static AssetInfo resolveAssetInfo(String symbol, String market) {
    // Normalizing first lets alias spellings such as "GC=F" or "ROB" reach the same branches as
    // their catalog symbols.
    String normalized = normalizeSymbol(symbol);
    // The market string is lower-cased with Locale.US, so "Global" and "GLOBAL" both take the
    // global branch.
    String key3 = market.toLowerCase(Locale.US);
    // Every symbol on this market gets the same flag, with no symbol check at all.
    if (key3.equals("bourse"))
      return new AssetInfo(AssetType.FLAG, "IR");
    // This branch always returns, so global symbols never reach the country table. That is why
    // "AMD" here becomes a US flag and not the Armenian one.
    if (key3.equals("global")) {
      if (normalized.equals("GCUSD")) return new AssetInfo(AssetType.GOLD, null);
      if (normalized.equals("SIUSD")) return new AssetInfo(AssetType.SILVER, null);
      if (normalized.equals("CLUSD") || normalized.equals("BZUSD")) return new AssetInfo(AssetType.OIL, null);
      if (normalized.equals("NGUSD")) return new AssetInfo(AssetType.GAS, null);
      if (normalized.equals("HGUSD")) return new AssetInfo(AssetType.COPPER, null);
      if (normalized.equals("ZWUSD")) return new AssetInfo(AssetType.WHEAT, null);
      if (normalized.equals("ZCUSD")) return new AssetInfo(AssetType.CORN, null);
      if (normalized.equals("KCUSD")) return new AssetInfo(AssetType.COFFEE, null);
      if (normalized.equals("SBUSD")) return new AssetInfo(AssetType.SUGAR, null);
      // Symbols that match no commodity and are not in usStockSymbols, e.g. "EURUSD", fall to the
      // generic MARKET icon.
      return usStockSymbols.contains(normalized) ? new AssetInfo(AssetType.FLAG, "US") : new AssetInfo(AssetType.MARKET, null);
    }
    // Checked before the symbol groups, so a currency code wins over whatever market it was quoted
    // under.
    String country = countryBySymbol.get(normalized);
    if (country != null) return new AssetInfo(AssetType.FLAG, country);
    // Symbol groups take precedence over the market name, e.g. "BTC" under market "gold" still
    // resolves to CRYPTO.
    switch (normalized) {
      // Gold symbols outside the global market, including several that have no assetNames entry.
      case "GOLD":
      case "XAUT":
      case "PAXG":
      case "OUNCE":
      case "MITHQAL":
      case "GOLD18":
      case "GOLD24":
        return new AssetInfo(AssetType.GOLD, null);
      // Every coin spelling that normalizeSymbol keeps or produces, so QUARTER and HALF aliases
      // land here as well.
      case "EMAMI":
      case "AZADI":
      case "BAHAR":
      case "HALF":
      case "QUARTER":
      case "GRAMI":
      case "GERAMI":
        return new AssetInfo(AssetType.COIN, null);
      // The commodity cases repeat the global mapping so these symbols keep their icons under any
      // other market, such as an empty market string.
      case "CLUSD":
      case "BZUSD":
        return new AssetInfo(AssetType.OIL, null);
      case "GCUSD":
        return new AssetInfo(AssetType.GOLD, null);
      case "SIUSD":
        return new AssetInfo(AssetType.SILVER, null);
      case "NGUSD":
        return new AssetInfo(AssetType.GAS, null);
      case "HGUSD":
        return new AssetInfo(AssetType.COPPER, null);
      case "ZWUSD":
        return new AssetInfo(AssetType.WHEAT, null);
      case "ZCUSD":
        return new AssetInfo(AssetType.CORN, null);
      case "KCUSD":
        return new AssetInfo(AssetType.COFFEE, null);
      case "SBUSD":
        return new AssetInfo(AssetType.SUGAR, null);
      // USDT is grouped with the crypto assets here.
      case "BTC":
      case "XRP":
      case "USDT":
      case "ETH":
      case "BNB":
      case "SOL":
      case "ADA":
      case "DOGE":
      case "TRX":
      case "LTC":
        return new AssetInfo(AssetType.CRYPTO, null);
    }
    // Reached only for symbols in no group. The market name then picks the category, e.g. an
    // unknown "XYZ" under "coin" gives COIN.
    switch (key3) {
      case "global":
        return new AssetInfo(AssetType.MARKET, null);
      case "crypto":
        return new AssetInfo(AssetType.CRYPTO, null);
      case "gold":
        return new AssetInfo(AssetType.GOLD, null);
      case "coin":
        return new AssetInfo(AssetType.COIN, null);
    }
    // Covers unknown symbols under any market not named above, including the empty string.
    return new AssetInfo(AssetType.CURRENCY, null);
  }

  /**
   * Lookup order is the AMD special case, then assetNames, then the caller's fallbackName, then
   * the normalized symbol itself. For example, "rmb" yields the CNY name. "XYZ" with a blank
   * fallback yields "XYZ", and with fallback "Foo" yields "Foo".
   */
  public static String displayName(String symbol, String fallbackName, String market, boolean preferPersian) {
    // The market check below uses equalsIgnoreCase, so it needs no lower-casing step like
    // resolveAssetInfo's.
    String normalized = normalizeSymbol(symbol);
    // On the global market "AMD" is the stock, not the Armenian Dram.
    if (market.equalsIgnoreCase("global") && normalized.equals("AMD"))
      return preferPersian ? "\u0627\u06cc\u200c\u0627\u0645\u200c\u062f\u06cc" : "AMD";
    // Only catalog symbols are found here, which is why the symbol is normalized before the
    // lookup.
    LocalizedName localized = assetNames.get(normalized);
    // A fallbackName holding only whitespace counts as blank, so the normalized symbol is shown
    // instead of an empty-looking label.
    return localized != null ? (preferPersian ? localized.persian : localized.english) : StringsKt.isBlank(fallbackName) ? normalizeSymbol(symbol) : fallbackName;
  }
}
