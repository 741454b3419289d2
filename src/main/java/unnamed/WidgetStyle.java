/*
 * Builds the text, colours, click targets and icons for app-widget rate rows held in RemoteViews
 * or ImageViews. Labels and titles come from RateCatalog, CurrencyCodes and BourseCatalog. Every
 * language-dependent result reads the saved language from the "dolarrates_ui" preferences on each
 * call, so a language change takes effect on the next render without any cached state. Prices and
 * changes are formatted with US digits first and then passed through toPersianDigits.
 * createIconBitmap draws a 96-unit icon or returns null, and the icon setters then use
 * getFallbackIconRes. Worker creation by reflection and signature lookup are separate helpers that
 * share no state with the widget code.
 */
package unnamed;

import kotlin.ranges.RangesKt;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.WorkerParameters;

import com.example.widgetbonbast.MainActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import java.util.Locale;

import rateo.app.R;

public class WidgetStyle {

    /**
     * Shared instances carrying style numbers 1 to 10; styleId is the only state an instance
     * holds.
     */
    public static final WidgetStyle STYLE_1 = new WidgetStyle(1);
    public static final WidgetStyle STYLE_2 = new WidgetStyle(2);
    public static final WidgetStyle STYLE_3 = new WidgetStyle(3);
    public static final WidgetStyle STYLE_4 = new WidgetStyle(4);
    public static final WidgetStyle STYLE_5 = new WidgetStyle(5);
    public static final WidgetStyle STYLE_6 = new WidgetStyle(6);
    public static final WidgetStyle STYLE_7 = new WidgetStyle(7);
    public static final WidgetStyle STYLE_8 = new WidgetStyle(8);
    public static final WidgetStyle STYLE_9 = new WidgetStyle(9);
    public static final WidgetStyle STYLE_10 = new WidgetStyle(10);
    /**
     * Colours a change badge green, red or neutral using the same ±0.00001 threshold as
     * formatChange, so the badge text and its colour always agree.
     */
    public static void bindChangeView(@NonNull RemoteViews views, int viewId, @NonNull Context context, @Nullable Double change) {
        // NaN fails every comparison and infinities fail the abs <= Double.MAX_VALUE test, so
        // neither counts as up or down. A value such as 0.000008 is also too small and falls to
        // neutral.
        boolean up = change != null && Math.abs(change) <= Double.MAX_VALUE && change > 0.00001;
        boolean down = change != null && Math.abs(change) <= Double.MAX_VALUE && change < -0.00001;

        int textColor = up ? android.graphics.Color.parseColor("#45D483")
                : down ? android.graphics.Color.parseColor("#FF6B7A")
                : android.graphics.Color.parseColor("#A7B2C7");
        int bgRes = up ? R.drawable.bg_widget_change_positive
                : down ? R.drawable.bg_widget_change_negative
                : R.drawable.bg_widget_change_neutral;

        // formatChange gives "—" for null or non-finite values, and these get the neutral colour
        // and background.
        views.setTextViewText(viewId, formatChange(context, change));
        views.setTextColor(viewId, textColor);
        // RemoteViews calls the named view method by reflection in the host process, so the target
        // view must have a setBackgroundResource(int) method.
        views.setInt(viewId, "setBackgroundResource", bgRes);
    }

    /**
     * Makes the rate view open MainActivity for one symbol, with its own PendingIntent for each
     * widget and view.
     */
    public static void setMarketClick(@NonNull Context context,
            @NonNull RemoteViews views,
            int widgetId,
            @NonNull String symbol,
            int rateViewId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The data URI holds the symbol and widget id, so Intent.filterEquals sees different
        // intents and the system keeps separate PendingIntents. Without it, two rows with the same
        // request code would share one intent and the last extras would win. Uri.encode escapes
        // slashes and spaces in the symbol.
        intent.setData(Uri.parse("rateo://market/" + Uri.encode(symbol) + "/" + widgetId));
        intent.putExtra("widget_symbol", symbol);
        // If MainActivity is already on top it is reused and gets the intent through onNewIntent
        // instead of a new instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only the low three bits of the view id are used, giving 0 to 7. For example, widget 12
        // with view id bits ending in 5 gives 125. This keeps market codes for one widget apart
        // from the refresh code, which ends in 9.
        int requestCode = widgetId * 10 + (rateViewId & 0x7);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(rateViewId, pendingIntent);
    }

    /**
     * Wires the fixed refresh button to a broadcast sent to receiverClass with the given action
     * and the widget id.
     */
    public static void setRefreshClick(@NonNull Context context,
            @NonNull RemoteViews views,
            int widgetId,
            @NonNull Class<?> receiverClass,
            @NonNull String action) {
        Intent intent = new Intent(context, receiverClass);
        intent.setAction(action);
        Uri uri = Uri.parse("rateo://widget/" + action.toLowerCase(Locale.US) + "/" + widgetId);
        intent.setData(uri);
        // "appWidgetId" is the same key as AppWidgetManager.EXTRA_APPWIDGET_ID, so standard
        // receivers can read it.
        intent.putExtra("appWidgetId", widgetId);
        // The request code is widgetId*10+9, for example 129 for widget 12, so it never matches a
        // market code of the same widget, which ends in 0 to 7.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                widgetId * 10 + 9,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The button id is fixed, so every layout passed here must contain R.id.btnWidgetRefresh.
        views.setOnClickPendingIntent(R.id.btnWidgetRefresh, pendingIntent);
    }

