/*
 * Handles broadcasts for the widget kind whose targeted refreshes use "hero". Lifecycle callbacks
 * follow the same pattern as the other provider. Updates apply pinned options and a default
 * appearance, render, then rebuild the schedule and refresh all widgets once. Deletion clears
 * stored preferences. Enable, disable and delete all reschedule updates. The custom refresh action
 * differs: it applies the same per-widget setup and render, then asks for a refresh of that one id
 * only.
 */
package com.example.widgetbonbast;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.WidgetAppearanceUtils;
import unnamed.WidgetPrefsHelper;
import unnamed.WidgetUpdaterKt;
import kotlin.jvm.internal.Intrinsics;
import unnamed.WidgetRefreshHelper;

public final class HeroWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.getClass();
        intent.getClass();
        super.onReceive(context, intent);

        // Any broadcast other than the hero refresh action stops here, after the base class has
        // dispatched it.
        if (!Intrinsics.areEqual(intent.getAction(), "rateo.app.widget.HERO_REFRESH")) return;

        int appWidgetId = intent.getIntExtra("appWidgetId", 0);
        // Zero is the getIntExtra fallback and the invalid widget id, so an intent without an id
        // does nothing.
        if (appWidgetId == 0) return;

        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        instance.getClass();

        int n = WidgetConfigActivity.invalidWidgetId;

        // The same options, appearance and render sequence as onUpdate runs before the targeted
        // refresh call.
        WidgetPrefsHelper.applyPinnedOptions(context, instance, appWidgetId);
        WidgetAppearanceUtils.initDefaultAppearance(context, instance, appWidgetId);
        WidgetUpdaterKt.renderWidget(context, instance, appWidgetId);
        // Unlike onUpdate, which calls refreshAll, this refreshes only this id under the "hero"
        // kind.
        WidgetRefreshHelper.refreshWidget(context, "hero", appWidgetId, null, true, 8);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getClass();
        appWidgetManager.getClass();
        appWidgetIds.getClass();
        int length = appWidgetIds.length;
        int i = 0;
        // For each id, options and default appearance are applied before rendering, in the same
        // order as the mini provider.
        while (i < length) {
            int appWidgetId = appWidgetIds[i];
            int n = WidgetConfigActivity.invalidWidgetId;
            WidgetPrefsHelper.applyPinnedOptions(context, appWidgetManager, appWidgetId);
            WidgetAppearanceUtils.initDefaultAppearance(context, appWidgetManager, appWidgetId);
            WidgetUpdaterKt.renderWidget(context, appWidgetManager, appWidgetId);
            i++;
        }
        // The schedule is rebuilt once, and all widgets are refreshed once for the whole batch.
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
        WidgetRefreshHelper.refreshAll(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        context.getClass();
        appWidgetIds.getClass();
        int length = appWidgetIds.length;
        int i = 0;
        while (i < length) {
            int appWidgetId = appWidgetIds[i];
            int n = WidgetConfigActivity.invalidWidgetId;
            // Only stored per-widget preferences are removed. The host drops the widget itself.
            WidgetPrefsHelper.clearWidgetPrefs(context, appWidgetId);
            i++;
        }
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
    }

    @Override
    public final void onEnabled(Context context) {
        context.getClass();
        super.onEnabled(context);
        // Both the first widget being added and the last being removed recompute the update
        // schedule.
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
    }

    @Override
    public final void onDisabled(Context context) {
        context.getClass();
        super.onDisabled(context);
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        context.getClass();
        appWidgetManager.getClass();
        bundle.getClass();
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
        // An options change such as a resize refreshes only this id, with "hero" as the target
        // kind.
        WidgetRefreshHelper.refreshTarget(i, context, "hero");
    }
}
