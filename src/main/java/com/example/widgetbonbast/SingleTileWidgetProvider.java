/*
 * Drives the single-tile home-screen widget from system broadcasts. On update, each id gets its
 * pinned options, default appearance and a render through helper calls; then refresh scheduling
 * and a refresh of all widgets run once. Deletion clears each id's stored prefs. A custom refresh
 * action redraws one tile, and option changes refresh one id under the "strip" target. Every
 * lifecycle callback except the two refresh paths ends by calling scheduleWidgetUpdates.
 */
package com.example.widgetbonbast;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.CoroutineHelpers;
import unnamed.WidgetAppearanceUtils;
import unnamed.WidgetPrefsHelper;
import unnamed.WidgetUpdaterKt;
import kotlin.jvm.internal.Intrinsics;
import unnamed.WidgetRefreshHelper;

public final class SingleTileWidgetProvider extends AppWidgetProvider {
    /**
     * Holds 0, the same value onReceive passes as the getIntExtra default and then treats as "no
     * widget id".
     */
    public static final int INVALID_WIDGET_ID;

    static {
        INVALID_WIDGET_ID = 0;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int count = appWidgetIds.length;

        for (int index = 0; index < count; ++index) {
            int appWidgetId = appWidgetIds[index];
            int invalidWidgetId = WidgetConfigActivity.invalidWidgetId;
            // For each id the three calls run in this fixed order: options, then appearance, then
            // updateWidget.
            WidgetPrefsHelper.applyPinnedOptions(context, appWidgetManager, appWidgetId);
            WidgetAppearanceUtils.initDefaultAppearance(context, appWidgetManager, appWidgetId);
            WidgetUpdaterKt.updateWidget(context, appWidgetManager, appWidgetId);
        }

        // Scheduling and refreshAll run once after the loop, not once per id, and still run when
        // appWidgetIds is empty.
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
        WidgetRefreshHelper.refreshAll(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        int count = appWidgetIds.length;

        for (int index = 0; index < count; ++index) {
            int appWidgetId = appWidgetIds[index];
            int invalidWidgetId = WidgetConfigActivity.invalidWidgetId;
            // Only the stored prefs of each deleted id are cleared here; rescheduling follows once
            // after the loop.
            WidgetPrefsHelper.clearWidgetPrefs(context, appWidgetId);
        }

        WidgetRefreshHelper.scheduleWidgetUpdates(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Enabling (first instance added) and disabling (last removed) both go through the same
        // scheduler call.
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget actions to onUpdate, onDeleted and the
        // other callbacks, so the custom action check below only adds to that. areEqual is
        // null-safe, so an intent without an action is simply ignored.
        super.onReceive(context, intent);
        if (Intrinsics.areEqual(intent.getAction(), "rateo.app.widget.STRIP_REFRESH")) {
            int widgetId = intent.getIntExtra("appWidgetId", 0);
            // An intent that lacks the id extra yields 0 and is dropped without touching any
            // widget.
            if (widgetId != 0) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                CoroutineHelpers.updateTileWidget(context, manager, widgetId, false, true);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize or other option change refreshes only this id, under the "strip" target.
        WidgetRefreshHelper.refreshTarget(appWidgetId, context, "strip");
    }
}
