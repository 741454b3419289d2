/*
 * Drives the watchlist home-screen widget from system broadcasts. The update, delete, enable and
 * disable callbacks match SingleTileWidgetProvider: the same per-id options, appearance and render
 * calls, prefs clearing on delete, and rescheduling throughout. A watchlist refresh action redraws
 * one widget through refreshWatchlistWidget. Option changes refresh the id under the "watchlist"
 * target. The static id arrays give the layout's four row slots and their views.
 */
package com.example.widgetbonbast;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import rateo.app.R;

import unnamed.WidgetAppearanceUtils;
import unnamed.WidgetPrefsHelper;
import unnamed.WidgetUpdaterKt;
import unnamed.WidgetUtilsKt;
import kotlin.jvm.internal.Intrinsics;
import unnamed.WidgetRefreshHelper;

public final class WatchlistWidgetProvider extends AppWidgetProvider {
    /**
     * The row, icon, symbol, price and change arrays are parallel, so index i names every view of
     * row i, from 0 to 3. dividerIds has three entries, one for each gap between the four rows, so
     * it must not be indexed with the last row's index.
     */
    public static final int[] rowIds = new int[]{R.id.widgetRow1, R.id.widgetRow2, R.id.widgetRow3, R.id.widgetRow4};
    public static final int[] dividerIds = new int[]{R.id.widgetDivider1, R.id.widgetDivider2, R.id.widgetDivider3};
    public static final int[] iconIds = new int[]{R.id.ivWidgetIcon1, R.id.ivWidgetIcon2, R.id.ivWidgetIcon3, R.id.ivWidgetIcon4};
    public static final int[] symbolIds = new int[]{R.id.tvWidgetSymbol1, R.id.tvWidgetSymbol2, R.id.tvWidgetSymbol3, R.id.tvWidgetSymbol4};
    public static final int[] priceIds = new int[]{R.id.tvWidgetPrice1, R.id.tvWidgetPrice2, R.id.tvWidgetPrice3, R.id.tvWidgetPrice4};
    public static final int[] changeIds = new int[]{R.id.tvWidgetChange1, R.id.tvWidgetChange2, R.id.tvWidgetChange3, R.id.tvWidgetChange4};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int count = appWidgetIds.length;

        for (int index = 0; index < count; ++index) {
            int appWidgetId = appWidgetIds[index];
            int invalidWidgetId = WidgetConfigActivity.invalidWidgetId;
            // Same per-id order as the tile provider: pinned options, then default appearance,
            // then updateWidget.
            WidgetPrefsHelper.applyPinnedOptions(context, appWidgetManager, appWidgetId);
            WidgetAppearanceUtils.initDefaultAppearance(context, appWidgetManager, appWidgetId);
            WidgetUpdaterKt.updateWidget(context, appWidgetManager, appWidgetId);
        }

        // Runs once after the loop, including when no ids are passed.
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
        WidgetRefreshHelper.refreshAll(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        int count = appWidgetIds.length;

        for (int index = 0; index < count; ++index) {
            int appWidgetId = appWidgetIds[index];
            int invalidWidgetId = WidgetConfigActivity.invalidWidgetId;
            // Removes each deleted id's stored prefs; the scheduler is called once afterward.
            WidgetPrefsHelper.clearWidgetPrefs(context, appWidgetId);
        }

        WidgetRefreshHelper.scheduleWidgetUpdates(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Standard widget actions are already handled by super.onReceive; areEqual returns false
        // for a null action, so such intents are ignored.
        if (Intrinsics.areEqual(intent.getAction(), "rateo.app.widget.WATCHLIST_REFRESH")) {
            int widgetId = intent.getIntExtra("appWidgetId", 0);
            // A missing appWidgetId extra defaults to 0, which is never refreshed.
            if (widgetId != 0) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                // The watchlist refresh passes true as its final flag.
                WidgetUtilsKt.refreshWatchlistWidget(context, manager, widgetId, true);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Each size or option change triggers one refresh, of this id only.
        WidgetRefreshHelper.refreshTarget(appWidgetId, context, "watchlist");
    }
}
