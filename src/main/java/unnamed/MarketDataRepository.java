/*
 * Fetches market quote JSON over HTTP, keeps each payload in files under the app's files
 * directory, and turns the parsed JSON into Tile lists, snapshots, cache bundles and FX rates.
 * Every network read goes through fetchWithCache, which sends conditional headers taken from a
 * sidecar properties file written by writeCacheMeta, and reuses the cached body when the server
 * answers 304. Each source is a latest/charts pair; resolvePair and fetchPair accept a fetched
 * pair only when both bodies carry the same non-blank generation_id, retry once on a mismatch, and
 * otherwise fall back to the pair already on disk. buildWidgetData and buildQuotes map the parsed
 * objects to Tile records, and addIfNew keeps tile ids unique within one build. The load methods
 * are synchronized instance methods, so calls made through INSTANCE run one at a time, while the
 * static helpers hold no shared state apart from cacheMetaStore.
 */
package unnamed;

import android.util.Log;
import java.util.Collection;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Loads, normalizes, caches, and retrieves market/rate data for all domains. */
public final class MarketDataRepository {
    /**
     * Single shared instance; the synchronized load methods lock on it, so concurrent callers
     * using INSTANCE wait for each other rather than writing the same cache files at once.
     */
    public static final MarketDataRepository INSTANCE = new MarketDataRepository();
    /**
     * fetchWithCache reads this object's payload field as the function that turns a resolved URL
     * into an HttpURLConnection, so every request in this class opens its connection through it.
     */
    public static final ViewCompatHelper cacheMetaStore = new ViewCompatHelper(10, (byte) 0);

    // Writes to a temp file first, then renames it over the target.
    public static final void writeFileAtomically(File file, String content) {
        try {
            // The temp file sits in the target's own directory, so the rename below stays inside
            // one directory. The leading dot and the nanoTime suffix give each write its own temp
            // name, so two overlapping writes of the same target do not share a temp file.
            File tmp = new File(file.getParentFile(), "." + file.getName() + "." + System.nanoTime() + ".tmp");
            try (FileOutputStream output = new FileOutputStream(tmp)) {
                byte[] bytes = content.getBytes(Charsets.UTF_8);
                output.write(bytes);
                // Forcing the bytes to storage before the rename means the name only ever points
                // at the old content or at the complete new content, never at a half-written body.
                output.getFD().sync();
                output.close();
                // File.renameTo reports failure by returning false rather than throwing, so the
                // false result is turned into an IOException that reaches the caller.
                if (!tmp.renameTo(file)) throw new IOException("rename failed: " + file);
            } finally {
                // After a successful rename the temp path no longer exists, so this cleanup only
                // removes a temp file left behind by a failed write or a failed rename.
                if (tmp.exists() == true) {
                    tmp.delete();
                }
            }
        } catch (Throwable error) {
            // Checked exceptions such as IOException are rethrown unchanged through sneakyThrow,
            // so the method can stay free of a throws clause while callers still see the original
            // exception.
            throw sneakyThrow(error);
        }
    }

    /**
     * Returns obj[key] as a positive long. Numbers are truncated by longValue, so 12.9 gives 12;
     * strings lose their commas and surrounding spaces, so "1,250 " gives 1250. A missing key,
     * JSONObject.NULL, a non-numeric string, zero or a negative value all give null.
     */
    public static Long parsePositiveLong(String key, JSONObject obj) {
        Object value = obj.opt(key);
        Long n = null;
        if (value != null) {
            Long n2 = value instanceof Number ? Long.valueOf(((Number) value).longValue()) : value instanceof String ? StringsKt.toLongOrNull(StringsKt.trim((CharSequence) StringsKt.replace((String) value, ",", "", false)).toString()) : null;
            // The positive check covers both branches, so a numeric 0 or -3 is rejected in the
            // same way as an unparseable string.
            if (n2 != null && n2.longValue() > 0) {
                n = n2;
            }
        }
        return n;
    }

