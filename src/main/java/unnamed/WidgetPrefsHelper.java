/*
 * Abstract base that mixes three concerns. It loads fonts, through a temp-file fallback for font
 * resources and a closest-style pick among font variants. It declares drag callbacks for
 * subclasses to implement, and it offers static helpers that keep per-widget settings in
 * SharedPreferences, keyed by widget id. Changing a widget's symbol or watchlist drops its
 * "rendered_" flag, so isRendered stays false until markRendered runs again. applyPinnedOptions
 * fills in settings from a widget's option bundle only where none are saved yet.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import static android.content.Context.MODE_PRIVATE;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.view.View;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompatUtil;

import com.example.widgetbonbast.WidgetConfigActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public abstract class WidgetPrefsHelper {
    public WidgetPrefsHelper() {
        new ConcurrentHashMap<>();
    }

    public WidgetPrefsHelper(int ignored) {
    }

    public Typeface createTypefaceFromFontInfo(int style, Context context, List fonts) {
        // The base class always throws; only an override can build a typeface from font info.
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    public Typeface createTypefaceFromResource(Context context, Resources resources, int id, String path, int style) {
        // Copies the resource to a temp file and loads the typeface from that path. It returns
        // null when no temp file is available, when the copy fails or when a RuntimeException
        // occurs.
        File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) return null;
        try {
            if (TypefaceCompatUtil.copyToFile(tmpFile, resources, id))
                return Typeface.createFromFile(tmpFile.getPath());
            return null;
        } catch (RuntimeException runtimeException) {
            return null;
        } finally {
            // Runs on every path, so the temp file is deleted before the method returns.
            tmpFile.delete();
        }
    }


    /**
     * Removes every per-widget key for one id from four preference files, then clears the separate
     * render state. Example: id 7 removes "appwidget_7", "watchlist_7", "hero_7_buy", "mode_7",
     * "widget_7" and the rest. Each apply writes asynchronously.
     */
    public static void clearWidgetPrefs(Context context, int appWidgetId) {
        context.getSharedPreferences("rateo.app.SingleTileWidget", MODE_PRIVATE).edit()
                .remove("appwidget_" + appWidgetId)
                .remove("watchlist_" + appWidgetId)
                .remove("flip_" + appWidgetId)
                .remove("rendered_" + appWidgetId)
                .apply();

        String prefsName = "rateo_preferences_v1";
        context.getSharedPreferences(prefsName, MODE_PRIVATE).edit()
                .remove("hero_" + appWidgetId + "_buy")
                .remove("hero_" + appWidgetId + "_change")
                .remove("hero_" + appWidgetId + "_chart")
                .remove("hero_" + appWidgetId + "_range")
                .apply();

        // reading the field loads the appearance class
        int[] palette = WidgetAppearanceUtils.ACCENT_COLORS;
        context.getSharedPreferences("rateo_widget_appearance_v1", MODE_PRIVATE).edit()
                .remove("mode_" + appWidgetId)
                .remove("opacity_" + appWidgetId)
                .remove("accent_" + appWidgetId)
                .remove("brightness_" + appWidgetId)
                .apply();

        context.getSharedPreferences("rateo_widget_refresh_policy_v1", MODE_PRIVATE).edit()
                .remove("widget_" + appWidgetId)
                .apply();
        AppWidgetUtils.clearRenderState(context, appWidgetId);
    }

    public int horizontalRange(View view) {
        return 0;
    }

    public int verticalRange() {
        return 0;
    }

    /**
     * Maps a single-bit flag to its bit position: 1 gives 0, 16 gives 4, 512 gives 9. Combined or
     * other values, such as 3 or 0, throw IllegalArgumentException.
     */
    public static int styleToIndex(int style) {
        switch (style) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            default:
                Intrinsics.throwIllegalArgument("type needs to be >= FIRST and <= LAST, type=" + style);
                return 0;
        }
    }

    /**
     * Subclasses decide clamped positions, whether to capture a view, and how to react to drag
     * state, movement and release; onCaptured does nothing by default.
     */
    public abstract int clampLeft(View view, int value);

    public abstract int clampTop(View view, int value);

    public abstract Typeface createFromFamilyEntry(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry fontInfo, Resources resources, int style);

    public abstract Typeface createFromVariants(Context context, FontResourcesParserCompat.FontFileResourceEntry[] variants, int style);


    public void onCaptured(View view, int pointerId) {
    }


    public abstract void onDragStateChanged(int state);

    public abstract void onPositionChanged(View view, int x, int y);

    public abstract void onReleased(View view, float xVelocity, float yVelocity);

    public abstract boolean tryCapture(View view, int pointerId);

    /**
     * Parses the stored comma-separated list: trims each entry, drops empty ones, removes repeats
     * while keeping first-seen order, and keeps at most four. Example: " USD, EUR,,USD ,
     * GBP,AED,TRY" gives [USD, EUR, GBP, AED].
     */
    public static List loadWatchlist(Context context, int widgetId) {
        String string = context.getSharedPreferences("rateo.app.SingleTileWidget", Context.MODE_PRIVATE)
                .getString("watchlist_" + widgetId, null);
        List list = null;
        if (string != null) {
            Iterable<String> split = StringsKt.split(string, new char[]{','}, false, 0);
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(split, 10));
            for (String str : split) {
                arrayList.add(StringsKt.trim((CharSequence) str).toString());
            }

            ArrayList arrayList2 = new ArrayList();
            for (Object next : arrayList) {
                if (((String) next).length() > 0) {
                    arrayList2.add(next);
                }
            }

            List<String> asSymbols = CollectionsKt.take(CollectionsKt.toList(CollectionsKt.toSet(arrayList2)), 4);
            if (!asSymbols.isEmpty()) {
                list = asSymbols;
            }
        }
        // A missing key, or a list that ends up empty (a stored "" included), falls back to
        // Checks.defaultWatchlist.
        return list != null ? list : Checks.defaultWatchlist(context);
    }

    public static String getWidgetSymbol(Context context, int appWidgetId) {
        // A missing symbol falls back to "USD".
        String symbol = context.getSharedPreferences("rateo.app.SingleTileWidget", MODE_PRIVATE)
                .getString("appwidget_" + appWidgetId, "USD");
        return symbol != null ? symbol : "USD";
    }

    public static void markRendered(Context context, int appWidgetId) {
        // Sets the flag that isRendered reads; saveWidgetSymbol and saveWatchlist remove it when
        // their value changes, and clearWidgetPrefs always removes it.
        context.getSharedPreferences("rateo.app.SingleTileWidget", MODE_PRIVATE).edit()
                .putBoolean("rendered_" + appWidgetId, true)
                .apply();
    }

    public static boolean isRendered(Context context, int appWidgetId) {
        return context.getSharedPreferences("rateo.app.SingleTileWidget", MODE_PRIVATE)
                .getBoolean("rendered_" + appWidgetId, false);
    }

    public static void saveWidgetSymbol(int widgetId, Context context, String symbol) {
        SharedPreferences prefs = context.getSharedPreferences("rateo.app.SingleTileWidget", MODE_PRIVATE);
        String key = "appwidget_" + widgetId;
        // Compares with the stored value first. The symbol is written either way, but "rendered_"
        // is removed only when the value actually changes, in the same editor, so both changes
        // land in one apply.
        boolean v = Intrinsics.areEqual(prefs.getString(key, null), symbol);
        SharedPreferences.Editor edit = prefs.edit().putString(key, symbol);
        if (!v) edit.remove("rendered_" + widgetId);
        edit.apply();
    }

    public static void saveWatchlist(int widgetId, Context context, List watchlist) {
        SharedPreferences prefs = context.getSharedPreferences("rateo.app.SingleTileWidget", MODE_PRIVATE);
        // Removes repeats keeping first order and caps the list at four before joining with
        // commas; entries are not trimmed here. Example: [EUR, USD, EUR] is stored as "EUR,USD",
        // and an empty list is stored as "".
        List<String> asSymbols = CollectionsKt.take(CollectionsKt.toList(CollectionsKt.toSet(watchlist)), 4);
        String value = CollectionsKt.joinToString(asSymbols, ",", "", "", -1, "...", null);
        String key = "watchlist_" + widgetId;
        boolean v = Intrinsics.areEqual(prefs.getString(key, null), value);
        SharedPreferences.Editor edit = prefs.edit().putString(key, value);
        if (!v) edit.remove("rendered_" + widgetId);
        edit.apply();
    }

    public static void applyPinnedOptions(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        BaseBundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        SharedPreferences prefs = context.getSharedPreferences("rateo.app.SingleTileWidget", MODE_PRIVATE);
        // Read before any write: saving the pinned symbol below makes the key present, so reading
        // it again would skip the hero settings on the first run.
        boolean contains = prefs.contains("appwidget_" + widgetId);

        if (!contains) {
            String pinSymbol = options.getString("pin.symbol");
            if (pinSymbol != null) {
                String s = null;
                String v = StringsKt.trim((CharSequence) pinSymbol).toString();
                if (v != null) {
                    s = v.length() > 0 ? v : null;
                    if (s != null) {
                        int marker = WidgetConfigActivity.companionToken;
                        saveWidgetSymbol(widgetId, context, s);
                    }
                }
            }
        }

        if (!prefs.contains("watchlist_" + widgetId)) {
            String pinWatchlist = options.getString("pin.watchlist");
            List<String> source = null;
            if (pinWatchlist != null) {
                Iterable<String> split = StringsKt.split(pinWatchlist, new char[]{','}, false, 0);
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(split, 10));
                for (String str : split) arrayList.add(StringsKt.trim((CharSequence) str).toString());
                ArrayList arrayList2 = new ArrayList();
                for (Object next : arrayList) {
                    if (((String) next).length() > 0) arrayList2.add(next);
                }
                // Entries are trimmed and empty ones dropped; saveWatchlist then removes repeats
                // and caps the list at four. A value with no usable entry saves nothing.
                source = arrayList2.isEmpty() ? null : arrayList2;
            }
            if (source != null) {
                int marker2 = WidgetConfigActivity.companionToken;
                saveWatchlist(widgetId, context, source);
            }
        }

        // Hero settings apply only when no symbol was saved before this call and the bundle holds
        // at least one show flag; missing flags default to true and the range to "24h".
        if (contains) return;
        if (options.containsKey("pin.show_buy")
                || options.containsKey("pin.show_change")
                || options.containsKey("pin.show_chart")) {
            ChildContainerSettingsKt.saveHeroConfig(context, widgetId, new HeroWidgetConfig(
                options.getBoolean("pin.show_buy", true),
                options.getBoolean("pin.show_change", true),
                options.getBoolean("pin.show_chart", true),
                Objects.requireNonNull(options.getString("pin.range", "24h"))
            ));
        }
    }

    public static FontResourcesParserCompat.FontFileResourceEntry findBestMatch(FontResourcesParserCompat.FontFileResourceEntry[] arr, int style) {
        // The target weight is 700 when bit 1 of style is set, otherwise 400; bit 2 asks for
        // italic.
        int token = (style & 1) == 0 ? 400 : 700;
        boolean promoted = (style & 2) != 0;
        FontResourcesParserCompat.FontFileResourceEntry best = null;
        int bestScore = Integer.MAX_VALUE;

        for (FontResourcesParserCompat.FontFileResourceEntry variant : arr) {
            // Weight distance counts double and an italic mismatch adds 1, so weight distance
            // always decides and italic only breaks ties between equal distances. Example: for
            // style 3, a 700 upright variant scores 1 and a 600 italic variant scores 200, so the
            // 700 is picked.
            int score = Math.abs(variant.getWeight() - token) * 2 + (variant.isItalic() == promoted ? 0 : 1);
            // The strict comparison keeps the earlier variant on a tie; an empty array returns
            // null.
            if (best == null || bestScore > score) {
                best = variant;
                bestScore = score;
            }
        }
        return best;
    }
}
