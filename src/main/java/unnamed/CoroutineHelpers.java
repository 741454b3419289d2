/*
 * Renders one-symbol home-screen widgets and builds the key for a drawn pulse region. The
 * five-argument updateTileWidget sets options and default appearance, renders, and then asks for a
 * refresh. The nine-argument overload finds the widget's tile in the snapshot and hashes every
 * input that shapes the drawing into a digest. It rebuilds the RemoteViews only when that digest
 * differs from the stored render state or a full update is due. It publishes under
 * RateoWidgetRefreshWorker.LOCK, and only for the current refresh generation, then saves the new
 * render state.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.RemoteViews;

import com.example.widgetbonbast.BonbastWidgetProvider;
import com.example.widgetbonbast.RateoWidgetRefreshWorker;
import com.example.widgetbonbast.WidgetShareActivity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import rateo.app.R;

public class CoroutineHelpers {
    protected CoroutineHelpers() {
    }

    /** Same steps as WidgetUtilsKt.refreshWatchlistWidget, for a hero or strip widget. */
    public static void updateTileWidget(Context context, AppWidgetManager manager, int id, boolean isHero, boolean forceRefresh) {
        // Options and the default appearance are set before the first render, and the refresh
        // request goes last, tagged "hero" or "strip" by the flag.
        WidgetPrefsHelper.applyPinnedOptions(context, manager, id);
        WidgetAppearanceUtils.initDefaultAppearance(context, manager, id);
        WidgetUpdaterKt.renderWidget(context, manager, id);
        WidgetRefreshHelper.refreshWidget(context, isHero ? "hero" : "strip", id, null, forceRefresh, 8);
    }

    /**
     * Renders a one-symbol widget (mini, strip or hero) like WidgetUtilsKt.updateWatchlistWidget: skipped when the
     * digest is unchanged, published only while generation is the current refresh generation.
     */
    public static void updateTileWidget(Context context, AppWidgetManager manager, int id, QuoteSnapshot snapshot, long generation, boolean errorState, boolean isHero, Class<?> providerClass, String action) throws IOException, NoSuchAlgorithmException {
        String symbol = WidgetPrefsHelper.getWidgetSymbol(context, id);
        WidgetAppearance appearance = WidgetAppearanceUtils.loadAppearance(context, id);
        // A non-hero widget gets a fixed config: buy hidden, change shown, chart hidden, 24h range
        // (argument order as in CustomizeSaveListener).
        HeroWidgetConfig hero = isHero ? ChildContainerSettingsKt.get(context, id) : new HeroWidgetConfig(false, true, false, "24h");
        // A hero widget takes widget_hero, the BonbastWidgetProvider class takes widget_mini, and
        // any other provider takes widget_strip.
        int layout = isHero ? R.layout.widget_hero : providerClass == BonbastWidgetProvider.class ? R.layout.widget_mini : R.layout.widget_strip;
        Tile tile = CurrencyCodes.findTile(snapshot != null ? snapshot.tiles : null, symbol);
        // A null snapshot means loading, not unavailable; only the error flag or a snapshot
        // lacking this symbol's tile counts as unavailable.
        boolean unavailable = errorState || (snapshot != null && tile == null);
        // Once a tile has been drawn (markRendered runs only with a tile), an unavailable result
        // leaves that drawing in place.
        if (unavailable && WidgetPrefsHelper.isRendered(context, id)) {
            return;
        }
        String language = context.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE).getString("Locale.Helper.Selected.Language", "en");
        // Any range other than 1h, 7d or 30d falls back to the 24h series.
        List trend = tile == null ? null : hero.chartRange.equals("1h") ? tile.trend1h : hero.chartRange.equals("7d") ? tile.trend7d : hero.chartRange.equals("30d") ? tile.trend30d : tile.trend24h;
        // The trend joins the digest only while the chart is shown, so trend changes alone never
        // redraw a chartless widget.
        List tileParts = tile == null ? null : Arrays.asList(tile.id, tile.group, tile.code, tile.title, tile.sell, tile.buy, tile.marketPrice, tile.getChange(hero.chartRange), hero.showChart ? trend : null);
        String digest = AppWidgetUtils.digest(layout, language, Checks.getPriceUnit(context), appearance, symbol, hero.showBuy, hero.showChange, hero.showChart, hero.chartRange, unavailable, snapshot != null ? Boolean.valueOf(snapshot.fromCache) : null, tileParts);
        RenderState renderState = AppWidgetUtils.loadRenderState(context, id);
        // A stale render state forces a full update and bypasses the digest comparison below.
        boolean fullUpdate = AppWidgetUtils.isRenderStateStale(context, id, layout);
        if (!fullUpdate && renderState != null && digest.equals(renderState.digest)) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        WidgetAppearanceUtils.applyWidgetTheme(views, appearance, new int[]{R.id.tvWidgetPrice}, isHero ? new int[]{R.id.tvWidgetMeta, R.id.tvWidgetBuy} : new int[]{R.id.tvWidgetMeta}, new int[]{R.id.tvWidgetSymbol}, new int[]{R.id.btnWidgetRefresh});
        WidgetStyle.setMarketClick(context, views, id, symbol, R.id.widgetRoot);
        WidgetStyle.setRefreshClick(context, views, id, providerClass, action);
        String label = WidgetStyle.getRateLabel(context, tile, symbol);
        // With no tile the price is a dash when unavailable and an ellipsis while loading.
        String price = tile != null ? WidgetStyle.formatPrice(context, tile, tile.sell) : unavailable ? "\u2014" : "\u2026";
        views.setTextViewText(R.id.tvWidgetSymbol, label);
        views.setTextViewText(R.id.tvWidgetPrice, price);
        WidgetStyle.STYLE_1.setIconRemote(views, R.id.ivWidgetIcon, tile, symbol);
        WidgetStyle.bindChangeView(views, R.id.tvWidgetChange, context, tile != null ? tile.getChange(hero.chartRange) : null);
        // 0 is View.VISIBLE and 8 is View.GONE.
        views.setViewVisibility(R.id.tvWidgetChange, hero.showChange ? 0 : 8);
        // Status text is chosen in priority order: unavailable, then loading (null snapshot), then
        // cached, then updated now.
        views.setTextViewText(R.id.tvWidgetMeta, WorkManagerUtils.getLocalizedString(context, unavailable ? R.string.widget_unavailable : snapshot == null ? R.string.widget_loading : snapshot.fromCache ? R.string.widget_cached_data : R.string.widget_updated_now));
        views.setContentDescription(R.id.widgetRoot, WidgetStyle.getDescription(context, tile, snapshot == null));
        if (layout != R.layout.widget_mini) {
            // Slot 8 of the widget's block of request codes (see WidgetStyle.setMarketClick).
            Intent share = new Intent(context, WidgetShareActivity.class).setData(Uri.parse("rateo://share/" + id)).putExtra("symbol", label).putExtra("price", price);
            // FLAG_UPDATE_CURRENT replaces the label and price extras on each render, and the
            // per-widget data URI keeps the intents of different widgets apart.
            views.setOnClickPendingIntent(R.id.btnWidgetShare, PendingIntent.getActivity(context, id * 10 + 8, share, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (isHero) {
            // The tile null check comes before reading tile.buy.
            boolean showBuy = hero.showBuy && tile != null && tile.buy != null;
            views.setViewVisibility(R.id.tvWidgetBuy, showBuy ? 0 : 8);
            if (showBuy) {
                views.setTextViewText(R.id.tvWidgetBuy, WorkManagerUtils.getLocalizedString(context, R.string.widget_buy_format, WidgetStyle.formatPrice(context, tile, tile.buy)));
            }
            // At least two points are needed because chartBitmap divides the width by size minus
            // one.
            Bitmap chart = hero.showChart && trend != null && trend.size() > 1 ? chartBitmap(trend, WidgetAppearanceUtils.ACCENT_COLORS[appearance.getAccent()]) : null;
            views.setViewVisibility(R.id.ivWidgetChart, chart != null ? 0 : 8);
            if (chart != null) views.setImageViewBitmap(R.id.ivWidgetChart, chart);
        }
        synchronized (RateoWidgetRefreshWorker.LOCK) {
            // A generation of 0 or less never publishes, and neither does one that differs from
            // the stored current_generation.
            if (generation > 0L && context.getApplicationContext().getSharedPreferences("rateo_widget_refresh", Context.MODE_PRIVATE).getLong("current_generation", 0L) == generation) {
                if (fullUpdate) {
                    // partiallyUpdateAppWidget merges into views the host already holds, so a
                    // stale layout needs the full replace.
                    manager.updateAppWidget(id, views);
                } else {
                    manager.partiallyUpdateAppWidget(id, views);
                }
                // Render state is saved only after publishing, so a dropped render is redone on
                // the next call.
                AppWidgetUtils.saveRenderState(context, id, layout, digest, null);
                if (tile != null) {
                    WidgetPrefsHelper.markRendered(context, id);
                }
            }
        }
    }

    /** A line through the trend's points, scaled to the bitmap. */
    private static Bitmap chartBitmap(List trend, int color) {
        // One pass finds the lowest and highest trend values to scale against.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (Object point : trend) {
            double value = ((Number) point).doubleValue();
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        Bitmap bitmap = Bitmap.createBitmap(240, 80, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(3f);
        Canvas canvas = new Canvas(bitmap);
        // A flat series gets a span of 1, which avoids a zero divisor and draws the line along y =
        // 76.
        double span = max > min ? max - min : 1.0;
        float step = 240f / (trend.size() - 1);
        for (int i = 1; i < trend.size(); i++) {
            // The minimum maps to y = 76 and the maximum to y = 4, leaving a 4-pixel margin; e.g.
            // trend 10, 20, 15 gives span 10, step 120 and points (0,76), (120,4), (240,40).
            float y0 = (float) (76 - (((Number) trend.get(i - 1)).doubleValue() - min) / span * 72);
            float y1 = (float) (76 - (((Number) trend.get(i)).doubleValue() - min) / span * 72);
            canvas.drawLine((i - 1) * step, y0, i * step, y1, paint);
        }
        return bitmap;
    }

    /**
     * The key a drawn market pulse region is known by: its data signature with everything else
     * that changes the drawing. Blank while there is no data signature, so nothing counts as drawn.
     */
    public static String buildPulseKey(String signature, String language, String chartRange, String cacheKey, PulseRegion scope) {
        if (signature == null || signature.trim().isEmpty()) {
            return "";
        }
        // Scope name, language, range, cache key and signature are joined with "|", so a change in
        // any of them gives a different key.
        return scope.name() + "|" + language + "|" + chartRange + "|" + cacheKey + "|" + signature;
    }
}
