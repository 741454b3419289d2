/*
 * Sets up a widget that has just been pinned, using the extras of the broadcast that carries its
 * id, and ignores an intent without a valid id. For a valid id it applies pinned options and
 * stores the appearance and refresh mode sent with the pin, or falls back to defaults. It then
 * schedules periodic updates. Last it reads the pin kind and symbol, and for each kind saves that
 * widget's settings and then refreshes it. Watchlist, hero, mini and strip are handled; any other
 * kind, including a missing one, gets only the common setup.
 */
package com.example.widgetbonbast;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import java.util.ArrayList;
import java.util.List;

import unnamed.CoroutineHelpers;
import unnamed.WidgetAppearance;
import unnamed.WidgetAppearanceUtils;
import unnamed.WidgetPrefsHelper;
import unnamed.WidgetRefreshHelper;
import unnamed.WidgetUpdaterKt;
import unnamed.WidgetUtilsKt;
import unnamed.ChildContainerSettingsKt;
import unnamed.HeroWidgetConfig;
import unnamed.Checks;
import unnamed.CoroutineScopes;

import kotlin.text.StringsKt;

public final class WidgetPinReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling getClass on each argument throws NullPointerException at once if either is null.
        context.getClass();
        intent.getClass();
        // "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID; a missing extra
        // yields INVALID_APPWIDGET_ID, and then no work is done.
        int widgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int i = WidgetConfigActivity.invalidWidgetId;
            appWidgetManager.getClass();
            WidgetPrefsHelper.applyPinnedOptions(context, appWidgetManager, widgetId);
            int[] accentColors = WidgetAppearanceUtils.ACCENT_COLORS;
            // When no appearance is built from the extras, the widget gets the default appearance
            // instead.
            WidgetAppearance widgetAppearance = WidgetAppearanceUtils.fromBundle(intent.getExtras());
            if (widgetAppearance != null) {
                WidgetAppearanceUtils.saveAppearance(context, widgetId, widgetAppearance);
            } else {
                WidgetAppearanceUtils.initDefaultAppearance(context, appWidgetManager, widgetId);
            }
            BaseBundle extras = intent.getExtras();
            String str = null;
            // A present key selects "manual" or "hourly"; a missing key keeps the widget's default mode.
            String refreshMode = (extras == null || !extras.containsKey("rateo.widget.refresh.mode")) ? null
                    : ("manual".equals(extras.getString("rateo.widget.refresh.mode")) ? "manual" : "hourly");
            // Any stored value other than exactly "manual", including a null string, yields
            // "hourly".
            if (refreshMode != null) {
                WidgetUpdaterKt.updateWithMode(widgetId, context, refreshMode);
            } else {
                WidgetUpdaterKt.applyDefaultRefreshMode(context, appWidgetManager, widgetId);
            }
            // Runs for every valid id, whatever the pin kind.
            WidgetRefreshHelper.scheduleWidgetUpdates(context);
            String stringExtra = intent.getStringExtra("pin.kind");
            // A missing kind becomes "" so the String switch below does not throw on null; it
            // simply matches no case.
            if (stringExtra == null) {
                stringExtra = "";
            }
            String stringExtra2 = intent.getStringExtra("pin.symbol");
            // Symbol rule traced: " EUR " trims to "EUR"; "   " trims to "", becomes null and so
            // falls back to "USD"; a missing extra also gives "USD".
            String strTrim = stringExtra2 != null ? StringsKt.trim((CharSequence) stringExtra2).toString() : null;
            if (strTrim != null) {
                if (strTrim.length() <= 0) {
                    strTrim = null;
                }
                str = strTrim != null ? strTrim : "USD";
            }
            if (str == null) {
                str = "USD";
            }
            switch (stringExtra) {
                case "watchlist":
                    String stringExtra3 = intent.getStringExtra("pin.watchlist");
                    List watchlist;
                    if (stringExtra3 != null) {
                        ArrayList arrayList = new ArrayList();
                        // Splits on commas and drops blank entries, so "USD,,EUR" gives [USD,
                        // EUR]; entries are not trimmed, so " EUR" keeps its leading space.
                        for (Object obj : StringsKt.split(stringExtra3, new char[]{','}, false, 0)) {
                            if (!StringsKt.isBlank((String) obj)) {
                                arrayList.add(obj);
                            }
                        }
                        watchlist = arrayList;
                    } else {
                        // Without the extra the list comes from the default watchlist; an empty
                        // extra string instead yields an empty list, because its single "" entry
                        // is blank.
                        watchlist = Checks.defaultWatchlist(context);
                    }
                    int i2 = WidgetConfigActivity.invalidWidgetId;
                    WidgetPrefsHelper.saveWatchlist(widgetId, context, watchlist);
                    int[] rowIds = WatchlistWidgetProvider.rowIds;
                    WidgetUtilsKt.refreshWatchlistWidget(context, appWidgetManager, widgetId, false);
                    break;
                case "hero":
                    WidgetPrefsHelper.saveWidgetSymbol(widgetId, context, str);
                    String range = intent.getStringExtra("pin.range");
                    // Each display flag defaults to true and the range defaults to "24h" when its
                    // extra is absent.
                    HeroWidgetConfig heroConfig = new HeroWidgetConfig(intent.getBooleanExtra("pin.show_buy", true), intent.getBooleanExtra("pin.show_change", true), intent.getBooleanExtra("pin.show_chart", true), range == null ? "24h" : range);
                    ChildContainerSettingsKt.saveHeroConfig(context, widgetId, heroConfig);
                    int i3 = SingleTileWidgetProvider.INVALID_WIDGET_ID;
                    // Hero and strip share this refresh call and differ only in the first boolean,
                    // which is true for hero.
                    CoroutineHelpers.updateTileWidget(context, appWidgetManager, widgetId, true, false);
                    break;
                case "mini":
                    WidgetPrefsHelper.saveWidgetSymbol(widgetId, context, str);
                    int i4 = BonbastWidgetProvider.DEFAULT_INDEX;
                    CoroutineScopes.refreshMiniWidget(context, appWidgetManager, widgetId, false);
                    break;
                case "strip":
                    WidgetPrefsHelper.saveWidgetSymbol(widgetId, context, str);
                    int i5 = SingleTileWidgetProvider.INVALID_WIDGET_ID;
                    CoroutineHelpers.updateTileWidget(context, appWidgetManager, widgetId, false, false);
                    break;
            }
        }
    }
}