    @NonNull
    public static String getRateLabel(@NonNull Context context, @Nullable Tile cached, @NonNull String symbol) {
        // A code stored on the cached tile wins over the one derived from the source symbol, so a
        // row keeps its label after data has arrived.
        String code = cached != null && cached.code != null
                ? cached.code
                : CurrencyCodes.labelCodeForSource(symbol);
        String group = cached != null ? cached.group : null;
        String title = cached != null ? cached.title : null;
        // Null group and title become empty strings so the comparisons and catalog calls below
        // never receive null.
        String safeGroup = group == null ? "" : group;
        String safeTitle = title == null ? "" : title;
        boolean fa = isPersianLocale(context);
        // All later checks use the normalized code, so the catalog keys and the "GOLD18" test must
        // be in normalized form.
        String normalizedCode = RateCatalog.normalizeSymbol(code);

        // Catalog display names apply only to known assets that are either in the "global" group,
        // compared without case, or listed as futures. Any other known asset keeps its short code.
        if (RateCatalog.assetNames.containsKey(normalizedCode)
                && ("global".equalsIgnoreCase(safeGroup) || RateCatalog.futuresSymbols.contains(normalizedCode))) {
            return RateCatalog.displayName(normalizedCode, safeTitle, safeGroup, fa);
        }
        // The 18-carat code gets a fixed short label that does not depend on language.
        if (normalizedCode.equals("GOLD18")) return "18K";
        // Falls back to the title when normalization leaves a blank code. With no cached tile the
        // title is "", so the label can be empty.
        return !StringsKt.isBlank(normalizedCode) ? normalizedCode : safeTitle;
    }

