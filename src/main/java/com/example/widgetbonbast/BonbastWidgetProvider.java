/*
 * Handles the system broadcasts for one kind of home-screen widget, the one whose targeted
 * refreshes use the "mini" kind. Each lifecycle callback passes the work to helper classes. New or
 * updated widgets get pinned options and a default appearance, are rendered, and are then
 * refreshed as a batch. Deleted widgets lose their stored preferences. Adding, deleting, enabling
 * or disabling widgets always reschedules the periodic updates. A custom broadcast action lets a
 * single widget id be refreshed on demand.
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
import unnamed.CoroutineScopes;
import unnamed.WidgetRefreshHelper;

public final class BonbastWidgetProvider extends AppWidgetProvider {
    /**
     * Start index for the loops over widget ids. The static initializer sets it to zero.
     */
    public static final int DEFAULT_INDEX;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // These getClass calls only force a NullPointerException on a null argument before any
        // work begins.
        context.getClass();
        intent.getClass();
        super.onReceive(context, intent);
        // The base class already routes standard widget broadcasts to the callbacks below, so only
        // the custom refresh action is handled here.
        if (Intrinsics.areEqual(intent.getAction(), "rateo.app.widget.MINI_REFRESH")) {
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            // Zero is both the getIntExtra fallback and the invalid widget id, so an intent
            // without an id is ignored.
            if (appWidgetId != 0) {
                AppWidgetManager instance = AppWidgetManager.getInstance(context);
                instance.getClass();
                CoroutineScopes.refreshMiniWidget(context, instance, appWidgetId, true);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getClass();
        appWidgetManager.getClass();
        appWidgetIds.getClass();
        int length = appWidgetIds.length;
        int i = DEFAULT_INDEX;
        // For each id, options and default appearance are applied before rendering. Keep that
        // order if steps are added.
        while (i < length) {
            int appWidgetId = appWidgetIds[i];
            int n = WidgetConfigActivity.invalidWidgetId;
            WidgetPrefsHelper.applyPinnedOptions(context, appWidgetManager, appWidgetId);
            WidgetAppearanceUtils.initDefaultAppearance(context, appWidgetManager, appWidgetId);
            WidgetUpdaterKt.renderWidget(context, appWidgetManager, appWidgetId);
            i++;
        }
        // After the loop the update schedule is rebuilt, and refreshAll runs once for the whole
        // batch rather than once per id.
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
        WidgetRefreshHelper.refreshAll(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        context.getClass();
        appWidgetIds.getClass();
        int length = appWidgetIds.length;
        int i = DEFAULT_INDEX;
        while (i < length) {
            int appWidgetId = appWidgetIds[i];
            int n = WidgetConfigActivity.invalidWidgetId;
            // Only the stored per-widget preferences are cleared here. The host removes the widget
            // itself.
            WidgetPrefsHelper.clearWidgetPrefs(context, appWidgetId);
            i++;
        }
        // The schedule is recomputed after each deletion batch, as it is in onEnabled and
        // onDisabled.
        WidgetRefreshHelper.scheduleWidgetUpdates(context);
    }

    @Override
    public final void onEnabled(Context context) {
        context.getClass();
        super.onEnabled(context);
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
        // A resize or other options change refreshes only this id, using "mini" as the target
        // kind.
        WidgetRefreshHelper.refreshTarget(i, context, "mini");
    }

    static {
        DEFAULT_INDEX = 0;
    }
}
