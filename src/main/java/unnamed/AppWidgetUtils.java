/*
 * Keeps per-widget render state in a private SharedPreferences file, builds SHA-256 fingerprints
 * of mixed values, adjusts a typeface for the system font-weight setting, and moves the
 * WorkManager database into the no-backup directory. saveRenderState, loadRenderState,
 * clearRenderState and isRenderStateStale share one preferences file and the key pattern
 * "<kind>_<appWidgetId>". Each saved entry is stamped with version 65, and the staleness check
 * compares against that same number. digest turns each argument into a type-tagged string through
 * describe, which recurses into arrays, iterables and maps.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.core.math.MathUtils;
import androidx.work.Logger;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class AppWidgetUtils {
    /**
     * Empty hooks; subclasses may override release and reset.
     */
    public void release() {}

    public void reset() {}
    /**
     * Removes all four keys that saveRenderState writes for this widget id, so loadRenderState
     * returns null for it afterwards. commit writes synchronously.
     */
    public static void clearRenderState(Context context, int appWidgetId) {
        context.getApplicationContext().getSharedPreferences("rateo_widget_render_state_v1", Context.MODE_PRIVATE).edit().remove("render_" + appWidgetId).remove("chart_" + appWidgetId).remove("layout_" + appWidgetId).remove("version_" + appWidgetId).commit();
    }

    /**
     * Stores both texts, the layout resource id and the version stamp 65 under the widget's keys.
     * isRenderStateStale tests for the same literal 65, so the two must change together. The
     * boolean result of commit is ignored.
     */
    public static void saveRenderState(Context context, int appWidgetId, int layoutResId, String rateText, String chartText) {
        context.getApplicationContext().getSharedPreferences("rateo_widget_render_state_v1", Context.MODE_PRIVATE).edit().putString("render_" + appWidgetId, rateText).putString("chart_" + appWidgetId, chartText).putInt("layout_" + appWidgetId, layoutResId).putInt("version_" + appWidgetId, 65).commit();
    }

    /**
     * Hashes each part's describe() string with a length prefix and a zero terminator. The 32 hash
     * bytes are then joined with no separator, each byte mapped by Transformer(2). IOException can
     * only come from describe.
     */
    public static String digest(Object... parts) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        // Each part is written as "<length>:<description>\0"
        for (Object part : parts) {
            String description = describe(part);
            byte[] bytes = description.getBytes(StandardCharsets.UTF_8);
            // The prefix is the UTF-8 byte count in decimal ASCII. For the string "ab", describe
            // gives "string:2:ab", which is 11 bytes, so "11" is fed first. The prefix keeps
            // ("a","b") and ("ab") from hashing the same.
            byte[] lengthBytes = String.valueOf(bytes.length).getBytes(StandardCharsets.US_ASCII);
            digest.update(lengthBytes);
            digest.update((byte) 58);
            digest.update(bytes);
            digest.update((byte) 0);
        }

        byte[] hash = digest.digest();
        // A limit of -1 means no truncation, so the "..." marker never appears.
        return ArraysKt.joinToString(hash, "", "", "", -1, "...", new Transformer(2));
    }

    /**
     * Only acts on API 31+, where Configuration carries fontWeightAdjustment; Integer.MAX_VALUE
     * there means undefined. It returns null when there is nothing to change, so callers keep
     * their own typeface. Example: weight 400 with adjustment 300 gives 700, and adjustment 800
     * gives 1200, which is clamped to 1000.
     */
    public static Typeface adjustTypefaceWeight(Configuration configuration, Typeface typeface) {
        if (Build.VERSION.SDK_INT >= 31) {
            int fontWeightAdjustment = configuration.fontWeightAdjustment;
            if (fontWeightAdjustment != Integer.MAX_VALUE && fontWeightAdjustment != 0 && typeface != null) {
                int targetWeight = MathUtils.clamp(fontWeightAdjustment + typeface.getWeight(), 1, 1000);
                return Typeface.create(typeface, targetWeight, typeface.isItalic());
            }
        }

        return null;
    }

    /**
     * Moves androidx.work.workdb and its -journal, -shm and -wal companions from the database
     * directory into getNoBackupFilesDir(). Nothing is moved unless the main database file exists.
     */
    public static final void migrateDatabase(Context context) {
        File databaseFile = context.getDatabasePath("androidx.work.workdb");
        if (!databaseFile.exists()) {
            return;
        }

        Logger.get().debug(Logger.tagWithPrefix("WrkDbPathHelper"), "Migrating WorkDatabase to the no-backup directory");
        File databaseFile2 = context.getDatabasePath("androidx.work.workdb");
        File noBackupFile = new File(context.getNoBackupFilesDir(), "androidx.work.workdb");
        String[] suffixes = new String[]{"-journal", "-shm", "-wal"};
        // Sizes the map for the three suffixes, with a floor of 16.
        int capacity = MapsKt.mapCapacity(suffixes.length);
        Map<File, File> sidecarMap = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);

        for (String suffix : suffixes) {
            File fromFile = new File(databaseFile2.getPath() + suffix);
            File toFile = new File(noBackupFile.getPath() + suffix);
            sidecarMap.put(fromFile, toFile);
        }

        Map<File, File> migrationPaths;
        if (sidecarMap.isEmpty()) {
            migrationPaths = Collections.singletonMap(databaseFile2, noBackupFile);
        } else {
            // LinkedHashMap keeps insertion order, so the three companion files are renamed before
            // the main database file.
            Map<File, File> combined = new LinkedHashMap<>(sidecarMap);
            combined.put(databaseFile2, noBackupFile);
            migrationPaths = combined;
        }

        for (Map.Entry<File, File> entry : migrationPaths.entrySet()) {
            File source = entry.getKey();
            File destination = entry.getValue();

            // Absent files, such as a missing -wal, are skipped without logging.
            if (!source.exists()) {
                continue;
            }

            if (destination.exists()) {
                Logger.get().warning(Logger.tagWithPrefix("WrkDbPathHelper"), "Over-writing contents of " + destination);
            }

            // A failed rename is only logged. The source stays in place and no exception is
            // raised, so a later call will try again.
            boolean moved = source.renameTo(destination);
            String logMessage = moved ? "Migrated " + source + "to " + destination : "Renaming " + source + " to " + destination + " failed";
            Logger.get().debug(Logger.tagWithPrefix("WrkDbPathHelper"), logMessage);
        }
    }

    /**
     * Returns null unless both the layout and version keys exist. Either text may still be null if
     * it was saved as null.
     */
    public static RenderState loadRenderState(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("rateo_widget_render_state_v1", Context.MODE_PRIVATE);
        String layoutKey = "layout_" + appWidgetId;
        String versionKey = "version_" + appWidgetId;

        if (!sharedPreferences.contains(layoutKey) || !sharedPreferences.contains(versionKey)) {
            return null;
        }

        String rateText = sharedPreferences.getString("render_" + appWidgetId, null);
        String chartText = sharedPreferences.getString("chart_" + appWidgetId, null);
        // The 0 defaults never apply, because both keys were checked above.
        int layoutResId = sharedPreferences.getInt(layoutKey, 0);
        int version = sharedPreferences.getInt(versionKey, 0);
        return new RenderState(layoutResId, version, rateText, chartText);
    }

    public static boolean isRenderStateStale(Context context, int appWidgetId, int layoutResId) {
        RenderState state = loadRenderState(context, appWidgetId);
        // Stale when nothing is saved, when the layout differs (saved with A, asked about B gives
        // true), or when the stamp is not 65.
        return state == null || state.layout != layoutResId || state.version != 65;
    }

    /**
     * Builds a type-tagged, deterministic string for one value. String is tested before
     * CharSequence, so strings get the "string:" tag. Lengths are UTF-16 char counts.
     */
    public static String describe(Object part) throws IOException {
        if (part == null) {
            return "null";
        }

        if (part instanceof String) {
            return "string:" + ((String) part).length() + ":" + part;
        }

        if (part instanceof CharSequence) {
            String charText = part.toString();
            return "chars:" + charText.length() + ":" + charText;
        }

        if (part instanceof Boolean) {
            return ((Boolean) part).booleanValue() ? "boolean:1" : "boolean:0";
        }

        // All four integer boxes share one tag, so Integer 5 and Long 5 both give "integer:5" and
        // hash alike.
        if (part instanceof Byte || part instanceof Short || part instanceof Integer || part instanceof Long) {
            return "integer:" + part;
        }

        if (part instanceof Float) {
            float val = ((Number) part).floatValue();
            // Hex form keeps the exact bits, so 1.0f gives "float:0x1.0p0" and no decimal rounding
            // can make two values collide.
            return "float:" + Float.toHexString(val);
        }

        if (part instanceof Double) {
            double val = ((Number) part).doubleValue();
            return "double:" + Double.toHexString(val);
        }

        if (part instanceof Enum) {
            // Includes the enum's class name, so same-named constants of different enums stay
            // distinct.
            return "enum:" + part.getClass().getName() + ":" + ((Enum) part).name();
        }

        if (part instanceof byte[]) {
            byte[] array = (byte[]) part;
            StringBuilder builder = new StringBuilder();
            builder.append("");

            int itemCount = 0;
            for (byte val : array) {
                itemCount++;
                if (itemCount > 1) {
                    builder.append(",");
                }
                // Bytes are printed unsigned, so {1, -1} gives "bytes:1,255".
                builder.append(String.valueOf(val & 255));
            }

            builder.append("");
            return "bytes:" + builder.toString();
        }

        if (part instanceof int[]) {
            int[] array2 = (int[]) part;
            StringBuilder builder = new StringBuilder();
            builder.append("");

            int itemCount = 0;
            for (int val : array2) {
                itemCount++;
                if (itemCount > 1) {
                    builder.append(",");
                }
                builder.append(String.valueOf(val));
            }

            builder.append("");
            return "ints:" + builder.toString();
        }

        if (part instanceof long[]) {
            long[] array3 = (long[]) part;
            StringBuilder builder = new StringBuilder();
            builder.append("");

            int itemCount = 0;
            for (long val : array3) {
                itemCount++;
                if (itemCount > 1) {
                    builder.append(",");
                }
                builder.append(String.valueOf(val));
            }

            builder.append("");
            return "longs:" + builder.toString();
        }

        if (part instanceof float[]) {
            float[] array4 = (float[]) part;
            StringBuilder builder = new StringBuilder();
            builder.append("");

            int itemCount = 0;
            for (float val : array4) {
                itemCount++;
                if (itemCount > 1) {
                    builder.append(",");
                }
                builder.append(Float.toHexString(val));
            }

            builder.append("");
            return "floats:" + builder.toString();
        }

        if (part instanceof double[]) {
            double[] array5 = (double[]) part;
            StringBuilder builder = new StringBuilder();
            builder.append("");

            int itemCount = 0;
            for (double val : array5) {
                itemCount++;
                if (itemCount > 1) {
                    builder.append(",");
                }
                builder.append(Double.toHexString(val));
            }

            builder.append("");
            return "doubles:" + builder.toString();
        }

        // Elements are described recursively and joined with "|", so nested arrays and maps are
        // expanded. An empty array gives "array:[]".
        if (part instanceof Object[]) {
            Object[] array6 = (Object[]) part;
            StringBuilder builder = new StringBuilder();
            builder.append("");

            int itemCount = 0;
            for (Object val : array6) {
                itemCount++;
                if (itemCount > 1) {
                    builder.append("|");
                }
                builder.append(describe(val));
            }

            builder.append("");
            return "array:[" + builder.toString() + "]";
        }

        if (part instanceof Iterable) {
            Iterable iter = (Iterable) part;
            // Each element is rendered by Transformer(3), separated by "|".
            return "iterable:[" + CollectionsKt.joinToString(iter, "|", "", "", -1, "...", new Transformer(3)) + "]";
        }

        if (part instanceof Map) {
            Map map = (Map) part;
            Iterable entries = map.entrySet();
            List entryStrings = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));

            for (Object obj : entries) {
                Map.Entry entry = (Map.Entry) obj;
                // Both key and value are described recursively before sorting.
                entryStrings.add(new Pair(describe(entry.getKey()), describe(entry.getValue())));
            }

            // Sorting with KeyedComparator(13) makes the order come from that comparator, not from
            // the map's iteration order.
            List sortedStrings = CollectionsKt.sortedWith(entryStrings, new KeyedComparator(13));
            return CollectionsKt.joinToString(sortedStrings, "|", "map:{", "}", -1, "...", new Transformer(4));
        }

        // Falls back to the class name plus toString(), so the result depends on how that class
        // implements toString.
        return "object:" + part.getClass().getName() + ":" + part;
    }
}
