/*
 * A single Function1 whose invoke picks one of thirty behaviours from an int mode fixed at
 * construction. The modes cover string conversion, opening URL connections, dispatcher casts,
 * map-entry formatting, capitalisation, tile predicates, record cleanup, a query for work spec ids
 * and stepping a cursor. Every exception, checked ones included, leaves invoke unchanged through
 * sneakyThrow. The RoomDatabase constructor fixes mode 24, which always throws.
 */
package unnamed;

import com.example.widgetbonbast.MainActivity;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineDispatcher;

/** One function class whose behaviour is picked by {@code mode}. */
public final class MultiModeFunction implements Function1 {
    public final int mode;
    @Override
    public final Object invoke(Object input) { try { switch (this.mode) {
                // A null input throws here rather than returning null.
                case 0: { return ((String) input).toString(); }
                case 1: { String url;
                            url = (String) input;
                            url.getClass();
                            // openConnection does not connect yet. A malformed URL or an I/O
                            // failure propagates unwrapped, and a non-HTTP scheme such as file:
                            // fails the cast below.
                            URLConnection connection = new URL(url).openConnection();
                            return (HttpURLConnection) connection; }
                // Any input that is not a dispatcher, null included, yields null rather than an
                // exception.
                case 2: {  return input instanceof CoroutineDispatcher ? (CoroutineDispatcher) input : null; }
                // Formats an entry as key : value, expanding object arrays, so key a with value
                // {x, y} gives "a : [x, y]". Primitive arrays are not Object[] and print in their
                // default form, and a null value prints as null.
                case 3: {         Map.Entry entry;
                            entry = (Map.Entry) input;
                            entry.getClass();
                            String key = (String) entry.getKey();
                            Object value = entry.getValue();
                            if (value instanceof Object[]) {
        value = Arrays.toString((Object[]) value);
    }
                            return key + " : " + value; }
                case 4: {  return input; }
                // Upper-cases only a lowercase first character and leaves the tail untouched, so
                // "usd rate" becomes "Usd rate". An empty string is returned as is.
                case 5: { String text = (String) input;
                            text.getClass();
                            if (text.length() > 0) {
                                StringBuilder builder = new StringBuilder();
                                char first = text.charAt(0);
                                String head;
                                if (Character.isLowerCase(first)) {
                                    String firstText = String.valueOf(first);
                                    firstText.getClass();
                                    head = firstText.toUpperCase(Locale.ROOT);
                                    // When upper-casing gives more than one character, only the
                                    // first stays upper case, so ß becomes SS and then Ss.
                                    if (head.length() > 1) {
                                        // U+0149 upper-cases to two characters, which are kept as they are
                                        if (first != 329) {
                                            char headFirst = head.charAt(0);
                                            String rest = head.substring(1).toLowerCase(Locale.ROOT);
                                            head = headFirst + rest;
                                        }
                                    } else {
                                        // Title case differs from upper case for digraphs: ǆ
                                        // becomes ǅ rather than Ǆ.
                                        head = String.valueOf(Character.toTitleCase(first));
                                    }
                                } else {
                                    head = String.valueOf(first);
                                }
                                String tail = text.substring(1);
                                input = builder.append(head).append(tail).toString();
                            }
                            return input; }
                // Modes 6 to 17 each return true only for one group and code pair, compared
                // case-sensitively. Null fields compare as unequal instead of throwing.
                case 6: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"currency") && Intrinsics.areEqual(tile.code,"USD"); }
                case 7: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"currency") && Intrinsics.areEqual(tile.code,"CAD"); }
                case 8: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"currency") && Intrinsics.areEqual(tile.code,"CNY"); }
                case 9: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"currency") && Intrinsics.areEqual(tile.code,"EUR"); }
                case 10: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"currency") && Intrinsics.areEqual(tile.code,"USDT"); }
                case 11: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"crypto") && Intrinsics.areEqual(tile.code,"BTC"); }
                case 12: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"crypto") && Intrinsics.areEqual(tile.code,"GOLD"); }
                case 13: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            // Matches on the code, or on the title compared ignoring case, so a
                            // title of "GOLD 18" also passes.
                            return Intrinsics.areEqual(tile.group,"gold") && (Intrinsics.areEqual(tile.code,"GOLD18") || StringsKt.equals(tile.title,"Gold 18",true)); }
                case 14: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"coin") && StringsKt.equals(tile.title,"emami",true); }
                case 15: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"currency") && Intrinsics.areEqual(tile.code,"AED"); }
                case 16: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"currency") && Intrinsics.areEqual(tile.code,"TRY"); }
                case 17: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"currency") && Intrinsics.areEqual(tile.code,"GBP"); }
                // True when the tile has a positive price: sell if present, else buy, else 0, with
                // a positive market price as fallback. For example, with sell 0 and buy 500 the
                // amount stays 0 because sell is non-null, and a null market price then gives
                // false.
                case 18: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.INITIAL_FLAG;
                            tile.getClass();
                            Long sell = tile.sell;
                            Long amount = sell;
                            if (sell == null) {
                                amount = tile.buy;
                                if (amount == null) {
                                    amount = Long.valueOf(0L);
                                }
                            }
                            boolean hasValue;
                            if (amount <= 0L) {
                                Double marketPrice = tile.marketPrice;
                                double price;
                                if (marketPrice != null) {
                                    price = marketPrice;
                                } else {
                                    price = 0.0;
                                }
                                if (price > 0.0) {
                                    hasValue = true;
                                } else {
                                    hasValue = false;
                                }
                            } else {
                                hasValue = true;
                            }
                            return hasValue; }
                case 19: { Tile tile;
                            tile = (Tile) input;
                            tile.getClass();
                            return Intrinsics.areEqual(tile.group,"bourse"); }
                // Uses the code unless it is empty or whitespace, in which case the title is used
                // as the symbol looked up.
                case 20: { Tile tile;
                            tile = (Tile) input;
                            tile.getClass();
                            MarketCatalog catalog = MarketCatalog.INSTANCE;
                            String symbol;
                            if (StringsKt.isBlank(tile.code)) {
                                symbol = tile.title;
                            } else {
                                symbol = tile.code;
                            }
                            return MarketCatalog.bourseSymbol(symbol); }
                case 21: { ValueHolder holder;
                            holder = (ValueHolder) input;
                            holder.getClass();
                            return holder.value; }
                case 22: { Tile tile;
                            tile = (Tile) input;
                            int flag = MainActivity.CLASS_INIT;
                            tile.getClass();
                            String code = tile.code;
                            // Locale.ROOT keeps the result the same on every device locale, so
                            // "USD" always gives "usd". A null code throws.
                            Locale locale = Locale.ROOT;
                            String lowerCode = code.toLowerCase(locale);
                            return lowerCode; }
                // A null input gives "• null" through string concatenation.
                case 23: { return "• " + ((String) input); }
                // The input is checked only for null, and every call ends in an exception.
                case 24: { input.getClass();
                            throw new IllegalStateException("No SupportSQLiteOpenHelper in this RoomDatabase"); }
                case 25: { ConversionRecord record;
                            record = (ConversionRecord) input;
                            record.getClass();
                            return Boolean.valueOf(!StringsKt.isBlank(record.symbol)); }
                case 26: { ConversionRecord record;
                            record = (ConversionRecord) input;
                            record.getClass();
                            String title = StringsKt.trim(record.symbol).toString();
                            String subtitle = StringsKt.trim(record.price).toString();
                            String note = StringsKt.trim(record.title).toString();
                            Double amount = record.change;
                            // The trimmed symbol, trimmed price, unchanged change value and
                            // trimmed title go to the constructor in that order.
                            return new ConversionRecord(title, subtitle, amount, note); }
                case 27: { return input == null; }
                case 28: { SupportSQLiteDatabase connection = (SupportSQLiteDatabase) input;
                            connection.getClass();
                            // Collects column 0 of each row, and an empty table gives an empty
                            // list. The cursor closes in finally even when reading fails.
                            Cursor statement = connection.query("SELECT DISTINCT work_spec_id FROM SystemIdInfo");
                            List ids;
                            try {
                                ids = new ArrayList();
                                while (statement.moveToNext()) {
                                    ids.add(statement.getString(0));
                                }
                            } finally {
                                statement.close();
                            }
                            return ids; }
                // Also covers mode 29 and any other value, including negative ones, by advancing
                // the cursor and reporting whether a row exists.
                default: { Cursor statement = (Cursor) input;
                            statement.getClass();
                            return statement.moveToNext(); }
            }
 } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword here only meets Java's flow rules.
            throw sneakyThrow(thrown);
        }
 }
    public MultiModeFunction(int mode) {
        this.mode = mode;
    }

    /** Mode 4 returns its input; MainActivity keeps one as its mode callback. */
    public MultiModeFunction(int mode, MainActivity activity) {
        // The activity argument is not kept; only mode decides behaviour.
        this.mode = mode;
    }

    public MultiModeFunction(RoomDatabase db) {
        // The database is not kept, and invoke with this mode always throws.
        this.mode = 24;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast never fails and the original exception object is
        // thrown as is.
        throw (T) thrown;
    }
}