    /**
     * Reads the change percent for one horizon, trying coin.changes[horizon].pct first. Only the
     * "24h" horizon has fallbacks: a direct percent field, then a value derived from price and
     * previous close. Any other horizon without a finite pct gives null.
     */
    public static final Double parseChangePercent(String horizon, JSONObject coin) {
        JSONObject changeObj;
        JSONObject optJSONObject = coin.optJSONObject("changes");
        if (optJSONObject != null) {
            changeObj = optJSONObject.optJSONObject(horizon);
        } else {
            changeObj = null;
        }
        // NaN stands for a missing object or a missing or non-numeric pct, so a single finiteness
        // test below covers all of those cases.
        double pctValueDouble = changeObj != null ? changeObj.optDouble("pct", Double.NaN) : Double.NaN;
        // Every comparison with NaN is false and infinities exceed MAX_VALUE, so this test accepts
        // only finite numbers. A pct of 0.0 counts as present and is returned.
        if (Math.abs(pctValueDouble) <= Double.MAX_VALUE) {
            return Double.valueOf(pctValueDouble);
        }
        if (horizon.equals("24h")) {
            Double directPercent = null;
            // The two spellings of the direct percent key are tried in order, and the first finite
            // value wins. Zero and negative values are accepted here, unlike the price fields
            // below.
            Iterator it = ArraysKt.asIterable(new String[]{"changes_percentage", "changesPercentage"}).iterator();
            while (true) {
                if (it.hasNext()) {
                    double parsedDouble = coin.optDouble((String) it.next(), Double.NaN);
                    if (Math.abs(parsedDouble) <= Double.MAX_VALUE) {
                        directPercent = Double.valueOf(parsedDouble);
                        break;
                    }
                } else {
                    break;
                }
            }
            if (directPercent != null) {
                return directPercent;
            }
            Double priceValue = null;
            // The price comes from the first of these four keys that holds a finite, strictly
            // positive number. A zero or negative entry is skipped and the next key is tried.
            Iterator it2 = ArraysKt.asIterable(new String[]{"price", "price_num", "value", "last"}).iterator();
            while (true) {
                if (it2.hasNext()) {
                    double parsedDouble2 = coin.optDouble((String) it2.next(), Double.NaN);
                    if (Math.abs(parsedDouble2) <= Double.MAX_VALUE && parsedDouble2 > 0.0d) {
                        priceValue = Double.valueOf(parsedDouble2);
                        break;
                    }
                } else {
                    break;
                }
            }
            Double previousClose = null;
            // Previous close must also be finite and positive. That keeps the division below away
            // from zero and away from a sign flip.
            Iterator it3 = ArraysKt.asIterable(new String[]{"previous_close", "previousClose"}).iterator();
            while (true) {
                if (it3.hasNext()) {
                    double parsedDouble3 = coin.optDouble((String) it3.next(), Double.NaN);
                    if (Math.abs(parsedDouble3) <= Double.MAX_VALUE && parsedDouble3 > 0.0d) {
                        previousClose = Double.valueOf(parsedDouble3);
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!(priceValue == null || previousClose == null)) {
                double d = previousClose.doubleValue();
                // Example: price 105 and previous close 100 give (105 - 100) / 100 * 100 = 5.0; a
                // price of 95 gives -5.0.
                Double derivedPercent = Double.valueOf(((priceValue.doubleValue() - d) / previousClose.doubleValue()) * 100.0d);
                return derivedPercent;
            }
        }
        // Reached when no percent could be found or derived, for every horizon. The method gives
        // null whether or not a change object was present.
        if (changeObj == null) {
            return null;
        }
        changeObj.optBoolean("insufficient_history", false);
        return null;
    }

    /**
     * Reads chart[group][code] as a list of finite doubles. Each point may be an array whose value
     * sits at index 1, or an object with a "value" field. Points that are missing, malformed or
     * non-finite are dropped, so the result can be shorter than the source array.
     */
    public static final List parseNumberSeries(JSONObject chart, String group, String code) {
        JSONObject optJSONObject = chart.optJSONObject(group);
        if (optJSONObject != null) {
            JSONArray array = optJSONObject.optJSONArray(code);
            if (array != null) {
                IntRange indices = RangesKt.until(0, array.length());
                ArrayList values = new ArrayList<>();
                IntIterator it = indices.iterator();
                while (it.hasNext()) {
                    int i2 = it.nextInt();
                    JSONArray pair = array.optJSONArray(i2);
                    double valueDouble = Double.NaN;
                    if (pair != null) {
                        // Only the second element of an array point is used; the first element is
                        // ignored here.
                        valueDouble = pair.optDouble(1, Double.NaN);
                    } else {
                        JSONObject pointObj = array.optJSONObject(i2);
                        if (pointObj != null) {
                            valueDouble = pointObj.optDouble("value", Double.NaN);
                        }
                    }
                    // The finiteness test drops NaN and infinities, so a point like [t, null]
                    // simply disappears from the list instead of adding a gap.
                    Double value = Math.abs(valueDouble) <= Double.MAX_VALUE ? Double.valueOf(valueDouble) : null;
                    if (value != null) {
                        values.add(value);
                    }
                }
                return values;
            }
        }
        // Used when the group or the code array is absent, so callers always receive a list, never
        // null.
        return CollectionsKt.emptyList();
    }

    /**
     * Turns each key of values into an item through QuoteMapper and drops the nulls it returns.
     * Keys keep the JSONObject's iteration order; unlike keysOf, they are not sorted here.
     */
    public static final List buildQuotes(String group, JSONObject values, JSONObject charts) {
        Iterator<String> it = values.keys();
        Sequence keys = SequencesKt.asSequence(it);
        QuoteMapper mapper = new QuoteMapper(group, values, charts);
        // The sequence is lazy. QuoteMapper runs only when toList below walks it, once per key.
        Sequence sequence = SequencesKt.map(keys, mapper);
        Function1<Object, Boolean> filter = item -> item == null;
        return SequencesKt.toList(SequencesKt.filterNot(sequence, filter));
    }

    /**
     * Returns root.data when it is an object, else root[fallbackKey], else an empty object. A raw
     * string that fails to parse gives an empty object, so this method never returns null and
     * never throws on bad input.
     */
    public static final JSONObject extractDataObject(String raw, String fallbackKey) {
        JSONObject root;
        try {
            root = new JSONObject(raw);
        } catch (Exception exception) {
            root = new JSONObject();
        }
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            JSONObject value = root.optJSONObject(fallbackKey);
            data = value != null ? value : new JSONObject();
        }
        return data;
    }

    /**
     * Parses the FX payload into FxRates, or returns null with a log warning when the status is
     * not "ok", the rates object is missing, or no usable rate is left. JSON syntax errors are
     * rethrown through sneakyThrow, not turned into null.
     */
    public static FxRates parseFxRates(String raw, boolean usedFallback) {
        try {
            JSONObject root = new JSONObject(raw);
            // The timestamp falls back from updated_at to server_time to the literal "--".
            String str2 = root.optString("updated_at", root.optString("server_time", "--"));
            JSONObject global = root.optJSONObject("global_fx");
            // Rates may sit under a global_fx object or directly on the root; when global_fx is
            // absent the root takes its place for base and rates.
            if (global == null) {
                global = root;
            }
            JSONObject root2 = global;
            // The status is always read from the root: global_fx_status first, then status,
            // defaulting to "ok". Only the exact string "ok" passes, so "OK" or "okay" both return
            // null.
            String str3 = root.optString("global_fx_status", root.optString("status", "ok"));
            if (!Intrinsics.areEqual(str3, "ok")) {
                Log.w("MarketDataRepository", "fx_status=" + str3);
                return null;
            }
            String base = root2.optString("base", "USD");
            JSONObject rates = root2.optJSONObject("rates");
            if (rates == null) {
                // When the global_fx object lacks a rates object, the root's own rates object is
                // tried before giving up.
                rates = root.optJSONObject("rates");
                if (rates == null) {
                    Log.w("MarketDataRepository", "fx rates missing");
                    return null;
                }
            }
            LinkedHashMap map2 = new LinkedHashMap<>();
            // USD is seeded at 1.0 first. A payload entry whose key uppercases to "USD" then
            // overwrites the seed, because keys are uppercased before the put.
            map2.put("USD", Double.valueOf(1.0d));
            Iterator<String> it = rates.keys();
            while (it.hasNext()) {
                String key = it.next();
                double rate = rates.optDouble(key, Double.NaN);
                // Entries that are not numeric, NaN, zero or negative are skipped. For example,
                // {"eur": 0.92, "xyz": -1} keeps only EUR.
                if (!Double.isNaN(rate) && rate > 0.0d) {
                    String upperCase = key.toUpperCase(Locale.ROOT);
                    map2.put(upperCase, Double.valueOf(rate));
                }
            }
            // A map of size one holds only the USD seed, which means the payload contributed no
            // usable rate.
            if (map2.size() <= 1) {
                Log.w("MarketDataRepository", "fx rates empty");
                return null;
            }
            String upperCase2 = base.toUpperCase(Locale.ROOT);
            // The base currency is uppercased to match the map keys. The caller's usedFallback
            // flag is passed through unchanged.
            return new FxRates(str2, upperCase2, map2, usedFallback);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Builds the widget tile list from the core latest/charts payloads and the crypto
     * latest/charts payloads. Only the core latest body must parse; the other three may be blank
     * or malformed and just yield fewer tiles or changes. Returns a ValuePair of the core
     * updated_at and the tiles.
     */
    public static ValuePair buildWidgetData(String coreWidgetLatest, String coreWidgetCharts, String cryptoLatest, String cryptoCharts) {
        try {
            // A core latest body that does not parse throws here, and the exception is rethrown
            // unchanged by the catch at the end.
            JSONObject root = new JSONObject(coreWidgetLatest);
            String updatedAt = root.optString("updated_at", "--");
            JSONObject values = root.optJSONObject("values");
            if (values == null) {
                values = new JSONObject();
            }
            ArrayList<Tile> arrayList = new ArrayList<>();
            // One seen set is shared by every add call below, so the first tile built for a given
            // id wins. The order of the blocks therefore sets priority: grouped values, then flat
            // top-level keys, then the USDT fallback, then crypto.
            HashSet<String> seen = new HashSet<>();
            JSONObject cryptoLatestRoot = parseJsonOrNull(cryptoLatest);
            JSONObject cryptoLatestData = cryptoLatestRoot != null ? cryptoLatestRoot.optJSONObject("data") : null;
            JSONObject cryptoChartsRoot = parseJsonOrNull(cryptoCharts);
            JSONObject cryptoChartsData = cryptoChartsRoot != null ? cryptoChartsRoot.optJSONObject("data") : null;
            JSONObject coreChartsRoot = parseJsonOrNull(coreWidgetCharts);
            JSONObject coreChartsData = coreChartsRoot != null ? coreChartsRoot.optJSONObject("data") : null;
            JSONObject currencies = values.optJSONObject("currencies");
            if (currencies != null) {
                // keysOf sorts the keys, so tiles within each group are added in alphabetical key
                // order regardless of the payload's own order.
                for (String str : (List<String>) keysOf(currencies)) {
                    JSONObject currencies2 = values.optJSONObject("currencies");
                    // The core charts data is passed as the latestData argument. The add methods
                    // read their change percents and chart series from it under "group:key"
                    // entries.
                    addCurrency(coreChartsData, seen, arrayList, str, currencies2 != null ? currencies2.opt(str) : null);
                }
            }
            JSONObject gold = values.optJSONObject("gold");
            if (gold != null) {
                for (String str2 : (List<String>) keysOf(gold)) {
                    JSONObject gold2 = values.optJSONObject("gold");
                    addGold(coreChartsData, seen, arrayList, str2, gold2 != null ? gold2.opt(str2) : null);
                }
            }
            JSONObject coins = values.optJSONObject("coins");
            if (coins != null) {
                for (String str3 : (List<String>) keysOf(coins)) {
                    JSONObject coins2 = values.optJSONObject("coins");
                    addCoin(coreChartsData, seen, arrayList, str3, coins2 != null ? coins2.opt(str3) : null);
                }
            }
            // Flat top-level price keys are checked in this fixed order, and only keys present in
            // values are used. A key already added from the currencies group produces the same
            // "cur_" id, so addIfNew drops the second copy.
            for (String str4 : (List<String>) CollectionsKt.listOf(new String[]{"usd", "usd_fardaei", "usd_naghdi", "eur", "usdt", "gbp", "chf", "cad", "aud", "sek", "nok", "dkk", "jpy", "cny", "try", "rub", "thb", "sgd", "hkd", "azn", "amd", "aed", "sar", "inr", "myr", "afn", "kwd", "iqd", "bhd", "omr", "qar"})) {
                if (values.has(str4)) {
                    addCurrency(coreChartsData, seen, arrayList, str4, values.opt(str4));
                }
            }
            // Several of these keys (bitcoin, btc, ounce, gold_ounce, gold) are in addGold's
            // exclusion set, so for them addGold returns without adding a tile.
            for (String str5 : (List<String>) CollectionsKt.listOf(new String[]{"gold", "gold18_g", "gold18", "gol18", "mithqal", "mesghal", "mesghal_abshode", "ounce", "gold_ounce", "bitcoin", "btc"})) {
                if (values.has(str5)) {
                    addGold(coreChartsData, seen, arrayList, str5, values.opt(str5));
                }
            }
            for (String str6 : (List<String>) CollectionsKt.listOf(new String[]{"sekke_emami", "emami", "emami1", "sekke_bahar", "bahar", "bahar1", "azadi1", "sekke_nim", "nim", "nim1", "azadi1_2", "sekke_rob", "rob", "rob1", "azadi1_4", "sekke_gerami", "gerami", "gerami1", "azadi1g"})) {
                if (values.has(str6)) {
                    addCoin(coreChartsData, seen, arrayList, str6, values.opt(str6));
                }
            }
            // The USDT tile is built from the crypto feed only when no cur_usdt tile came from the
            // core payload.
            if (!seen.contains("cur_usdt")) {
                Double priceRial = readPriceNum("USDTIRT", cryptoLatestData);
                if (priceRial != null) {
                    // The crypto price_num is divided by 10 and truncated. For example, 600005.0
                    // gives 60000. A price below 10 truncates to 0 and no tile is added.
                    long code = (long) (priceRial.doubleValue() / 10.0d);
                    if (code > 0) {
                        Long usdtToman = Long.valueOf(code);
                        Double change1h = readChangePercent(cryptoLatestData, "USDTIRT", "1h");
                        Double change24h = readChangePercent(cryptoLatestData, "USDTIRT", "24h");
                        Double change7d = readChangePercent(cryptoLatestData, "USDTIRT", "7d");
                        Double change30d = readChangePercent(cryptoLatestData, "USDTIRT", "30d");
                        Iterable series24h = readSeries(cryptoChartsData, "USDTIRT", "24h");
                        ArrayList chart24h = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(series24h, 10));
                        for (Number point : (Iterable<Number>) series24h) {
                            // Every chart point is divided by the same factor of 10, so the charts
                            // use the same scale as the tile value.
                            chart24h.add(Double.valueOf(point.doubleValue() / 10.0d));
                        }
                        Iterable series1h = readSeries(cryptoChartsData, "USDTIRT", "1h");
                        ArrayList chart1h = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(series1h, 10));
                        for (Number point : (Iterable<Number>) series1h) {
                            chart1h.add(Double.valueOf(point.doubleValue() / 10.0d));
                        }
                        Iterable series7d = readSeries(cryptoChartsData, "USDTIRT", "7d");
                        ArrayList chart7d = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(series7d, 10));
                        for (Number point : (Iterable<Number>) series7d) {
                            chart7d.add(Double.valueOf(point.doubleValue() / 10.0d));
                        }
                        Iterable series30d = readSeries(cryptoChartsData, "USDTIRT", "30d");
                        ArrayList chart30d = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(series30d, 10));
                        for (Number point : (Iterable<Number>) series30d) {
                            chart30d.add(Double.valueOf(point.doubleValue() / 10.0d));
                        }
                        // The crypto data supplies no buy price, so the tile's buy value is null;
                        // its sell value is the scaled price, which is positive here.
                        addIfNew(seen, arrayList, new Tile("cur_usdt", "currency", "USDT", "USDT", usdtToman, null, change1h, change24h, change7d, change30d, chart24h, chart1h, chart7d, chart30d, 64));
                    }
                }
            }
            // Crypto tiles come last, so any id already used by an earlier tile keeps the earlier
            // tile. A symbol with no positive price_num adds nothing.
            addCrypto(cryptoLatestData, cryptoChartsData, seen, arrayList, "BTCUSDT", "BTC", "BTC");
            addCrypto(cryptoLatestData, cryptoChartsData, seen, arrayList, "XAUTUSDT", "GOLD", "Gold");
            // The tiles keep insertion order, which is the priority order described above.
            return new ValuePair(updatedAt, arrayList);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Adds a coin tile for keyRaw with the id "coin_" plus the lowercased key. The sell price
     * comes from parseLongPrice; the buy price is read only when rawValue is an object. Known
     * aliases map to a shared display name and code. Example: "nim1" gives type "1/2 Azadi", code
     * "HALF" and id "coin_nim1".
     */
    public static final void addCoin(JSONObject latestData, HashSet<String> seen, ArrayList<Tile> values, String keyRaw, Object rawValue) {
        String str;
        String type;
        // The lowercased key is used for matching, for the id and for the chart lookups. The
        // original keyRaw casing only shows up in the fallback label.
        String key = keyRaw.toLowerCase(Locale.ROOT);
        Long sellToman = parseLongPrice(rawValue);
        // Only an object value can carry a separate buy price. A plain number or string yields a
        // tile with a sell price and no buy price.
        Long buyToman = rawValue instanceof JSONObject ? parsePositiveLong("buy", (JSONObject) rawValue) : null;
        // Each hash case re-checks the exact string with equals, so a key that only shares a hash
        // code with an alias falls back to the uppercased keyRaw like any unknown key.
        switch (key.hashCode()) {
            case -1725765579:
                if (key.equals("sekke_gerami")) {
                    type = "Gerami";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case -1402280956:
                if (key.equals("azadi1")) {
                    type = "Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case -1396533897:
                if (key.equals("bahar1")) {
                    type = "Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case -1299761476:
                if (key.equals("emami1")) {
                    type = "Emami";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case -1249396247:
                if (key.equals("gerami")) {
                    type = "Gerami";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case -521036573:
                if (key.equals("azadi1g")) {
                    type = "Gerami";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case -76577944:
                if (key.equals("gerami1")) {
                    type = "Gerami";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 109074:
                if (key.equals("nim")) {
                    type = "1/2 Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 113093:
                if (key.equals("rob")) {
                    type = "1/4 Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 3381343:
                if (key.equals("nim1")) {
                    type = "1/2 Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 3505932:
                if (key.equals("rob1")) {
                    type = "1/4 Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 93497850:
                if (key.equals("bahar")) {
                    type = "Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 96619541:
                if (key.equals("emami")) {
                    type = "Emami";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 770867758:
                if (key.equals("sekke_bahar")) {
                    type = "Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 773989449:
                if (key.equals("sekke_emami")) {
                    type = "Emami";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 1027735223:
                if (key.equals("azadi1_2")) {
                    type = "1/2 Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 1027735225:
                if (key.equals("azadi1_4")) {
                    type = "1/4 Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 1864499014:
                if (key.equals("sekke_nim")) {
                    type = "1/2 Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            case 1864503033:
                if (key.equals("sekke_rob")) {
                    type = "1/4 Azadi";
                    break;
                }
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
            default:
                type = keyRaw.toUpperCase(Locale.ROOT);
                break;
        }
        // The short code is chosen per alias. For unknown keys it is the uppercased type, which
        // equals the uppercased keyRaw.
        switch (key) {
            case "sekke_gerami":
                str = "GERAMI";
                break;
            case "azadi1":
                str = "AZADI";
                break;
            case "bahar1":
                str = "AZADI";
                break;
            case "emami1":
                str = "EMAMI";
                break;
            case "gerami":
                str = "GERAMI";
                break;
            case "azadi1g":
                str = "GERAMI";
                break;
            case "gerami1":
                str = "GERAMI";
                break;
            case "nim":
                str = "HALF";
                break;
            case "rob":
                str = "QUARTER";
                break;
            case "nim1":
                str = "HALF";
                break;
            case "rob1":
                str = "QUARTER";
                break;
            case "bahar":
                str = "AZADI";
                break;
            case "emami":
                str = "EMAMI";
                break;
            case "sekke_bahar":
                str = "AZADI";
                break;
            case "sekke_emami":
                str = "EMAMI";
                break;
            case "azadi1_2":
                str = "HALF";
                break;
            case "azadi1_4":
                str = "QUARTER";
                break;
            case "sekke_nim":
                str = "HALF";
                break;
            case "sekke_rob":
                str = "QUARTER";
                break;
            default:
                str = type.toUpperCase(Locale.ROOT);
                break;
        }
        String tileId = "coin_".concat(key);
        // The change percents are the sell_pct values stored under the "coin:" plus key entry of
        // latestData. A missing entry leaves that horizon's change null.
        Double change1h = readSellChange(latestData, "coin", key, "1h");
        Double change24h = readSellChange(latestData, "coin", key, "24h");
        Double change7d = readSellChange(latestData, "coin", key, "7d");
        Double change30d = readSellChange(latestData, "coin", key, "30d");
        List series24h = readNestedSeries(latestData, "coin", key, "24h");
        // An empty 24h series falls back to pickSeries, which may return a series from another
        // horizon. The other horizons are taken as they are, even when empty.
        List chart24h = series24h.isEmpty() ? pickSeries(latestData, "coin", key) : series24h;
        List chart1h = readNestedSeries(latestData, "coin", key, "1h");
        List chart7d = readNestedSeries(latestData, "coin", key, "7d");
        List chart30d = readNestedSeries(latestData, "coin", key, "30d");
        Tile tile = new Tile(tileId, "coin", str, type, sellToman, buyToman, change1h, change24h, change7d, change30d, chart24h, chart1h, chart7d, chart30d, 64);
        // The tile is dropped when both sell and buy are null, or when its id is already in seen.
        addIfNew(seen, values, tile);
    }

    /**
     * Adds a crypto tile for symbol, with the id "crypto_" plus the lowercased symbol. Its value
     * is price_num truncated to a long, without the scaling used for USDT. A symbol with no
     * positive price_num adds nothing.
     */
    public static final void addCrypto(JSONObject latestData, JSONObject chartData, HashSet<String> seen, ArrayList<Tile> values, String symbol, String short_name, String en_name) {
        Double price = readPriceNum(symbol, latestData);
        if (price == null) {
            return;
        }
        double price2 = price.doubleValue();
        String tileId = "crypto_".concat(symbol.toLowerCase(Locale.ROOT));
        // The fractional part is dropped, so 64250.9 becomes 64250 and a price between 0 and 1
        // becomes 0.
        Long cryptoValue = (long) price2;
        // Changes are read from latestData[symbol].changes[horizon].pct. For 24h there is also a
        // string fallback, handled inside readChangePercent.
        Double change1h = readChangePercent(latestData, symbol, "1h");
        Double change24h = readChangePercent(latestData, symbol, "24h");
        Double change7d = readChangePercent(latestData, symbol, "7d");
        Double change30d = readChangePercent(latestData, symbol, "30d");
        // Crypto series are read from chartData[symbol][horizon], not from the "group:key" layout
        // used for core tiles.
        List chart24h = readSeries(chartData, symbol, "24h");
        List chart1h = readSeries(chartData, symbol, "1h");
        List chart7d = readSeries(chartData, symbol, "7d");
        List chart30d = readSeries(chartData, symbol, "30d");
        Tile tile = new Tile(tileId, "crypto", short_name, en_name, cryptoValue, null, change1h, change24h, change7d, change30d, chart24h, chart1h, chart7d, chart30d, 64);
        addIfNew(seen, values, tile);
    }

    /**
     * Adds a currency tile whose id is "cur_" plus the lowercased key. The short and display names
     * are both the uppercased key; for example, "usd_fardaei" gives the id "cur_usd_fardaei" and
     * the name "USD_FARDAEI".
     */
    public static final void addCurrency(JSONObject latestData, HashSet<String> seen, ArrayList<Tile> values, String keyRaw, Object rawValue) {
        String key = keyRaw.toLowerCase(Locale.ROOT);
        Long sellToman = parseLongPrice(rawValue);
        // As in addCoin, a buy price exists only when the raw value is an object with a positive
        // "buy" field.
        Long buyToman = rawValue instanceof JSONObject ? parsePositiveLong("buy", (JSONObject) rawValue) : null;
        String upperCase = key.toUpperCase(Locale.ROOT);
        String tileId = "cur_".concat(key);
        Double change1h = readSellChange(latestData, "currency", key, "1h");
        Double change24h = readSellChange(latestData, "currency", key, "24h");
        Double change7d = readSellChange(latestData, "currency", key, "7d");
        Double change30d = readSellChange(latestData, "currency", key, "30d");
        List series24h = readNestedSeries(latestData, "currency", key, "24h");
        // The 24h chart falls back to pickSeries when empty, so the tile can carry a 7d, 30d or 1h
        // series in its 24h slot.
        List chart24h = series24h.isEmpty() ? pickSeries(latestData, "currency", key) : series24h;
        List chart1h = readNestedSeries(latestData, "currency", key, "1h");
        List chart7d = readNestedSeries(latestData, "currency", key, "7d");
        List chart30d = readNestedSeries(latestData, "currency", key, "30d");
        Tile tile = new Tile(tileId, "currency", upperCase, upperCase, sellToman, buyToman, change1h, change24h, change7d, change30d, chart24h, chart1h, chart7d, chart30d, 64);
        addIfNew(seen, values, tile);
    }

    /**
     * Adds a gold tile with the id "gold_" plus the lowercased key. Keys in the exclusion set are
     * skipped entirely. The label comes from a fixed alias table, and the short code is derived
     * from the label. Example: "mesghal_abshode" gives label "Mithqal", code "MITHQAL" and id
     * "gold_mesghal_abshode".
     */
    public static final void addGold(JSONObject latestData, HashSet<String> seen, ArrayList<Tile> values, String keyRaw, Object rawValue) {
        String short_name;
        String str;
        String key = keyRaw.toLowerCase(Locale.ROOT);
        Long sellToman = parseLongPrice(rawValue);
        // Keys in this set return before any tile is built, so this method never produces tiles
        // for them. The check uses the lowercased key, so "BTC" is skipped too.
        if (ArraysKt.toSet(new String[]{"bitcoin", "btc", "ounce", "gold_ounce", "xau", "gold"}).contains(key)) {
            return;
        }
        switch (key) {
            case "gold18":
                short_name = "Gold 18";
                break;
            case "gold_ounce":
                short_name = "Gold";
                break;
            case "bitcoin":
                short_name = "Bitcoin";
                break;
            case "btc":
                short_name = "Bitcoin";
                break;
            case "xau":
                short_name = "Gold";
                break;
            case "gold":
                short_name = "Gold";
                break;
            case "gol18":
                short_name = "Gold 18";
                break;
            case "ounce":
                short_name = "Gold";
                break;
            case "gold18g":
                short_name = "Gold 18";
                break;
            case "mesghal":
                short_name = "Mithqal";
                break;
            case "mithqal":
                short_name = "Mithqal";
                break;
            case "gold18_g":
                short_name = "Gold 18";
                break;
            case "mesghal_abshode":
                short_name = "Mithqal";
                break;
            default:
                short_name = keyRaw.toUpperCase(Locale.ROOT);
                break;
        }
        // Aliases that share a label also share a code. Their ids still differ, so "gold18" and
        // "gol18" would both produce tiles if both were present.
        switch (short_name) {
            case "Mithqal":
                str = "MITHQAL";
                break;
            case "Gold":
                str = "GOLD";
                break;
            case "Bitcoin":
                str = "BTC";
                break;
            case "Gold 18":
                str = "GOLD18";
                break;
            default:
                str = keyRaw.toUpperCase(Locale.ROOT);
                break;
        }
        String tileId = "gold_".concat(key);
        Double change1h = readSellChange(latestData, "gold", key, "1h");
        Double change24h = readSellChange(latestData, "gold", key, "24h");
        Double change7d = readSellChange(latestData, "gold", key, "7d");
        Double change30d = readSellChange(latestData, "gold", key, "30d");
        List series24h = readNestedSeries(latestData, "gold", key, "24h");
        List chart24h = series24h.isEmpty() ? pickSeries(latestData, "gold", key) : series24h;
        List chart1h = readNestedSeries(latestData, "gold", key, "1h");
        List chart7d = readNestedSeries(latestData, "gold", key, "7d");
        List chart30d = readNestedSeries(latestData, "gold", key, "30d");
        // A gold tile never has a buy price, so it is kept only when sellToman is non-null.
        Tile tile = new Tile(tileId, "gold", str, short_name, sellToman, null, change1h, change24h, change7d, change30d, chart24h, chart1h, chart7d, chart30d, 64);
        addIfNew(seen, values, tile);
    }

    /**
     * Appends item unless it has neither sell nor buy price or its id was already taken. Ids are
     * compared exactly, with case, in this method.
     */
    public static final void addIfNew(HashSet<String> seen, ArrayList<Tile> values, Tile item) {
        // The price check runs before seen.add, so a priceless tile does not reserve its id and a
        // later tile with prices and the same id can still be added.
        if ((item.sell == null && item.buy == null) || !seen.add(item.id)) {
            return;
        }
        values.add(item);
    }

    // Prefers the first horizon whose series actually moves.
    public static final List pickSeries(JSONObject chart, String group, String key) {
        // Horizons are tried in the order 24h, 7d, 30d, 1h, and the first qualifying series is
        // returned.
        for (String horizon : (List<String>) CollectionsKt.listOf(new String[]{"24h", "7d", "30d", "1h"})) {
            List series = readNestedSeries(chart, group, key, horizon);
            // A series needs at least two points to show any movement, so single-point and empty
            // series are skipped here.
            if (series.size() < 2) {
                continue;
            }
            Double first = (Double) CollectionsKt.firstOrNull(series);
            if (first != null) {
                Double last = (Double) CollectionsKt.lastOrNull(series);
                // A series qualifies only when its last value exceeds its first by more than 1e-6.
                // A flat series like [10, 10] and a falling one like [10, 9] are both passed over.
                if (last != null && last.doubleValue() - first.doubleValue() > 1.0E-6d) {
                    return series;
                }
            }
        }
        // When no horizon qualifies, the first non-empty series in the same order is returned,
        // even if it is flat or a single point. The result is empty when every horizon is empty.
        List series24h = readNestedSeries(chart, group, key, "24h");
        if (series24h.isEmpty()) {
            series24h = readNestedSeries(chart, group, key, "7d");
        }
        if (series24h.isEmpty()) {
            series24h = readNestedSeries(chart, group, key, "30d");
        }
        return series24h.isEmpty() ? readNestedSeries(chart, group, key, "1h") : series24h;
    }

    /**
     * Reads chartData[symbol][horizon] as a list of values taken from index 1 of each array point.
     * Non-array points and non-finite values are dropped. A null chartData or a missing symbol or
     * horizon gives an empty list.
     */
    public static final List readSeries(JSONObject chartData, String symbol, String horizon) {
        JSONObject byHorizon;
        JSONArray arr;
        if (!(chartData == null || (byHorizon = chartData.optJSONObject(symbol)) == null || (arr = byHorizon.optJSONArray(horizon)) == null)) {
            ArrayList out = new ArrayList<>();
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                JSONArray point = arr.optJSONArray(i);
                if (point != null) {
                    double value = point.optDouble(1, Double.NaN);
                    if (!Double.isNaN(value) && Math.abs(value) <= Double.MAX_VALUE) {
                        out.add(Double.valueOf(value));
                    }
                }
            }
            return out;
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Returns latestData[symbol].changes[horizon].pct. For 24h only, it falls back to parsing the
     * row's day_change_nobitex string. A null latestData or a missing row gives null.
     */
    public static final Double readChangePercent(JSONObject latestData, String symbol, String horizon) {
        JSONObject row;
        JSONObject changeObj;
        if (latestData != null) {
            row = latestData.optJSONObject(symbol);
        } else {
            row = null;
        }
        if (row == null) {
            return null;
        }
        Double double_ = null;
        JSONObject changes = row.optJSONObject("changes");
        if (changes != null && (changeObj = changes.optJSONObject(horizon)) != null) {
            double v = changeObj.optDouble("pct", Double.NaN);
            // Only NaN is filtered out, so a pct of 0.0 is returned as a real zero change and
            // stops the fallback below.
            double_ = Double.isNaN(v) ? null : Double.valueOf(v);
        }
        if (double_ != null) {
            return double_;
        }
        // Every horizon except 24h ends here when pct is missing.
        if (!horizon.equals("24h")) {
            return null;
        }
        String raw = row.optString("day_change_nobitex", "");
        // Percent and plus signs are stripped and the rest is trimmed and parsed. "+2.35%" gives
        // 2.35 and "-1.2%" gives -1.2; an empty or malformed string gives null.
        return StringsKt.toDoubleOrNull(StringsKt.trim(StringsKt.replace(StringsKt.replace(raw, "%", "", false), "+", "", false)).toString());
    }

    /**
     * Returns latestData[symbol].price_num when it is a positive number. A missing row, a missing
     * field, NaN, zero or a negative value gives null.
     */
    public static final Double readPriceNum(String symbol, JSONObject latestData) {
        JSONObject row;
        if (latestData != null) {
            row = latestData.optJSONObject(symbol);
        } else {
            row = null;
        }
        if (row == null) {
            return null;
        }
        double price = row.optDouble("price_num", Double.NaN);
        return (Double.isNaN(price) || price <= 0.0d) ? null : Double.valueOf(price);
    }

    /**
     * Reads a positive long price from a raw JSON value: a number, a string, or an object carrying
     * one of several price fields. Null, JSONObject.NULL, other types and values of zero or below
     * give null.
     */
    public static final Long parseLongPrice(Object value) {
        Long n = null;
        // JSONObject.NULL is checked separately because it is a non-null object that JSON uses for
        // an explicit null.
        if (value != null && !value.equals(JSONObject.NULL)) {
            Long l;
            if (value instanceof Number) {
                l = Long.valueOf(((Number) value).longValue());
            } else if (value instanceof String) {
                // Commas and one further character are stripped before trimming and parsing, so
                // "12,500" gives 12500. A decimal string such as "12.5" does not parse as a long
                // and gives null.
                l = StringsKt.toLongOrNull(StringsKt.trim((CharSequence) StringsKt.replace(StringsKt.replace((String) value, ",", "", false), "\u066c", "", false)).toString());
            } else if (value instanceof JSONObject) {
                JSONObject obj = (JSONObject) value;
                // Object values try sell, then value, then price, then last. The first field
                // holding a positive long is used, so {"sell": 0, "value": 900} gives 900.
                l = parsePositiveLong("sell", obj);
                if (l == null) {
                    l = parsePositiveLong("value", obj);
                    if (l == null) {
                        l = parsePositiveLong("price", obj);
                        if (l == null) {
                            l = parsePositiveLong("last", obj);
                        }
                    }
                }
            } else {
                l = null;
            }
            // The positive check also covers numbers and strings, so -5 and "0" both give null.
            if (l != null && l.longValue() > 0) {
                n = l;
            }
        }
        return n;
    }

    /**
     * Returns the parsed object, or null for blank input, malformed JSON, or JSON whose top level
     * is not an object. Callers treat null as an absent feed.
     */
    public static final JSONObject parseJsonOrNull(String raw) {
        try {
            if (!StringsKt.isBlank(raw)) {
                return new JSONObject(raw);
            }
            return null;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Looks up the entry whose key is the group, a colon and the lowercased code; for example,
     * ("coin", "Emami") reads "coin:emami". A null chart gives null.
     */
    public static final JSONObject getNestedObject(JSONObject chart, String group, String code) {
        if (chart == null) {
            return null;
        }
        String lowerCode = code.toLowerCase(Locale.ROOT);
        return chart.optJSONObject(group + ":" + lowerCode);
    }

    /**
     * Reads the horizon array under the "group:code" entry and keeps index 1 of each array point
     * when it is finite. A missing chart, entry or horizon gives an empty list.
     */
    public static final List readNestedSeries(JSONObject chart, String group, String code, String horizon) {
        JSONObject nested;
        JSONArray arr;
        if (!(chart == null || (nested = getNestedObject(chart, group, code)) == null || (arr = nested.optJSONArray(horizon)) == null)) {
            ArrayList values = new ArrayList<>();
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                JSONArray point = arr.optJSONArray(i);
                if (point != null) {
                    double value = point.optDouble(1, Double.NaN);
                    if (!Double.isNaN(value) && Math.abs(value) <= Double.MAX_VALUE) {
                        values.add(Double.valueOf(value));
                    }
                }
            }
            return values;
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Returns changes[horizon].sell_pct from the "group:code" entry as a Double, or null when any
     * level is missing or the value is not numeric.
     */
    public static final Double readSellChange(JSONObject chart, String group, String code, String horizon) {
        JSONObject nested;
        JSONObject changes;
        JSONObject changeObj;
        Double parsed = null;
        if ((nested = getNestedObject(chart, group, code)) != null
                && (changes = nested.optJSONObject("changes")) != null
                && (changeObj = changes.optJSONObject(horizon)) != null) {
            parsed = Double.valueOf(changeObj.optDouble("sell_pct", Double.NaN));
        }
        if (parsed == null || Double.isNaN(parsed.doubleValue())) {
            return null;
        }
        return parsed;
    }

    /**
     * Returns the object's keys sorted in natural string order, which puts uppercase before
     * lowercase. For example, {"usd", "eur", "aed"} becomes [aed, eur, usd].
     */
    public static List keysOf(JSONObject obj) {
        Iterator<String> it = obj.keys();
        Sequence keys = SequencesKt.asSequence(it);
        Function1<Object, String> mapper = key -> key.toString();
        return CollectionsKt.sorted(SequencesKt.toList(SequencesKt.map(keys, mapper)));
    }

    /**
     * True only when every file is a regular file with a positive modification time and an age
     * below ttlMs. Example: now 100000, mtime 50000 and ttl 60000 give age 50000, which is fresh;
     * an mtime of 40000 gives 60000, which is not. An empty file list or a ttl of zero or below
     * gives false.
     */
    public static boolean isFresh(long nowMs, long ttlMs, File... files) {
        if (files.length == 0) {
            return false;
        }
        for (File file : files) {
            if (!file.isFile()) {
                return false;
            }
            long mtime = file.lastModified();
            if (mtime <= 0 || ttlMs <= 0) {
                return false;
            }
            long age = nowMs - mtime;
            // A modification time in the future would give a negative age. It is clamped to 0, so
            // such a file counts as fresh.
            if (age < 0) {
                age = 0;
            }
            if (age >= ttlMs) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the sidecar properties that fetchWithCache reads next time: url, ETag, Last-Modified,
     * and the body file's length and mtime. It must run after the body file is written, because
     * the recorded length and mtime are what later proves the body still matches the validators.
     */
    public static void writeCacheMeta(File bodyFile, HttpFetchResult result) {
        String etag;
        String lastModified;
        // Without a body file there is nothing to validate, so no metadata is written and any
        // existing metadata is left as it is.
        if (!bodyFile.isFile()) {
            return;
        }
        File metaFile = ViewCompatHelper.metadataFileFor(bodyFile);
        try {
            String str = result.etag;
            // A header that is missing or blank after trimming is treated as absent.
            if (str == null || (etag = StringsKt.trim((CharSequence) str).toString()) == null || etag.length() <= 0) {
                etag = null;
            }
            String str2 = result.lastModified;
            lastModified = null;
            if (str2 != null) {
                String trimmed = StringsKt.trim((CharSequence) str2).toString();
                if (trimmed != null && trimmed.length() > 0) {
                    lastModified = trimmed;
                }
            }
            // When the response had neither validator, the old metadata is deleted, so the next
            // fetch for this file is sent without conditions.
            if (etag == null && lastModified == null) {
                metaFile.delete();
                return;
            }
            Properties props = new Properties();
            props.setProperty("url", result.url);
            if (etag != null) {
                props.setProperty("etag", etag);
            }
            if (lastModified != null) {
                props.setProperty("last_modified", lastModified);
            }
            // These two values tie the metadata to this exact body file. If the body is later
            // rewritten without a matching metadata update, fetchWithCache sees a different length
            // or mtime and skips the conditional headers.
            props.setProperty("body_length", String.valueOf(bodyFile.length()));
            props.setProperty("body_last_modified_ms", String.valueOf(bodyFile.lastModified()));
            ViewCompatHelper.storePropertiesAtomically(metaFile, props);
        } catch (Exception error) {
            // Any failure removes the metadata rather than leaving a half-written or stale sidecar
            // that could produce a wrong 304 reuse.
            metaFile.delete();
        }
    }

    /**
     * Performs a GET for url. When destination holds a non-empty body whose metadata matches, it
     * sends If-None-Match and If-Modified-Since and, on 304, returns the cached body. Otherwise it
     * returns the fresh 2xx body. The returned flag is true only on the 304 path. Non-2xx codes
     * and I/O errors are thrown.
     */
    public static HttpFetchResult fetchWithCache(File destination, String url) {
        try {
            ViewCompatHelper viewCompatHelper = cacheMetaStore;
            CacheMeta previous;
            matched: {
                // Conditional requests need a non-empty body to fall back on, so a missing or
                // empty destination always leads to an unconditional request.
                if (destination != null && destination.isFile() && destination.length() > 0L) {
                    File metaFile = ViewCompatHelper.metadataFileFor(destination);
                    if (metaFile.isFile()) {
                        Properties props = new Properties();
                        metaRead: {
                            try (FileInputStream input = new FileInputStream(metaFile)) {
                                props.load(input);
                            } catch (Exception exception) {
                                // unreadable metadata: send an unconditional request
                                break metaRead;
                            }
                            String it2 = props.getProperty("url");
                            String storedUrl;
                            if (it2 != null) {
                                storedUrl = StringsKt.trim((CharSequence) it2).toString();
                            } else {
                                storedUrl = null;
                            }
                            // A missing stored url becomes the empty string, which matches no
                            // non-empty request url and so disables the conditional headers.
                            String str = storedUrl == null ? "" : storedUrl;
                            String etag2 = props.getProperty("etag");
                            String etag;
                            if (etag2 == null || (etag = StringsKt.trim((CharSequence) etag2).toString()) == null || etag.length() <= 0) {
                                etag = null;
                            }
                            String lastModified2 = props.getProperty("last_modified");
                            String lastModified;
                            if (lastModified2 == null || (lastModified = StringsKt.trim((CharSequence) lastModified2).toString()) == null || lastModified.length() <= 0) {
                                lastModified = null;
                            }
                            String bodyLengthStr = props.getProperty("body_length");
                            if (bodyLengthStr != null) {
                                Long parseLong = StringsKt.toLongOrNull(bodyLengthStr);
                                if (parseLong != null) {
                                    long bodyLength = parseLong.longValue();
                                    String bodyMtimeStr = props.getProperty("body_last_modified_ms");
                                    if (bodyMtimeStr != null) {
                                        Long parseLong2 = StringsKt.toLongOrNull(bodyMtimeStr);
                                        if (parseLong2 != null) {
                                            long bodyMtime = parseLong2.longValue();
                                            previous = new CacheMeta(str, etag, lastModified, bodyLength, bodyMtime);
                                            // Validators are reused only when the stored url
                                            // equals this url, at least one validator exists, and
                                            // the body file's current length and mtime equal the
                                            // recorded ones. Example: the stored body_length is
                                            // 2048 but the file now holds 2050 bytes, so the
                                            // request is sent unconditionally.
                                            if (str.equals(url) && (etag != null || lastModified != null)
                                                    && bodyLength == destination.length()
                                                    && bodyMtime == destination.lastModified()) {
                                                // Leaving the labeled block here keeps previous set.
                                                // Every other path falls through to the reset below,
                                                // so previous is non-null only after a full match.
                                                break matched;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                previous = null;
            }
            // The URL first goes through ApiHosts.resolve, and the connection is then opened by
            // the function held in cacheMetaStore.payload.
            HttpURLConnection conn = (HttpURLConnection) ((Function1) viewCompatHelper.payload).invoke(ApiHosts.resolve(url));
            // Connect and read each time out after 15000 ms, so one stalled host cannot hold up
            // the synchronized loaders indefinitely.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            // Caching in the HTTP layer is turned off, and the no-cache headers ask intermediaries
            // to revalidate. The file cache handled here is then the only reuse of earlier bodies.
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("User-Agent", "QuotesWidget/1.0");
            // Conditional headers are sent only when previous matched above; a blank stored
            // validator is skipped.
            if (previous != null) {
                String etag3 = previous.etag;
                if (etag3 != null) {
                    if (StringsKt.isBlank(etag3)) {
                        etag3 = null;
                    }
                    if (etag3 != null) {
                        conn.setRequestProperty("If-None-Match", etag3);
                    }
                }
            }
            if (previous != null) {
                String lastModified3 = previous.lastModified;
                if (lastModified3 != null) {
                    if (StringsKt.isBlank(lastModified3)) {
                        lastModified3 = null;
                    }
                    if (lastModified3 != null) {
                        conn.setRequestProperty("If-Modified-Since", lastModified3);
                    }
                }
            }
            try {
                int responseCode = conn.getResponseCode();
                String header = conn.getHeaderField("ETag");
                String etagHeader;
                if (header == null || (etagHeader = StringsKt.trim((CharSequence) header).toString()) == null || etagHeader.length() <= 0) {
                    etagHeader = null;
                }
                String header2 = conn.getHeaderField("Last-Modified");
                String lastModifiedHeader;
                if (header2 == null || (lastModifiedHeader = StringsKt.trim((CharSequence) header2).toString()) == null || lastModifiedHeader.length() <= 0) {
                    lastModifiedHeader = null;
                }
                HttpFetchResult result;
                // A 304 is valid only for a conditional request. Without a destination file or
                // matching metadata there is no body to return, so it is treated as an error.
                if (responseCode == 304) {
                    if (destination == null) {
                        throw new IOException("HTTP 304 without a cache file");
                    }
                    if (previous == null) {
                        throw new IOException("HTTP 304 without matching cache metadata");
                    }
                    String cachedBody;
                    try {
                        cachedBody = FilesKt.readText(destination, Charsets.UTF_8);
                    } catch (Exception readError) {
                        throw new IOException("HTTP 304 cache body is unreadable", readError);
                    }
                    // A cached body that is blank after a 304 is rejected, so an empty string is
                    // never passed on as current data.
                    if (StringsKt.isBlank(cachedBody)) {
                        throw new IOException("HTTP 304 cache body is empty");
                    }
                    // The same two character replacements are applied on both paths, so a cached
                    // body and a fresh body come out normalized the same way.
                    String body = StringsKt.replace(StringsKt.replace(cachedBody, "\u064a", "\u06cc", false), "\u0643", "\u06a9", false);
                    // Validators missing from the 304 response are carried over from the stored
                    // metadata, so the next writeCacheMeta call does not drop them.
                    result = new HttpFetchResult(url, body, etagHeader == null ? previous.etag : etagHeader, lastModifiedHeader == null ? previous.lastModified : lastModifiedHeader, true);
                } else {
                    // Any status outside 200 to 299 other than 304 throws. For example, a 500
                    // response throws IOException("HTTP 500") before the body is read.
                    if (200 > responseCode || responseCode >= 300) {
                        throw new IOException("HTTP " + responseCode);
                    }
                    InputStream inputStream = conn.getInputStream();
                    InputStreamReader reader = new InputStreamReader(inputStream, Charsets.UTF_8);
                    String responseText;
                    try (BufferedReader reader2 = new BufferedReader(reader, 8192)) {
                        // The body is decoded as UTF-8 through an 8192-character buffered reader,
                        // which try-with-resources closes before the connection is disconnected.
                        responseText = StringsKt.replace(StringsKt.replace(TextStreamsKt.readText(reader2), "\u064a", "\u06cc", false), "\u0643", "\u06a9", false);
                    }
                    result = new HttpFetchResult(url, responseText, etagHeader, lastModifiedHeader, false);
                }
                conn.disconnect();
                return result;
            } catch (Throwable th5) {
                // The connection is also disconnected when reading or parsing fails, before the
                // error is rethrown to the outer handler.
                conn.disconnect();
                throw th5;
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Returns the latest/charts pair for one source. The cached pair is returned when emitCache is
     * set, or when it is fresh and no refresh was forced. Otherwise the pair is fetched, checked
     * for a matching generation, written, and returned. If fetching fails, the cached pair is
     * returned, or the last error is thrown when there is none.
     */
    public static final JsonPair resolvePair(boolean forceRefresh, long now, String label, String latestUrl, String chartsUrl, File latestFile, File chartsFile, long ttlMs, boolean emitCache) {
        try {
            JsonPair fallbackPair;
            // The cached pair counts as usable only when both files read and their generation_ids
            // match, so a half-updated cache is never used as a fallback.
            if (latestFile.exists() && chartsFile.exists()) {
                try {
                    String fallbackLatest = FilesKt.readText(latestFile, Charsets.UTF_8);
                    String fallbackCharts = FilesKt.readText(chartsFile, Charsets.UTF_8);
                    fallbackPair = sameGeneration(fallbackLatest, fallbackCharts) ? new JsonPair(fallbackLatest, fallbackCharts, true) : null;
                } catch (Exception e) {
                    fallbackPair = null;
                }
            } else {
                fallbackPair = null;
            }
            // With emitCache set, any usable cached pair is returned without a network request,
            // even when forceRefresh is true.
            if (emitCache && fallbackPair != null) {
                return JsonPair.copyUncached(fallbackPair);
            }
            if (!forceRefresh && fallbackPair != null && isFresh(now, ttlMs, latestFile, chartsFile)) {
                return JsonPair.copyUncached(fallbackPair);
            }
            Exception lastNetworkError = null;
            int attempt = 0;
            // There are at most two attempts. Only a generation mismatch on the first attempt
            // leads to a retry; any other error, or a second mismatch, ends the loop.
            while (attempt < 2) {
                try {
                    HttpFetchResult latestResult = fetchWithCache(latestFile, latestUrl);
                    HttpFetchResult chartsResult = fetchWithCache(chartsFile, chartsUrl);
                    String latestText = latestResult.body;
                    String chartsText = chartsResult.body;
                    // The mismatch check comes before any write, so a pair from two different
                    // generations never replaces a consistent cached pair.
                    if (!sameGeneration(latestText, chartsText)) {
                        throw new IOException(label + " latest/charts generation mismatch");
                    }
                    // The charts body is written before the latest body, and both are written
                    // before their metadata, because writeCacheMeta records each body file's final
                    // length and mtime.
                    writeFileAtomicallySync(chartsFile, chartsText);
                    writeFileAtomicallySync(latestFile, latestText);
                    writeCacheMeta(latestFile, latestResult);
                    writeCacheMeta(chartsFile, chartsResult);
                    return new JsonPair(latestText, chartsText, false);
                } catch (Exception networkError) {
                    lastNetworkError = networkError;
                    // A generation mismatch gets one retry.
                    if (attempt == 0) {
                        String message = networkError.getMessage();
                        // The retry is chosen by matching the message text, so the "generation
                        // mismatch" wording thrown above must stay in step with this check.
                        if (message != null && StringsKt.contains(message, "generation mismatch", false)) {
                            attempt++;
                            continue;
                        }
                    }
                }
                break;
            }
            if (fallbackPair == null) {
                // With no cached pair, the last network error is rethrown. When none was recorded,
                // a "<label> pair unavailable" IOException is thrown.
                throw lastNetworkError == null ? new IOException(label.concat(" pair unavailable")) : lastNetworkError;
            }
            // The cached pair is returned as built above, with its cached flag set to true, so
            // callers can tell the data is not fresh.
            return fallbackPair;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * True when both bodies are non-empty JSON objects without an error status and carry the same
     * non-blank generation_id after trimming. For example, "g7 " and "g7" match; two missing ids
     * do not.
     */
    public static final boolean sameGeneration(String latestJson, String chartsJson) {
        JSONObject latest = parseValidJson(latestJson);
        if (latest != null) {
            JSONObject charts = parseValidJson(chartsJson);
            if (charts != null) {
                String latestGeneration = latest.optString("generation_id", "");
                String genL = StringsKt.trim((CharSequence) latestGeneration).toString();
                String chartsGeneration = charts.optString("generation_id", "");
                String genC = StringsKt.trim((CharSequence) chartsGeneration).toString();
                if (genL.length() > 0 && genL.equals(genC)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the parsed object unless parsing fails, the object is empty, or its status starts
     * with "error". The prefix test is case-sensitive, so "error: limit" is rejected and "Error"
     * is accepted.
     */
    public static final JSONObject parseValidJson(String raw) {
        JSONObject obj;
        try {
            obj = new JSONObject(raw);
        } catch (Exception exception) {
            return null;
        }
        if (obj.length() != 0 && !StringsKt.startsWith(obj.optString("status", ""), "error", false)) {
            return obj;
        }
        return null;
    }

    /**
     * Uses the same temp-file, sync and rename sequence as writeFileAtomically, so a reader of
     * file sees either the previous content or the complete new content.
     */
    public static final void writeFileAtomicallySync(File file, String content) {
        try {
            File tmp = new File(file.getParentFile(), "." + file.getName() + "." + System.nanoTime() + ".tmp");
            try (FileOutputStream output = new FileOutputStream(tmp)) {
                byte[] bytes = content.getBytes(Charsets.UTF_8);
                output.write(bytes);
                output.getFD().sync();
                output.close();
                if (!tmp.renameTo(file)) throw new IOException("rename failed: " + file);
            } finally {
                if (tmp.exists() == true) {
                    tmp.delete();
                }
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Returns the trimmed generation_id, or an empty string when the field is missing or the text
     * is not a JSON object.
     */
    public static final String readGenerationId(String raw) {
        try {
            String generationId = new JSONObject(raw).optString("generation_id", "");
            return StringsKt.trim((CharSequence) generationId).toString();
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Resolves the latest and charts bodies separately, using the main cache files, the pulse
     * cache files and the network. Each half is served from its newer cache file while within its
     * TTL; otherwise it is fetched and written to the pulse file. When a fetch fails, the half
     * falls back to its cache and usedFallback is set. An error is thrown only when a half has no
     * cache at all.
     */
    public static final PresentationPair resolveLatestAndCharts(long now, boolean forceRefresh, String label, String latestUrl, String chartsUrl, File latestFile, File chartsFile, File pulseLatestFile, File pulseChartsFile, long latestTtlMs, long chartsTtlMs, boolean preferCached) throws ErrnoException, IOException {
        // readCachedPayload returns null for missing, unreadable or unusable files, so all later
        // choices only see bodies that pass isUsablePayload.
        CachedPayload latest = readCachedPayload(latestFile);
        CachedPayload charts = readCachedPayload(chartsFile);
        CachedPayload pulseLatest = readCachedPayload(pulseLatestFile);
        CachedPayload pulseCharts = readCachedPayload(pulseChartsFile);
        String latestGeneration;
        if (latest != null) {
            latestGeneration = readGenerationId(latest.text);
        } else {
            latestGeneration = null;
        }
        if (latestGeneration == null) {
            latestGeneration = "";
        }
        String chartsGeneration;
        if (charts != null) {
            chartsGeneration = readGenerationId(charts.text);
        } else {
            chartsGeneration = null;
        }
        if (chartsGeneration == null) {
            chartsGeneration = "";
        }
        boolean usedFallback = false;
        // preferCached returns the main pair at once, with no network request, when both bodies
        // exist, share a non-empty generation, and are each at least as new as their pulse copies.
        if (preferCached && latest != null && charts != null && latestGeneration.length() > 0
                && latestGeneration.equals(chartsGeneration)
                && latest.modifiedAt >= (pulseLatest != null ? pulseLatest.modifiedAt : 0L)
                && charts.modifiedAt >= (pulseCharts != null ? pulseCharts.modifiedAt : 0L)) {
            return new PresentationPair(latest.text, charts.text, false);
        }
        // Each half takes whichever of the pulse and main files is newer, and a tie goes to the
        // pulse file. The two halves are chosen independently.
        if (pulseLatest != null && (latest == null || pulseLatest.modifiedAt >= latest.modifiedAt)) {
            latest = pulseLatest;
        }
        if (pulseCharts != null && (charts == null || pulseCharts.modifiedAt >= charts.modifiedAt)) {
            charts = pulseCharts;
        }
        long latestModifiedAt = latest != null ? latest.modifiedAt : 0L;
        String latestText;
        latestResolved: {
            // The latest body is reused without a request when no refresh was forced and its age
            // is below latestTtlMs. Example: a ttl of 120000 and a file written 50000 ms ago gives
            // a reuse; a zero mtime or zero ttl always fetches.
            if (!forceRefresh && latestModifiedAt > 0L && latestTtlMs > 0L) {
                long age = now - latestModifiedAt;
                if ((age < 0L ? 0L : age) < latestTtlMs) {
                    latestText = latest.text;
                    break latestResolved;
                }
            }
            try {
                // The chosen cache file is passed so its metadata can drive a conditional request.
                // The result is always written to the pulse file, whichever file supplied the
                // validators.
                HttpFetchResult result = fetchWithCache(latest != null ? latest.file : null, latestUrl);
                latestText = result.body;
                // An unusable body is turned into an exception so the catch below can fall back to
                // the cached text instead of storing bad data.
                if (!isUsablePayload(latestText)) {
                    throw new IOException(label.concat(" latest unusable"));
                }
                writePulseCache(pulseLatestFile, latestText);
                writeCacheMeta(pulseLatestFile, result);
            } catch (Exception e) {
                // With no cached body to fall back on, the fetch error leaves this method.
                if (latest == null) {
                    throw e;
                }
                latestText = latest.text;
                usedFallback = true;
            }
        }
        long chartsModifiedAt = charts != null ? charts.modifiedAt : 0L;
        String chartsText;
        chartsResolved: {
            // Charts freshness is decided by age and chartsTtlMs only, so a forced refresh still
            // reuses a charts body younger than its TTL.
            if (chartsModifiedAt > 0L && chartsTtlMs > 0L) {
                long age = now - chartsModifiedAt;
                if ((age < 0L ? 0L : age) < chartsTtlMs) {
                    chartsText = charts.text;
                    break chartsResolved;
                }
            }
            try {
                HttpFetchResult result = fetchWithCache(charts != null ? charts.file : null, chartsUrl);
                chartsText = result.body;
                if (!isUsablePayload(chartsText)) {
                    throw new IOException(label.concat(" charts unusable"));
                }
                writePulseCache(pulseChartsFile, chartsText);
                writeCacheMeta(pulseChartsFile, result);
            } catch (Exception e) {
                if (charts == null) {
                    throw e;
                }
                chartsText = charts.text;
                usedFallback = true;
            }
        }
        // There is no generation check across the two halves here, so latest and charts may come
        // from different generations. usedFallback is true if either half fell back.
        return new PresentationPair(latestText, chartsText, usedFallback);
    }

    /**
     * Returns the newer of the two cached payloads by modification time. Missing or unusable files
     * are ignored, and with equal times the primary wins because only a strictly newer candidate
     * replaces it. Returns null when neither file is usable.
     */
    public static final CachedPayload newestCached(File primary, File secondary) {
        Iterator iterator = CollectionsKt.listOfNotNull(new CachedPayload[]{readCachedPayload(primary), readCachedPayload(secondary)}).iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        CachedPayload newest = (CachedPayload) iterator.next();
        long newestAt = newest.modifiedAt;
        while (iterator.hasNext()) {
            CachedPayload candidate = (CachedPayload) iterator.next();
            if (newestAt < candidate.modifiedAt) {
                newest = candidate;
                newestAt = candidate.modifiedAt;
            }
        }
        return newest;
    }

    /**
     * Wraps a usable file body with its modification time and the file itself. A missing file, a
     * read error or an unusable body gives null.
     */
    public static final CachedPayload readCachedPayload(File file) {
        try {
            if (file.isFile()) {
                String text = FilesKt.readText(file, Charsets.UTF_8);
                if (!isUsablePayload(text)) {
                    text = null;
                }
                if (text != null) {
                    return new CachedPayload(text, file.lastModified(), file);
                }
            }
        } catch (Exception exception) {
            // unreadable cache counts as missing
        }
        return null;
    }

    /**
     * Builds a pair without network access. A seed text is kept when usable; otherwise the newer
     * of the pulse and main cache copies is used, and "{}" when neither exists. The fallback flag
     * is always false.
     */
    public static final PresentationPair fallbackPair(String latest, String charts, File pulseLatestFile, File pulseChartsFile, File latestFile, File chartsFile) {
        String latestText = latest;
        if (latestText == null || !isUsablePayload(latestText)) {
            CachedPayload cached = newestCached(pulseLatestFile, latestFile);
            latestText = cached != null ? cached.text : "{}";
        }
        String chartsText = charts;
        if (chartsText == null || !isUsablePayload(chartsText)) {
            CachedPayload cached = newestCached(pulseChartsFile, chartsFile);
            chartsText = cached != null ? cached.text : "{}";
        }
        return new PresentationPair(latestText, chartsText, false);
    }

    /**
     * Example: "fmp_latest" maps to fmp_latest_cache.json in the files directory, the same file
     * loadMarketPairs builds directly, so both paths read and write one cache.
     */
    public static final File cacheFile(Context context, String name) {
        return new File(context.getFilesDir(), name.concat("_cache.json"));
    }

    /**
     * Example: "fmp_latest" maps to pulse_ui_fmp_latest_cache.json, kept apart from the main cache
     * file of the same source.
     */
    public static final File pulseCacheFile(Context context, String name) {
        return new File(context.getFilesDir(), "pulse_ui_" + name + "_cache.json");
    }

    /**
     * False for null, blank or non-object text, an empty object, or a status starting with
     * "error". These are the same rules as parseValidJson, given as a boolean.
     */
    public static final boolean isUsablePayload(String raw) {
        if (raw != null && !StringsKt.isBlank(raw)) {
            try {
                JSONObject obj = new JSONObject(raw);
                if (obj.length() > 0 && !StringsKt.startsWith(obj.optString("status", ""), "error", false)) {
                    return true;
                }
            } catch (Exception exception) {
                // not JSON
            }
        }
        return false;
    }

    /**
     * Unlike the other atomic writers, this one declares its checked exceptions. In
     * resolveLatestAndCharts a failed write lands in the same catch as a failed fetch, which falls
     * back to the cached text.
     */
    public static final void writePulseCache(File file, String content) throws ErrnoException, IOException {
        File tmp = new File(file.getParentFile(), "." + file.getName() + "." + System.nanoTime() + ".tmp");
        try (FileOutputStream output = new FileOutputStream(tmp)) {
            byte[] bytes = content.getBytes(Charsets.UTF_8);
            output.write(bytes);
            output.getFD().sync();
            output.close();
            if (!tmp.renameTo(file)) throw new IOException("rename failed: " + file);
        } finally {
            if (tmp.exists() == true) {
                tmp.delete();
            }
        }
    }

    /**
     * Fetches a latest/charts pair with the same retry and fallback rules as resolvePair, but
     * never skips the network for freshness. The fallback pair is read before any write, so it
     * reflects the files as they were before this call.
     */
    public static final JsonPair fetchPair(String label, String latestUrl, String chartsUrl, File latestFile, File chartsFile) {
        try {
            JsonPair fallback = loadValidPair(latestFile, chartsFile);
            Exception lastNetworkError = null;
            int attempt = 0;
            while (attempt < 2) {
                try {
                    HttpFetchResult latestResult = fetchWithCache(latestFile, latestUrl);
                    HttpFetchResult chartsResult = fetchWithCache(chartsFile, chartsUrl);
                    String latestText = latestResult.body;
                    String chartsText = chartsResult.body;
                    JsonPair pair = new JsonPair(latestText, chartsText, false);
                    // The generation is checked before writing, so a mismatched pair never reaches
                    // the cache files and the fallback read above stays consistent.
                    if (!sameGenerationLenient(latestText, chartsText)) {
                        throw new IOException(label + " latest/charts generation mismatch");
                    }
                    // Charts are written before latest, and both before their metadata, as in
                    // resolvePair.
                    writeFileAtomically(chartsFile, chartsText);
                    writeFileAtomically(latestFile, latestText);
                    writeCacheMeta(latestFile, latestResult);
                    writeCacheMeta(chartsFile, chartsResult);
                    return pair;
                } catch (Exception networkError) {
                    lastNetworkError = networkError;
                    // A generation mismatch gets one retry.
                    if (attempt == 0) {
                        String message = networkError.getMessage();
                        if (message != null && StringsKt.contains(message, "generation mismatch", false)) {
                            attempt++;
                            continue;
                        }
                    }
                }
                break;
            }
            if (fallback == null) {
                throw lastNetworkError == null ? new IOException(label.concat(" pair unavailable")) : lastNetworkError;
            }
            return fallback;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * True when both bodies parse as usable objects with the same non-blank trimmed generation_id.
     * An unusable side counts as an empty id and makes the result false.
     */
    public static final boolean sameGenerationLenient(String latestJson, String chartsJson) {
        JSONObject latest = parseUsableJson(latestJson);
        String chartsGenerationTrimmed = null;
        String latestRaw;
        String latestGeneration;
        if (latest != null && (latestRaw = latest.optString("generation_id", "")) != null) {
            latestGeneration = StringsKt.trim((CharSequence) latestRaw).toString();
        } else {
            latestGeneration = null;
        }
        if (latestGeneration == null) {
            latestGeneration = "";
        }
        JSONObject charts = parseUsableJson(chartsJson);
        if (charts != null) {
            String chartsRaw = charts.optString("generation_id", "");
            if (chartsRaw != null) {
                chartsGenerationTrimmed = StringsKt.trim((CharSequence) chartsRaw).toString();
            }
        }
        String chartsGeneration = chartsGenerationTrimmed != null ? chartsGenerationTrimmed : "";
        return latestGeneration.length() > 0 && latestGeneration.equals(chartsGeneration);
    }

    /**
     * Returns the cached pair, marked as cached, when both files exist and pass
     * sameGenerationLenient. Missing, unreadable or mismatched files give null.
     */
    public static final JsonPair loadValidPair(File latestFile, File chartsFile) {
        try {
            if (latestFile.isFile() && chartsFile.isFile()) {
                String latest = FilesKt.readText(latestFile, Charsets.UTF_8);
                String charts = FilesKt.readText(chartsFile, Charsets.UTF_8);
                if (sameGenerationLenient(latest, charts)) {
                    return new JsonPair(latest, charts, true);
                }
            }
        } catch (Exception exception) {
            // unreadable cache counts as missing
        }
        return null;
    }

    /**
     * Returns the parsed object unless parsing fails, the object is empty, or its status starts
     * with "error"; failures give null instead of throwing.
     */
    public static final JSONObject parseUsableJson(String raw) {
        try {
            JSONObject obj = new JSONObject(raw);
            if (obj.length() != 0 && !StringsKt.startsWith(obj.optString("status", ""), "error", false)) {
                return obj;
            }
        } catch (Exception exception) {
            // not JSON
        }
        return null;
    }

    /**
     * Returns the core snapshot, adding global and bourse tiles from the stored snapshot when the
     * core one lacks them. The merged list is saved only when the stored snapshot has a bundle and
     * holds at least one global and one bourse tile; otherwise the core snapshot is returned
     * unchanged.
     */
    public final synchronized QuoteSnapshot loadSnapshot(Context context, boolean forceRefresh) throws ErrnoException, IOException, NoSuchAlgorithmException, JSONException {
        QuoteSnapshot bundleBackedSnapshot = buildSnapshot(context, forceRefresh);
        // A core snapshot that already has a bundle and both global and bourse tiles is returned
        // without reading the stored snapshot.
        if (bundleBackedSnapshot.bundle != null) {
            boolean hasGlobal = false;
            for (Object tile : bundleBackedSnapshot.tiles) {
                if (Intrinsics.areEqual(((Tile) tile).group, "global")) {
                    hasGlobal = true;
                    break;
                }
            }
            if (hasGlobal) {
                for (Object tile : bundleBackedSnapshot.tiles) {
                    if (Intrinsics.areEqual(((Tile) tile).group, "bourse")) {
                        return bundleBackedSnapshot;
                    }
                }
            }
        }
        QuoteSnapshot bundleBackedSnapshot2 = MarketSnapshotUtils.loadSnapshot(context, null);
        if (bundleBackedSnapshot2 == null || bundleBackedSnapshot2.bundle == null) {
            return bundleBackedSnapshot;
        }
        CacheBundle bundle = bundleBackedSnapshot2.bundle;
        ArrayList extendedTiles = new ArrayList<>();
        for (Object element : bundleBackedSnapshot2.tiles) {
            Tile it = (Tile) element;
            // Only the global and bourse tiles are taken from the stored snapshot; its other tiles
            // are ignored in favour of the fresh core tiles.
            if (Intrinsics.areEqual(it.group, "global") || Intrinsics.areEqual(it.group, "bourse")) {
                extendedTiles.add(element);
            }
        }
        if (extendedTiles.isEmpty()) {
            return bundleBackedSnapshot;
        }
        boolean hasExtendedGlobal = false;
        for (Object tile : extendedTiles) {
            if (Intrinsics.areEqual(((Tile) tile).group, "global")) {
                hasExtendedGlobal = true;
                break;
            }
        }
        if (!hasExtendedGlobal) {
            return bundleBackedSnapshot;
        }
        // The merge needs at least one bourse tile as well; with only global tiles the core
        // snapshot is returned.
        for (Object tile : extendedTiles) {
            if (Intrinsics.areEqual(((Tile) tile).group, "bourse")) {
                // Base tiles are the core tiles outside the global and bourse groups, so stale
                // extended tiles in the core snapshot are replaced, not duplicated.
                ArrayList baseTiles = new ArrayList<>();
                for (Object element : bundleBackedSnapshot.tiles) {
                    Tile it2 = (Tile) element;
                    if (!Intrinsics.areEqual(it2.group, "global") && !Intrinsics.areEqual(it2.group, "bourse")) {
                        baseTiles.add(element);
                    }
                }
                List tiles = CollectionsKt.plus((Collection) baseTiles, extendedTiles);
                HashSet<String> seenIds = new HashSet<>();
                ArrayList result = new ArrayList<>();
                for (Object element : tiles) {
                    String lowerCase = ((Tile) element).id.toLowerCase(Locale.ROOT);
                    // Ids are compared lowercased and the first occurrence wins, so core tiles
                    // keep their place ahead of stored extended tiles with the same id.
                    if (seenIds.add(lowerCase)) {
                        result.add(element);
                    }
                }
                // The merged list is saved with the core snapshot's updatedAt and cached flag,
                // together with the stored snapshot's bundle.
                return MarketSnapshotUtils.saveSnapshot(context, bundleBackedSnapshot.updatedAt, result, bundleBackedSnapshot.fromCache, bundle);
            }
        }
        return bundleBackedSnapshot;
    }

    /**
     * Returns the core snapshot extended with global and bourse tiles built from the market pairs,
     * and saves it. A core snapshot that already has a bundle and both groups is returned as it
     * is. An extended set missing either group throws IOException through sneakyThrow.
     */
    public final synchronized QuoteSnapshot loadExtendedSnapshot(Context context, boolean forceRefresh) {
        try {
            QuoteSnapshot richSnapshot = buildSnapshot(context, forceRefresh);
            if (richSnapshot.bundle != null) {
                boolean hasGlobal = false;
                for (Object tile : richSnapshot.tiles) {
                    if (Intrinsics.areEqual(((Tile) tile).group, "global")) {
                        hasGlobal = true;
                        break;
                    }
                }
                if (hasGlobal) {
                    for (Object tile : richSnapshot.tiles) {
                        if (Intrinsics.areEqual(((Tile) tile).group, "bourse")) {
                            return richSnapshot;
                        }
                    }
                }
            }
            // loadMarketPairs resolves all four source pairs. Only the first and fourth latest
            // bodies feed the tiles here, plus their charts.
            CacheBundle bundle = loadMarketPairs(context, forceRefresh);
            Iterable payloads = CollectionsKt.listOf(new String[]{bundle.fmpLatest, bundle.bourseLatest});
            ArrayList timestamps = new ArrayList<>();
            for (String payload : (Iterable<String>) payloads) {
                // This constructor throws on a malformed latest body, and that error leaves the
                // method. Only extractDataObject below tolerates bad JSON.
                JSONObject timestampSource = new JSONObject(payload);
                // Each payload gives generated_at_utc, or updated_at when that is blank. The first
                // non-blank value, in payload order, becomes the source timestamp.
                String timestamp = timestampSource.optString("generated_at_utc", "");
                if (StringsKt.isBlank(timestamp)) {
                    timestamp = timestampSource.optString("updated_at", "");
                }
                if (StringsKt.isBlank(timestamp)) {
                    timestamp = null;
                }
                if (timestamp != null) {
                    timestamps.add(timestamp);
                }
            }
            String sourceTimestamp = (String) CollectionsKt.firstOrNull((List) timestamps);
            String fmpLatestRaw = bundle.fmpLatest;
            String fmpChartsRaw = bundle.fmpCharts;
            String bourseLatestRaw = bundle.bourseLatest;
            String bourseChartsRaw = bundle.bourseCharts;
            // Values sit under "data" or "values" and charts under "data" or "charts"; a missing
            // section yields an empty object and so no tiles.
            JSONObject fmpLatest = extractDataObject(fmpLatestRaw, "values");
            JSONObject fmpCharts = extractDataObject(fmpChartsRaw, "charts");
            JSONObject bourseLatest = extractDataObject(bourseLatestRaw, "values");
            JSONObject bourseCharts = extractDataObject(bourseChartsRaw, "charts");
            // Global tiles come before bourse tiles, and both come after the base tiles in the
            // merged list below.
            List out2 = CollectionsKt.plus((Collection) buildQuotes("global", fmpLatest, fmpCharts), buildQuotes("bourse", bourseLatest, bourseCharts));
            boolean hasGlobal = false;
            for (Object tile : out2) {
                if (Intrinsics.areEqual(((Tile) tile).group, "global")) {
                    hasGlobal = true;
                    break;
                }
            }
            // Both groups are required; an empty group means the feed gave nothing usable, and the
            // error is thrown rather than saving a partial snapshot.
            if (!hasGlobal) {
                throw new IOException("FMP extended tile set is empty");
            }
            boolean hasBourse = false;
            for (Object tile : out2) {
                if (Intrinsics.areEqual(((Tile) tile).group, "bourse")) {
                    hasBourse = true;
                    break;
                }
            }
            if (!hasBourse) {
                throw new IOException("Bourse extended tile set is empty");
            }
            ArrayList baseTiles = new ArrayList<>();
            for (Object element : richSnapshot.tiles) {
                Tile it2 = (Tile) element;
                if (!Intrinsics.areEqual(it2.group, "global") && !Intrinsics.areEqual(it2.group, "bourse")) {
                    baseTiles.add(element);
                }
            }
            List tiles = CollectionsKt.plus((Collection) baseTiles, out2);
            HashSet<String> seenIds = new HashSet<>();
            ArrayList list2 = new ArrayList<>();
            // Ids are deduplicated case-insensitively and the first occurrence is kept, so base
            // tiles win over extended tiles with the same id.
            for (Object element : tiles) {
                String lowerCase = ((Tile) element).id.toLowerCase(Locale.ROOT);
                if (seenIds.add(lowerCase)) {
                    list2.add(element);
                }
            }
            // updatedAt is the first of the snapshot's own value and the source timestamp that is
            // non-blank and not "--". For example, a snapshot value of "--" gives way to the
            // source timestamp; when both fail, the snapshot's value is kept.
            List candidates = CollectionsKt.listOfNotNull(new String[]{richSnapshot.updatedAt, sourceTimestamp});
            ArrayList validTimestamps = new ArrayList<>();
            for (Object element : candidates) {
                String item = (String) element;
                if (!StringsKt.isBlank(item) && !item.equals("--")) {
                    validTimestamps.add(element);
                }
            }
            String str2 = (String) CollectionsKt.firstOrNull((List) validTimestamps);
            String updatedAt = str2 == null ? richSnapshot.updatedAt : str2;
            // The result counts as cached when either the core snapshot or any market pair came
            // from cache.
            return MarketSnapshotUtils.saveSnapshot(context, updatedAt, list2, richSnapshot.fromCache || bundle.fromCache, bundle);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Builds a CacheBundle for one tab. Sources selected for the tab are resolved through
     * resolveLatestAndCharts; the rest come from the seed bundle or the newest cached copy without
     * network access. The fallback flag is true if any resolved pair fell back to cache.
     */
    public final synchronized CacheBundle loadPeriodSnapshot(Context context, PulseRegion tab, CacheBundle seed, boolean preferStale, boolean forceRefresh) throws ErrnoException, IOException {
        PresentationPair presentationPair;
        PresentationPair presentationPair2;
        PresentationPair presentationPair3;
        PresentationPair presentationPair4;
        Set selected;
        Context appContext = context.getApplicationContext();
        long now = System.currentTimeMillis();
        // Ordinal 0 selects FMP, CRYPTO and MACRO, and ordinal 1 selects BOURSE and CRYPTO. Any
        // other ordinal throws NoWhenBranchMatchedException.
        int ordinal = tab.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            selected = ArraysKt.toSet(new MarketSource[]{MarketSource.BOURSE, MarketSource.CRYPTO});
        } else {
            selected = ArraysKt.toSet(new MarketSource[]{MarketSource.FMP, MarketSource.CRYPTO, MarketSource.MACRO});
        }
        if (selected.contains(MarketSource.FMP)) {
            // TTLs are in milliseconds: FMP reuses latest for 2 minutes and charts for 10; crypto
            // uses 1 and 10 minutes and honours preferStale; the macro source uses 30 and 60;
            // bourse uses 1 and 10.
            presentationPair = resolveLatestAndCharts(now, forceRefresh, "FMP", "https://api.quotes.example/fmp_latest.json", "https://api.quotes.example/fmp_charts.json", cacheFile(appContext, "fmp_latest"), cacheFile(appContext, "fmp_charts"), pulseCacheFile(appContext, "fmp_latest"), pulseCacheFile(appContext, "fmp_charts"), 120000L, 600000L, false);
        } else {
            // An unselected source uses the seed's text when it is usable, otherwise the newer of
            // its pulse and main cache files, and "{}" when neither exists.
            String str = seed != null ? seed.fmpLatest : null;
            String str2 = seed != null ? seed.fmpCharts : null;
            presentationPair = fallbackPair(str, str2, pulseCacheFile(appContext, "fmp_latest"), pulseCacheFile(appContext, "fmp_charts"), cacheFile(appContext, "fmp_latest"), cacheFile(appContext, "fmp_charts"));
        }
        if (selected.contains(MarketSource.CRYPTO)) {
            presentationPair2 = resolveLatestAndCharts(now, forceRefresh, "Crypto", "https://api.quotes.example/crypto_latest.json", "https://api.quotes.example/crypto_charts.json", cacheFile(appContext, "crypto_latest"), cacheFile(appContext, "crypto_charts"), pulseCacheFile(appContext, "crypto_latest"), pulseCacheFile(appContext, "crypto_charts"), 60000L, 600000L, preferStale);
        } else {
            String str3 = seed != null ? seed.cryptoLatest : null;
            String str4 = seed != null ? seed.cryptoCharts : null;
            presentationPair2 = fallbackPair(str3, str4, pulseCacheFile(appContext, "crypto_latest"), pulseCacheFile(appContext, "crypto_charts"), cacheFile(appContext, "crypto_latest"), cacheFile(appContext, "crypto_charts"));
        }
        if (selected.contains(MarketSource.MACRO)) {
            presentationPair3 = resolveLatestAndCharts(now, forceRefresh, "FRED", "https://api.quotes.example/fred_macro_latest.json", "https://api.quotes.example/fred_macro_charts.json", cacheFile(appContext, "fred_macro_latest"), cacheFile(appContext, "fred_macro_charts"), pulseCacheFile(appContext, "fred_macro_latest"), pulseCacheFile(appContext, "fred_macro_charts"), 1800000L, 3600000L, false);
        } else {
            String str5 = seed != null ? seed.fredMacroLatest : null;
            String str6 = seed != null ? seed.fredMacroCharts : null;
            presentationPair3 = fallbackPair(str5, str6, pulseCacheFile(appContext, "fred_macro_latest"), pulseCacheFile(appContext, "fred_macro_charts"), cacheFile(appContext, "fred_macro_latest"), cacheFile(appContext, "fred_macro_charts"));
        }
        if (selected.contains(MarketSource.BOURSE)) {
            presentationPair4 = resolveLatestAndCharts(now, forceRefresh, "Bourse", "https://api.quotes.example/bourse_latest.json", "https://api.quotes.example/bourse_charts.json", cacheFile(appContext, "bourse_latest"), cacheFile(appContext, "bourse_charts"), pulseCacheFile(appContext, "bourse_latest"), pulseCacheFile(appContext, "bourse_charts"), 60000L, 600000L, false);
        } else {
            String str7 = seed != null ? seed.bourseLatest : null;
            String str8 = seed != null ? seed.bourseCharts : null;
            presentationPair4 = fallbackPair(str7, str8, pulseCacheFile(appContext, "bourse_latest"), pulseCacheFile(appContext, "bourse_charts"), cacheFile(appContext, "bourse_latest"), cacheFile(appContext, "bourse_charts"));
        }
        String str9 = presentationPair.latest;
        String str10 = presentationPair.charts;
        String str11 = presentationPair2.latest;
        String str12 = presentationPair2.charts;
        String str13 = presentationPair3.latest;
        String str14 = presentationPair3.charts;
        String str15 = presentationPair4.latest;
        String str16 = presentationPair4.charts;
        List pairs = CollectionsKt.listOf(new PresentationPair[]{presentationPair, presentationPair2, presentationPair3, presentationPair4});
        // fallbackPair always reports false, so the flag can only become true through a selected
        // source whose fetch fell back to cache.
        boolean z = false;
        for (Object element : pairs) {
            if (((PresentationPair) element).usedFallback) {
                z = true;
                break;
            }
        }
        return new CacheBundle(str9, str10, str11, str12, str13, str14, str15, str16, z);
    }

    /**
     * Builds the core snapshot from the widget pair and the crypto pair. It reuses all four cache
     * files when they are valid and younger than 60 seconds; otherwise it fetches both pairs. When
     * building fails, the stored snapshot is returned instead.
     */
    public final synchronized QuoteSnapshot buildSnapshot(Context context, boolean forceRefresh) throws ErrnoException, IOException, NoSuchAlgorithmException, JSONException {
        File widgetLatestCache = new File(context.getFilesDir(), "widget_latest_cache.json");
        File widgetChartsCache = new File(context.getFilesDir(), "widget_charts_cache.json");
        File cryptoLatestCache = new File(context.getFilesDir(), "crypto_latest_cache.json");
        File cryptoChartsCache = new File(context.getFilesDir(), "crypto_charts_cache.json");
        long now = System.currentTimeMillis();
        JsonPair widgetFallback = loadValidPair(widgetLatestCache, widgetChartsCache);
        JsonPair cryptoFallback = loadValidPair(cryptoLatestCache, cryptoChartsCache);
        // The fresh path needs no forced refresh, both cached pairs valid by generation, and all
        // four files younger than 60000 ms; one stale file sends both pairs to the network.
        boolean freshCache = !forceRefresh && widgetFallback != null && cryptoFallback != null && isFresh(now, 60000L, widgetLatestCache, widgetChartsCache, cryptoLatestCache, cryptoChartsCache);
        QuoteSnapshot snapshot;
        try {
            // fetchPair itself falls back to the cached pair on network failure, so a pair marked
            // as cached can reach the build even on the fetch path.
            JsonPair widgetPair = freshCache ? JsonPair.copyUncached(widgetFallback) : fetchPair("core", "https://api.quotes.example/widget_latest.json", "https://api.quotes.example/widget_charts.json", widgetLatestCache, widgetChartsCache);
            JsonPair cryptoPair = freshCache ? JsonPair.copyUncached(cryptoFallback) : fetchPair("crypto", "https://api.quotes.example/crypto_latest.json", "https://api.quotes.example/crypto_charts.json", cryptoLatestCache, cryptoChartsCache);
            ValuePair pair = buildWidgetData(widgetPair.latest, widgetPair.charts, cryptoPair.latest, cryptoPair.charts);
            // The snapshot is saved without a bundle, and is marked cached when either pair came
            // from cache.
            snapshot = MarketSnapshotUtils.saveSnapshot(context, (String) pair.first, (List) pair.second, widgetPair.fromCache || cryptoPair.fromCache, null);
        } catch (Exception error) {
            // Any failure, including a fetch error with no cached pair or a parse error, is
            // answered with the stored snapshot. The original error is rethrown only when no
            // snapshot is stored.
            snapshot = MarketSnapshotUtils.loadSnapshot(context, null);
            if (snapshot == null) {
                throw error;
            }
        }
        return snapshot;
    }

    /**
     * Returns FX rates, reusing the cache file for up to 300000 ms (5 minutes) unless a refresh is
     * forced. Otherwise it fetches, parses and then writes the body and its metadata. On any
     * failure it parses the cached body with usedFallback set, or rethrows when no cache file
     * exists.
     */
    public final synchronized FxRates loadFxRates(Context context, boolean forceRefresh) throws FileNotFoundException {
        File cacheFile = new File(context.getFilesDir(), "fx_latest_cache.json");
        // parseFxRates can still return null here when the cached body has a non-ok status or no
        // usable rates.
        if (!forceRefresh && isFresh(System.currentTimeMillis(), 300000L, cacheFile)) {
            return parseFxRates(FilesKt.readText(cacheFile, Charsets.UTF_8), false);
        }
        FxRates rates;
        try {
            HttpFetchResult fetched = fetchWithCache(cacheFile, "https://api.quotes.example/fx_latest.json");
            String raw = fetched.body;
            // Parsing runs before the write, so a body that fails to parse as JSON throws before
            // it can replace the cached file. A body that parses but yields null is still written.
            rates = parseFxRates(raw, false);
            FilesKt.writeText(cacheFile, raw, Charsets.UTF_8);
            writeCacheMeta(cacheFile, fetched);
        } catch (Exception e) {
            // Fetch and parse errors land here alike; with a cache file present, its body is
            // parsed and marked as fallback, even if it is the same body that just failed.
            if (!cacheFile.exists()) {
                throw e;
            }
            rates = parseFxRates(FilesKt.readText(cacheFile, Charsets.UTF_8), true);
        }
        return rates;
    }

    /**
     * Resolves the four source pairs through resolvePair and packs their texts into a CacheBundle.
     * The bundle is marked cached when any pair came from cache.
     */
    public final synchronized CacheBundle loadMarketPairs(Context context, boolean forceRefresh) {
        JsonPair fmp;
        JsonPair crypto;
        JsonPair macro;
        JsonPair bourse;
        File fmpLatestCache = new File(context.getFilesDir(), "fmp_latest_cache.json");
        File fmpChartsCache = new File(context.getFilesDir(), "fmp_charts_cache.json");
        File cryptoLatestCache = new File(context.getFilesDir(), "crypto_latest_cache.json");
        File cryptoChartsCache = new File(context.getFilesDir(), "crypto_charts_cache.json");
        File macroLatestCache = new File(context.getFilesDir(), "fred_macro_latest_cache.json");
        File macroChartsCache = new File(context.getFilesDir(), "fred_macro_charts_cache.json");
        File bourseLatestCache = new File(context.getFilesDir(), "bourse_latest_cache.json");
        File bourseChartsCache = new File(context.getFilesDir(), "bourse_charts_cache.json");
        long now = System.currentTimeMillis();
        fmp = resolvePair(forceRefresh, now, "FMP", "https://api.quotes.example/fmp_latest.json", "https://api.quotes.example/fmp_charts.json", fmpLatestCache, fmpChartsCache, 120000L, false);
        // emitCache is true only for crypto, so a valid cached crypto pair is returned without a
        // request even when forceRefresh is set.
        crypto = resolvePair(forceRefresh, now, "Crypto", "https://api.quotes.example/crypto_latest.json", "https://api.quotes.example/crypto_charts.json", cryptoLatestCache, cryptoChartsCache, 60000L, true);
        macro = resolvePair(forceRefresh, now, "FRED", "https://api.quotes.example/fred_macro_latest.json", "https://api.quotes.example/fred_macro_charts.json", macroLatestCache, macroChartsCache, 1800000L, false);
        // Each pair is resolved in turn; an exception from any of them leaves this method, and the
        // bundle is not built.
        bourse = resolvePair(forceRefresh, now, "Bourse", "https://api.quotes.example/bourse_latest.json", "https://api.quotes.example/bourse_charts.json", bourseLatestCache, bourseChartsCache, 60000L, false);
        String fmpLatest2 = fmp.latest;
        String fmpCharts2 = fmp.charts;
        String cryptoLatest2 = crypto.latest;
        String cryptoCharts2 = crypto.charts;
        String macroLatest2 = macro.latest;
        String macroCharts2 = macro.charts;
        String bourseLatest2 = bourse.latest;
        String bourseCharts2 = bourse.charts;
        JsonPair[] pairResultArr2 = {fmp, crypto, macro, bourse};
        boolean used = false;
        List usedFallbacks = CollectionsKt.listOf(pairResultArr2);
        if (!usedFallbacks.isEmpty()) {
            for (Object element : usedFallbacks) {
                if (((JsonPair) element).fromCache) {
                    used = true;
                    break;
                }
            }
        }
        CacheBundle bundle = new CacheBundle(fmpLatest2, fmpCharts2, cryptoLatest2, cryptoCharts2, macroLatest2, macroCharts2, bourseLatest2, bourseCharts2, used);
        return bundle;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception object propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e), so the
        // compiler treats the branch as ending there.
        throw (T) thrown;
    }
}