    /**
     * Returns the accessibility description for a row, or the localized loading text when data is
     * stale or missing.
     */
    @NonNull
    public static String getDescription(@NonNull Context context, @Nullable Tile cached, boolean stale) {
        // Stale data is not described with old numbers; the loading string is returned instead.
        if (stale || cached == null) {
            String language = context.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE)
                    .getString("Locale.Helper.Selected.Language", "en");
            // getString can return null even with a default, so "en" is used again. Tags the
            // resources do not have fall back to default resources.
            Locale locale = Locale.forLanguageTag(language != null ? language : "en");
            // The configuration is copied so the context's shared Configuration is not changed.
            // createConfigurationContext then resolves strings in the saved language instead of
            // the system language.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            return context.createConfigurationContext(configuration).getString(R.string.widget_loading);
        }
        // Title, price and change are built first because each one does its own Persian-digit
        // conversion before they are put into the format string.
        String rateTitle = getRateTitle(context, cached);
        String price = formatPrice(context, cached, cached.sell);
        String change = formatChange(context, cached.change24h);
        // The same locale lookup is repeated for the filled-in string. The format arguments go in
        // the order title, price, change and must match the resource placeholders.
        String language = context.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE)
                .getString("Locale.Helper.Selected.Language", "en");
        Locale locale = Locale.forLanguageTag(language != null ? language : "en");
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration).getString(
                R.string.widget_content_description_format,
                rateTitle,
                price,
                change);
    }

    /**
     * Style number passed at construction; the methods in this class do not read it.
     */
    public final int styleId;

    public WidgetStyle(int styleId) {
        this.styleId = styleId;
    }

    public void onCloseMenu(MenuBuilder builder, boolean allowCustomIcons) {

    }

    /**
     * Rejects every menu builder, whatever is passed.
     */
    public boolean accepts(MenuBuilder builder) {
        return false;
    }

    /**
     * Formats a percentage change as a direction marker, a space and two decimals of the absolute
     * value.
     */
    @NonNull
    public static String formatChange(@NonNull Context context, @Nullable Double change) {
        // Null, NaN and infinite values all give the dash placeholder instead of a number.
        if (change == null || !(Math.abs(change) <= Double.MAX_VALUE)) {
            return "—";
        }
        // The marker follows the same ±0.00001 thresholds as bindChangeView. For example, -1.234
        // gets the down marker and the text "1.23%", while 0.000004 gets the neutral marker and
        // "0.00%".
        String arrow = change > 0.00001 ? "\u25b2" : change < -0.00001 ? "\u25bc" : "\u2022";
        // Locale.US keeps the decimal point as '.' whatever the device locale, and only digits are
        // swapped afterwards.
        return toPersianDigits(context,
                arrow + " " + String.format(Locale.US, "%.2f", Math.abs(change)) + "%");
    }

    /**
     * Formats a price, using the tile's market price when it is usable and otherwise a price
     * resolved by Checks.
     */
    @NonNull
    public static String formatPrice(@NonNull Context context, @Nullable Tile rate, @Nullable Long fallbackPrice) {
        // The market price is skipped when it is missing, non-finite, zero or negative.
        if (rate == null || rate.marketPrice == null || !(Math.abs(rate.marketPrice.doubleValue()) <= Double.MAX_VALUE) || !(rate.marketPrice.doubleValue() > 0.0)) {
            // Checks.resolvePrice decides between the tile and fallbackPrice. A null or
            // non-positive result gives "—". Otherwise the whole number is formatted with US
            // grouping, for example 1234567 becomes "1,234,567".
            Long backendPrice = Checks.resolvePrice(context, rate, fallbackPrice);
            if (backendPrice == null || backendPrice <= 0L) return "—";
            String formatted = NumberFormat.getNumberInstance(Locale.US).format(backendPrice.longValue());
            return toPersianDigits(context, formatted);
        }
        double value = rate.marketPrice.doubleValue();
        String quoteUnit = Checks.getPriceUnit(context);
        // When the chosen unit is "rial" and Checks.isPricedInToman says the tile is quoted in
        // toman, the value is multiplied by ten. For example, 4,250.5 becomes 42,505.
        if (quoteUnit.equals("rial") && Checks.isPricedInToman(rate)) {
            value *= 10.0;
        }
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        // Values under 100 in absolute size keep up to four fraction digits and larger ones keep
        // up to two, with trailing zeros dropped. For example, 0.123456 gives "0.1235" and 1234.5
        // gives "1,234.5".
        formatter.setMaximumFractionDigits(Math.abs(value) < 100.0 ? 4 : 2);
        formatter.setMinimumFractionDigits(0);
        return toPersianDigits(context, formatter.format(value));
    }

    /**
     * Draws an icon for the rate on a 96-unit canvas, or returns null when a drawable should be
     * used. All drawing shares one Paint, so each branch that switches to STROKE sets FILL again
     * before it returns.
     */
    @Nullable
    public static Bitmap createIconBitmap(@NonNull WidgetStyle style, @Nullable Tile rate, @Nullable String sourceName) {

        // The tile's code wins. Otherwise the code comes from the source name, with "" passed for
        // a null source.
        String code = rate != null && rate.code != null ? rate.code : CurrencyCodes.codeForSource(sourceName != null ? sourceName : "");
        // With no group on the tile, a source name starting with "bourse_" in any letter case is
        // treated as the "bourse" group.
        String group = rate != null && rate.group != null ? rate.group
                : StringsKt.startsWith(sourceName != null ? sourceName : "", "bourse_", true) ? "bourse" : "";
        AssetInfo asset = RateCatalog.resolveAssetInfo(code, group);
        // These asset types use drawable resources instead of a drawn icon.
        if (SetsKt.setOf(AssetType.CURRENCY, AssetType.CRYPTO, AssetType.COIN, AssetType.MARKET)
                .contains(asset.type)) {
            // Callers treat null as the signal to use getFallbackIconRes.
            return null;
        }
        int densityIndependentSize = 96;
        // 96 lies inside 48..192, so size is 96 and scale below is 1.0. The scale step keeps every
        // coordinate in the 96-unit space if size ever differs.
        int size = RangesKt.coerceIn(densityIndependentSize, 48, 192);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float scale = size / (float) densityIndependentSize;
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(android.graphics.Color.rgb(27, 39, 62));
        // A circle of radius 44 centred at (48, 48) forms the background behind every drawn icon.
        canvas.drawCircle(densityIndependentSize / 2f, densityIndependentSize / 2f, 44f, paint);


        AssetType assetType = asset.type;
        // Cases follow the declaration order of AssetType.
        switch (assetType.ordinal()) {
            // Draws a flag chosen by the asset code, with an empty code going to the generic
            // striped default.
            case 0: {
                String flag = asset.code != null ? asset.code : "";
                // The flag area is 70 by 42 units, centred horizontally on the 96-unit canvas.
                RectF flagRect = new RectF(13f, 27f, 83f, 69f);
                Path clip = new Path();
                clip.addRoundRect(flagRect, 5f, 5f, Path.Direction.CW);
                canvas.save();
                // save and clipPath keep stripes and shapes inside the rounded corners. The
                // matching restore comes after the switch, before the border is drawn.
                canvas.clipPath(clip);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(android.graphics.Color.WHITE);
                canvas.drawRect(flagRect, paint);
                switch (flag) {
                    case "US":
                        MathUtils.drawHorizontalStripes(canvas, flagRect, CollectionsKt.listOf("#C93445", "#FFFFFF", "#C93445", "#FFFFFF", "#C93445", "#FFFFFF", "#C93445"), paint);
                        paint.setColor(android.graphics.Color.rgb(49, 87, 164));
                        // The canton covers 43% of the width and 58% of the height, about 30.1 by
                        // 24.4 units from the top-left corner.
                        canvas.drawRect(flagRect.left, flagRect.top, flagRect.left + flagRect.width() * 0.43f, flagRect.top + flagRect.height() * 0.58f, paint);
                        paint.setColor(android.graphics.Color.WHITE);
                        // Nine dots in a 3-by-3 grid, 7 units apart, starting at (20, 33) and
                        // ending at (34, 47).
                        for (int row = 0; row < 3; row++) {
                            for (int col = 0; col < 3; col++) {
                                canvas.drawCircle(flagRect.left + 7f + col * 7f, flagRect.top + 6f + row * 7f, 1.2f, paint);
                            }
                        }
                        break;
                    case "GB":
                        paint.setColor(android.graphics.Color.rgb(1, 33, 105));
                        canvas.drawRect(flagRect, paint);
                        // The square cap makes the diagonals reach the corners; the clip trims
                        // what goes past the edges.
                        paint.setStrokeCap(Paint.Cap.SQUARE);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(android.graphics.Color.WHITE);
                        paint.setStrokeWidth(9f);
                        canvas.drawLine(flagRect.left, flagRect.top, flagRect.right, flagRect.bottom, paint);
                        canvas.drawLine(flagRect.right, flagRect.top, flagRect.left, flagRect.bottom, paint);
                        paint.setColor(android.graphics.Color.rgb(200, 16, 46));
                        paint.setStrokeWidth(4f);
                        canvas.drawLine(flagRect.left, flagRect.top, flagRect.right, flagRect.bottom, paint);
                        canvas.drawLine(flagRect.right, flagRect.top, flagRect.left, flagRect.bottom, paint);
                        // Style is set back to FILL before the centre cross, because the
                        // rectangles would otherwise be drawn only as outlines.
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(android.graphics.Color.WHITE);
                        canvas.drawRect(43f, flagRect.top, 53f, flagRect.bottom, paint);
                        canvas.drawRect(flagRect.left, 43f, flagRect.right, 53f, paint);
                        paint.setColor(android.graphics.Color.rgb(200, 16, 46));
                        canvas.drawRect(46f, flagRect.top, 50f, flagRect.bottom, paint);
                        canvas.drawRect(flagRect.left, 46f, flagRect.right, 50f, paint);
                        break;
                    case "AU":
                    case "NZ":
                        paint.setColor(android.graphics.Color.rgb(1, 33, 105));
                        canvas.drawRect(flagRect, paint);
                        paint.setColor(android.graphics.Color.WHITE);
                        // Star positions alternate between x=54 and x=70, with a new row every two
                        // stars at y=36, 47 and 58. Five stars fill (54,36), (70,36), (54,47),
                        // (70,47) and (54,58); four stop before the last one.
                        int stars = flag.equals("AU") ? 5 : 4;
                        for (int star = 0; star < stars; star++) {
                            canvas.drawCircle(54f + (star % 2) * 16f, 36f + (star / 2) * 11f, 2.2f, paint);
                        }
                        paint.setColor(android.graphics.Color.rgb(200, 16, 46));
                        canvas.drawRect(flagRect.left, flagRect.top, flagRect.left + 24f, flagRect.top + 3f, paint);
                        break;
                    case "AE":
                        MathUtils.drawHorizontalStripes(canvas, flagRect, CollectionsKt.listOf("#00843D", "#FFFFFF", "#101820"), paint);
                        paint.setColor(android.graphics.Color.rgb(239, 51, 64));
                        canvas.drawRect(flagRect.left, flagRect.top, flagRect.left + 17f, flagRect.bottom, paint);
                        break;
                    case "EU": {
                        paint.setColor(android.graphics.Color.rgb(35, 73, 153));
                        canvas.drawRect(flagRect, paint);
                        paint.setColor(android.graphics.Color.rgb(255, 210, 47));
                        // Eight dots are placed 45 degrees apart on a circle of radius 13 around
                        // the canvas centre.
                        for (int star = 0; star < 8; star++) {
                            double angle = star * Math.PI * 2 / 8d;
                            canvas.drawCircle(48f + (float) Math.cos(angle) * 13f, 48f + (float) Math.sin(angle) * 13f, 1.7f, paint);
                        }
                        break;
                    }
                    case "TR":
                        paint.setColor(android.graphics.Color.rgb(227, 10, 23));
                        canvas.drawRect(flagRect, paint);
                        int red = android.graphics.Color.rgb(227, 10, 23);
                        paint.setColor(android.graphics.Color.WHITE);
                        // A white disc is overlapped by a slightly offset, smaller disc in the
                        // background colour, which leaves a crescent.
                        canvas.drawCircle(43f, 48f, 10f, paint);
                        paint.setColor(red);
                        canvas.drawCircle(46.8f, 46.8f, 8.2f, paint);
                        MathUtils.drawStar(canvas, 57f, 48f, 5f, android.graphics.Color.WHITE, paint);
                        break;
                    case "RU":
                        MathUtils.drawHorizontalStripes(canvas, flagRect, CollectionsKt.listOf("#FFFFFF", "#1C57A5", "#D52B1E"), paint);
                        break;
                    case "IR":
                        MathUtils.drawHorizontalStripes(canvas, flagRect, CollectionsKt.listOf("#239F40", "#FFFFFF", "#DA0000"), paint);
                        paint.setColor(android.graphics.Color.rgb(218, 0, 0));
                        canvas.drawCircle(48f, 48f, 4f, paint);
                        break;
                    case "CN":
                        paint.setColor(android.graphics.Color.rgb(222, 41, 16));
                        canvas.drawRect(flagRect, paint);
                        MathUtils.drawStar(canvas, 29f, 39f, 6f, android.graphics.Color.rgb(255, 222, 0), paint);
                        // Three small dots run diagonally at (40,34), (45,39) and (50,44). Each is
                        // drawn with a copy of the paint so the shared paint's colour is not
                        // changed.
                        for (int small = 0; small < 3; small++) {
                            float cx = 40f + small * 5f;
                            float cy = 34f + small * 5f;
                            Paint smallPaint = new Paint(paint);
                            smallPaint.setColor(android.graphics.Color.rgb(255, 222, 0));
                            canvas.drawCircle(cx, cy, 1.6f, smallPaint);
                        }
                        break;
                    case "JP":
                        paint.setColor(android.graphics.Color.WHITE);
                        canvas.drawRect(flagRect, paint);
                        paint.setColor(android.graphics.Color.rgb(188, 0, 45));
                        canvas.drawCircle(48f, 48f, 12f, paint);
                        break;
                    case "IN":
                        MathUtils.drawHorizontalStripes(canvas, flagRect, CollectionsKt.listOf("#FF9933", "#FFFFFF", "#138808"), paint);
                        paint.setColor(android.graphics.Color.rgb(0, 0, 128));
                        // Only this ring uses STROKE, and style goes back to FILL right after so
                        // later drawing is filled again.
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(2f);
                        canvas.drawCircle(48f, 48f, 5f, paint);
                        paint.setStyle(Paint.Style.FILL);
                        break;
                    case "DE":
                        MathUtils.drawHorizontalStripes(canvas, flagRect, CollectionsKt.listOf("#111111", "#DD0000", "#FFCE00"), paint);
                        break;
                    case "SA":
                        paint.setColor(android.graphics.Color.rgb(0, 108, 53));
                        canvas.drawRect(flagRect, paint);
                        paint.setColor(android.graphics.Color.WHITE);
                        canvas.drawRect(34f, 53f, 63f, 56f, paint);
                        // The bar is drawn before the label so the label text sits on top.
                        MathUtils.drawFlagLabel(canvas, "SA", flagRect, paint, android.graphics.Color.WHITE);
                        break;
                    case "CA":
                        MathUtils.drawVerticalStripes(canvas, flagRect, CollectionsKt.listOf("#D80621", "#FFFFFF", "#D80621"), paint);
                        paint.setColor(android.graphics.Color.rgb(216, 6, 33));
                        Path leaf = new Path();
                        leaf.moveTo(48f, 35f);
                        leaf.lineTo(52f, 43f);
                        leaf.lineTo(59f, 40f);
                        leaf.lineTo(55f, 49f);
                        leaf.lineTo(60f, 53f);
                        leaf.lineTo(51f, 54f);
                        leaf.lineTo(48f, 62f);
                        leaf.lineTo(45f, 54f);
                        leaf.lineTo(36f, 53f);
                        leaf.lineTo(41f, 49f);
                        leaf.lineTo(37f, 40f);
                        leaf.lineTo(44f, 43f);
                        leaf.close();
                        canvas.drawPath(leaf, paint);
                        break;
                    case "CH":
                        paint.setColor(android.graphics.Color.rgb(218, 41, 28));
                        canvas.drawRect(flagRect, paint);
                        paint.setColor(android.graphics.Color.WHITE);
                        canvas.drawRect(43f, 35f, 53f, 61f, paint);
                        canvas.drawRect(35f, 43f, 61f, 53f, paint);
                        break;
                    case "FR":
                        MathUtils.drawVerticalStripes(canvas, flagRect, CollectionsKt.listOf("#0055A4", "#FFFFFF", "#EF4135"), paint);
                        break;
                    case "IT":
                        MathUtils.drawVerticalStripes(canvas, flagRect, CollectionsKt.listOf("#009246", "#FFFFFF", "#CE2B37"), paint);
                        break;
                    // For each code listed here, the stripe colours are chosen by code. Any other
                    // code, including an empty one, gets the last three-colour list.
                    default: {
                        // Other flags are drawn as stripes with the country code on top.
                        List<String> colors;
                        switch (flag) {
                            case "AF":
                                colors = CollectionsKt.listOf("#000000", "#D32011", "#007A36");
                                break;
                            case "AM":
                                colors = CollectionsKt.listOf("#D90012", "#0033A0", "#F2A800");
                                break;
                            case "AZ":
                                colors = CollectionsKt.listOf("#00B5E2", "#EF3340", "#509E2F");
                                break;
                            case "BH":
                                colors = CollectionsKt.listOf("#FFFFFF", "#CE1126");
                                break;
                            case "BR":
                                colors = CollectionsKt.listOf("#009C3B", "#FFDF00", "#002776");
                                break;
                            case "DK":
                                colors = CollectionsKt.listOf("#C60C30", "#FFFFFF");
                                break;
                            case "GE":
                                colors = CollectionsKt.listOf("#FFFFFF", "#FF0000");
                                break;
                            case "HK":
                                colors = CollectionsKt.listOf("#DE2910", "#FFFFFF");
                                break;
                            case "ID":
                                colors = CollectionsKt.listOf("#FF0000", "#FFFFFF");
                                break;
                            case "IQ":
                                colors = CollectionsKt.listOf("#CE1126", "#FFFFFF", "#000000");
                                break;
                            case "JO":
                                colors = CollectionsKt.listOf("#000000", "#FFFFFF", "#007A3D", "#CE1126");
                                break;
                            case "KR":
                                colors = CollectionsKt.listOf("#FFFFFF", "#CD2E3A", "#0047A0");
                                break;
                            case "KW":
                                colors = CollectionsKt.listOf("#007A3D", "#FFFFFF", "#CE1126");
                                break;
                            case "MX":
                                colors = CollectionsKt.listOf("#006847", "#FFFFFF", "#CE1126");
                                break;
                            case "MY":
                                colors = CollectionsKt.listOf("#CC0001", "#FFFFFF", "#010066");
                                break;
                            case "NO":
                                colors = CollectionsKt.listOf("#BA0C2F", "#FFFFFF", "#00205B");
                                break;
                            case "OM":
                                colors = CollectionsKt.listOf("#FFFFFF", "#DB161B", "#008000");
                                break;
                            case "PH":
                                colors = CollectionsKt.listOf("#0038A8", "#CE1126", "#FFFFFF");
                                break;
                            case "PK":
                                colors = CollectionsKt.listOf("#FFFFFF", "#01411C");
                                break;
                            case "QA":
                                colors = CollectionsKt.listOf("#FFFFFF", "#8A1538");
                                break;
                            case "RS":
                                colors = CollectionsKt.listOf("#C6363C", "#0C4076", "#FFFFFF");
                                break;
                            case "SE":
                                colors = CollectionsKt.listOf("#1768AC", "#F6C800");
                                break;
                            case "SG":
                                colors = CollectionsKt.listOf("#EF3340", "#FFFFFF");
                                break;
                            case "SY":
                                colors = CollectionsKt.listOf("#CE1126", "#FFFFFF", "#000000");
                                break;
                            case "TH":
                                colors = CollectionsKt.listOf("#A51931", "#F4F5F8", "#2D2A4A", "#F4F5F8", "#A51931");
                                break;
                            case "ZA":
                                colors = CollectionsKt.listOf("#007749", "#FFB81C", "#DE3831", "#002395");
                                break;
                            default:
                                colors = CollectionsKt.listOf("#3867D6", "#FFFFFF", "#E74C3C");
                                break;
                        }
                        MathUtils.drawHorizontalStripes(canvas, flagRect, colors, paint);
                        // The label colour depends on the middle entry, index size/2, of the list.
                        // For "KW" that entry is "#FFFFFF", so the label is dark grey. For "BH" it
                        // is "#CE1126", so the label is white. The test is an exact string match.
                        MathUtils.drawFlagLabel(canvas, flag, flagRect, paint,
                                Intrinsics.areEqual(colors.get(colors.size() / 2), "#FFFFFF") ? android.graphics.Color.DKGRAY : android.graphics.Color.WHITE);
                    }
                }
                // Ends the flag clip so the border below is not clipped away at its outer edge.
                canvas.restore();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.5f);
                // A half-transparent white outline, alpha 120 of 255, is drawn around the flag
                // after the clip is removed.
                paint.setColor(android.graphics.Color.argb(120, 255, 255, 255));
                canvas.drawRoundRect(flagRect, 5f, 5f, paint);
                // Style goes back to FILL before returning so the shared paint ends in a known
                // state.
                paint.setStyle(Paint.Style.FILL);
                return output;
            }
            case 1: {
                paint.setColor(android.graphics.Color.rgb(241, 160, 64));
                // Draws a rounded body with two dark bands, a ring outline and a filled inner path
                // from two mirrored cubic curves.
                canvas.drawRoundRect(new RectF(29f, 24f, 67f, 72f), 8f, 8f, paint);
                paint.setColor(android.graphics.Color.rgb(72, 48, 34));
                canvas.drawRect(29f, 32f, 67f, 38f, paint);
                canvas.drawRect(29f, 58f, 67f, 64f, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4f);
                paint.setColor(android.graphics.Color.rgb(72, 48, 34));
                canvas.drawOval(new RectF(39f, 39f, 57f, 58f), paint);
                paint.setStyle(Paint.Style.FILL);
                Path heart = new Path();
                heart.moveTo(48f, 41f);
                heart.cubicTo(39f, 51f, 43f, 57f, 48f, 57f);
                heart.cubicTo(54f, 57f, 58f, 51f, 48f, 41f);
                heart.close();
                canvas.drawPath(heart, paint);
                return output;
            }
            case 2: {
                // Four cubic segments form a closed drop shape with its tip at (48, 19); an oval
                // is then laid over its lower half.
                Path flame = new Path();
                flame.moveTo(48f, 19f);
                flame.cubicTo(55f, 35f, 69f, 40f, 66f, 57f);
                flame.cubicTo(64f, 70f, 55f, 77f, 46f, 75f);
                flame.cubicTo(31f, 72f, 26f, 61f, 31f, 49f);
                flame.cubicTo(35f, 39f, 43f, 35f, 48f, 19f);
                flame.close();
                paint.setColor(android.graphics.Color.rgb(71, 199, 255));
                canvas.drawPath(flame, paint);
                paint.setColor(android.graphics.Color.rgb(255, 183, 77));
                canvas.drawOval(new RectF(39f, 48f, 56f, 69f), paint);
                return output;
            }
            case 3: {
                // Ordinals 3 to 5 all use the same bullion drawing in different colours.
                MathUtils.drawBullion(canvas, paint, android.graphics.Color.rgb(245, 196, 81));
                return output;
            }
            case 4: {
                MathUtils.drawBullion(canvas, paint, android.graphics.Color.rgb(211, 218, 229));
                return output;
            }
            case 5: {
                MathUtils.drawBullion(canvas, paint, android.graphics.Color.rgb(205, 113, 63));
                return output;
            }
            case 6:
                paint.setColor(android.graphics.Color.rgb(245, 196, 81));
                paint.setStrokeWidth(4f);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(48f, 72f, 48f, 26f, paint);
                // A vertical stem from y=26 to 72 with five pairs of slanting strokes, at y = 34,
                // 41, 48, 55 and 62, each meeting the stem 6 units lower.
                for (int row = 0; row < 5; row++) {
                    float y = 34f + row * 7f;
                    canvas.drawLine(48f, y + 6f, 35f, y, paint);
                    canvas.drawLine(48f, y + 6f, 61f, y, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                return output;
            case 7: {
                paint.setColor(android.graphics.Color.rgb(255, 204, 51));
                // A tall oval with two mirrored closed leaf paths at its base, both anchored at
                // (48, 72).
                canvas.drawOval(new RectF(35f, 22f, 61f, 70f), paint);
                paint.setColor(android.graphics.Color.rgb(43, 153, 71));
                Path leaf = new Path();
                leaf.moveTo(48f, 72f);
                leaf.cubicTo(28f, 64f, 26f, 44f, 35f, 36f);
                leaf.cubicTo(35f, 52f, 42f, 61f, 48f, 72f);
                leaf.close();
                Path rightLeaf = new Path();
                rightLeaf.moveTo(48f, 72f);
                rightLeaf.cubicTo(68f, 64f, 70f, 44f, 61f, 36f);
                rightLeaf.cubicTo(61f, 52f, 54f, 61f, 48f, 72f);
                rightLeaf.close();
                canvas.drawPath(leaf, paint);
                canvas.drawPath(rightLeaf, paint);
                return output;
            }
            case 8: {
                paint.setColor(android.graphics.Color.rgb(245, 239, 224));
                // A filled rounded body with a thick side arc, then two thinner arcs above in a
                // second colour.
                canvas.drawRoundRect(new RectF(26f, 38f, 63f, 66f), 5f, 5f, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(6f);
                canvas.drawArc(new RectF(56f, 43f, 74f, 61f), -70f, 230f, false, paint);
                paint.setColor(android.graphics.Color.rgb(112, 72, 44));
                paint.setStrokeWidth(4f);
                canvas.drawArc(new RectF(37f, 21f, 44f, 39f), 90f, -170f, false, paint);
                canvas.drawArc(new RectF(50f, 20f, 57f, 38f), 90f, -170f, false, paint);
                paint.setStyle(Paint.Style.FILL);
                return output;
            }
            case 9: {
                paint.setColor(android.graphics.Color.rgb(238, 246, 255));
                // Two overlapping rounded squares, each with a white outline drawn after both
                // fills so the outlines sit on top.
                canvas.drawRoundRect(new RectF(27f, 39f, 52f, 64f), 4f, 4f, paint);
                paint.setColor(android.graphics.Color.rgb(202, 224, 244));
                canvas.drawRoundRect(new RectF(45f, 29f, 70f, 54f), 4f, 4f, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2f);
                paint.setColor(android.graphics.Color.WHITE);
                canvas.drawRoundRect(new RectF(27f, 39f, 52f, 64f), 4f, 4f, paint);
                canvas.drawRoundRect(new RectF(45f, 29f, 70f, 54f), 4f, 4f, paint);
                paint.setStyle(Paint.Style.FILL);
                return output;
            }
            default:
                break;
        }
        // Ordinals past 9 draw nothing and return null, which makes callers use the fallback
        // drawable.
        return null;
    }

    /**
     * Picks a bundled drawable for the rate from the same code and group resolution as
     * createIconBitmap.
     */
    @DrawableRes
    public static int getFallbackIconRes(@Nullable Tile rate, @Nullable String sourceName) {

        String safeSource = sourceName != null ? sourceName : "";
        String code = CurrencyCodes.codeForSource(safeSource);
        // Unlike createIconBitmap, the source-based code is worked out first and then replaced by
        // the tile's code when there is one; the result is the same.
        if (rate != null && rate.code != null) code = rate.code;
        String group = rate != null && rate.group != null ? rate.group
                : StringsKt.startsWith(safeSource, "bourse_", true) ? "bourse" : "";
        AssetInfo asset = RateCatalog.resolveAssetInfo(code, group);
        String assetCode = asset.code;
        AssetType assetType = asset.type;

        // Only three flag codes have their own drawables. Any other flag code falls through to the
        // currency icon at the end.
        if (assetType == AssetType.FLAG && Intrinsics.areEqual(assetCode, "IR")) {
            return R.drawable.ic_widget_flag_iran;
        }
        if (assetType == AssetType.FLAG && Intrinsics.areEqual(assetCode, "EU")) {
            return R.drawable.ic_widget_flag_eu;
        }
        if (assetType == AssetType.FLAG && Intrinsics.areEqual(assetCode, "US")) {
            return R.drawable.ic_widget_flag_us;
        }
        // Metals and coins share one drawable. This covers COIN, for which createIconBitmap
        // returns null.
        if (assetType == AssetType.GOLD || assetType == AssetType.SILVER || assetType == AssetType.COPPER || assetType == AssetType.COIN) {
            return R.drawable.ic_widget_gold;
        }
        if (assetType == AssetType.CRYPTO) {
            return R.drawable.ic_widget_crypto;
        }
        // Commodity types and MARKET share the market drawable.
        if (SetsKt.setOf(AssetType.OIL, AssetType.GAS, AssetType.WHEAT, AssetType.CORN, AssetType.COFFEE, AssetType.SUGAR, AssetType.MARKET)
                .contains(assetType)) {
            return R.drawable.ic_widget_market;
        }
        // Everything else, including CURRENCY, gets the generic currency drawable.
        return R.drawable.ic_widget_currency;
    }

    /**
     * True only when the saved language is exactly "fa". A missing value or any other tag, such as
     * "fa-IR", counts as not Persian.
     */
    public static boolean isPersianLocale(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE);
        String language = prefs.getString("Locale.Helper.Selected.Language", "en");
        // getString may return null even with a default, so the value is replaced again.
        if (language == null) language = "en";
        return language.equals("fa");
    }

    /**
     * Swaps ASCII digits for Persian digit characters when the saved language is Persian. Any
     * other text, such as commas, points and markers, is kept.
     */
    @NonNull
    public static String toPersianDigits(@NonNull Context context, @NonNull String text) {

        if (!isPersianLocale(context)) return text;
        char[] persian = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
        // One replace per digit, indexed by its value. For example, "1,234" becomes the same
        // string with each of its four digits swapped and the comma kept.
        for (int digit = 0; digit < 10; digit++) text = text.replace((char) ('0' + digit), persian[digit]);
        return text;
    }

    /**
     * Works out the display title for a tile, giving bourse and GOLD tiles special handling before
     * the catalog lookup.
     */
    @NonNull
    public static String getRateTitle(@NonNull Context context, @NonNull Tile rate) {
        String code = rate.code;
        String title = rate.title;
        String group = rate.group;
        // Bourse tiles always use the transliterated title, whatever their code.
        if (Intrinsics.areEqual(group, "bourse")) return BourseCatalog.transliterate(title, isPersianLocale(context));
        if (Intrinsics.areEqual(code, "GOLD")) {
            if (isPersianLocale(context)) {
                // In Persian, one of two fixed strings is returned, picked by whether the group is
                // "crypto".
                return Intrinsics.areEqual(group, "crypto") ? "\u0627\u0646\u0633 \u0637\u0644\u0627" : "\u0637\u0644\u0627\u06cc \u062c\u0647\u0627\u0646\u06cc";
            }
            // In other languages the tile's own title is used, and "Gold" when it is blank.
            return !StringsKt.isBlank(title) ? title : "Gold";
        }
        return RateCatalog.displayName(code, title, group, isPersianLocale(context));
    }

    /**
     * Sets a drawn bitmap when createIconBitmap gives one, otherwise the fallback drawable for the
     * same rate and source.
     */
    public void setIconView(@NonNull ImageView target, @Nullable Tile rate, @Nullable String sourceName) {
        Bitmap icon = createIconBitmap(this, rate, sourceName);
        if (icon != null) target.setImageBitmap(icon);
        else target.setImageResource(getFallbackIconRes(rate, sourceName));
    }

    /**
     * Same choice as setIconView, written into RemoteViews for a widget. The bitmap is stored in
     * the RemoteViews when it is sent.
     */
    public void setIconRemote(@NonNull RemoteViews views, int viewId, @Nullable Tile rate, @Nullable String sourceName) {
        Bitmap icon = createIconBitmap(this, rate, sourceName);
        if (icon != null) views.setImageViewBitmap(viewId, icon);
        else views.setImageViewResource(viewId, getFallbackIconRes(rate, sourceName));
    }

    /**
     * Creates a WorkManager worker by class name through reflection. It needs a public constructor
     * taking (Context, WorkerParameters) and always returns a new, unused instance.
     */
    public ListenableWorker createWorker2(@NonNull Context context,
            @NonNull String workerClassName,
            @NonNull WorkerParameters workerParameters) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        Class<? extends ListenableWorker> workerClass;
        try {
            // asSubclass throws ClassCastException when the class is not a ListenableWorker, so
            // that case is logged and rethrown here too.
            workerClass = Class.forName(workerClassName).asSubclass(ListenableWorker.class);
        } catch (Throwable th2) {
            Logger.get().error(WorkManagerTags.TAG, "Invalid class: ".concat(workerClassName), th2);
            // Java's precise rethrow lets this Throwable be rethrown while the method declares
            // only the checked exceptions the try block can throw.
            throw th2;
        }
        ListenableWorker worker;
        try {
            Constructor<? extends ListenableWorker> constructor =
                    workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class);
            worker = constructor.newInstance(context, workerParameters);
        } catch (Throwable th) {
            Logger.get().error(WorkManagerTags.TAG, "Could not instantiate ".concat(workerClassName), th);
            throw th;
        }
        // A worker that has already been run cannot be handed to WorkManager again, so that case
        // fails with an IllegalStateException naming this factory and the worker class.
        if (worker.isUsed()) {
            throw new IllegalStateException(String.format("WorkerFactory (%s) returned an instance of a ListenableWorker (%s) which has already been invoked. createWorker() must always return a new instance of a ListenableWorker.", getClass().getName(), workerClassName));
        }

        return worker;
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {

        // getPackageInfo throws NameNotFoundException when the package is not installed. The array
        // comes from the returned PackageInfo unchanged.
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }

}
