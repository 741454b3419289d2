/*
 * Handles a click on a widget gallery item in one of two modes fixed at construction. Mode 0 opens
 * the activity's widget configuration dialog for the item's kind, and any other mode asks the
 * launcher to pin that item's widget. The pin path reads the saved gallery appearance, refresh
 * mode and symbol along with the shared display settings. It writes these into both a broadcast
 * intent for WidgetPinReceiver and an extras bundle, then calls requestPinAppWidget and reports
 * the outcome in a toast.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.example.widgetbonbast.RateoHubActivity;
import com.example.widgetbonbast.WidgetPinReceiver;

import androidx.appcompat.app.AlertDialog;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import rateo.app.R;

public final class WidgetPinClickListener implements View.OnClickListener {
    public final int mode;
    public final GalleryItem item;
    public final RateoHubActivity activity;

    public WidgetPinClickListener(RateoHubActivity activity, GalleryItem item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        GalleryItem galleryItem = this.item;
        RateoHubActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int initialFlag = RateoHubActivity.INITIAL_FLAG;
                activity.showWidgetConfigDialog(galleryItem.kind, new ConfigCallback(activity, 10));
                return;
            }
            default: {
                int initialFlag = RateoHubActivity.INITIAL_FLAG;
                // requestPinAppWidget exists only from API 26, so older devices get an explanatory
                // dialog and nothing is requested.
                if (Build.VERSION.SDK_INT < 26) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle(R.string.gallery_title);
                    dialog.setMessage(R.string.widget_pin_unsupported);
                    dialog.setPositiveButton(android.R.string.ok, null);
                    dialog.create().show();
                    return;
                }
                AppWidgetManager manager = AppWidgetManager.getInstance(activity);
                // On API 26 and above the current launcher may still not support pinning, so the
                // same dialog is shown instead.
                if (!manager.isRequestPinAppWidgetSupported()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle(R.string.gallery_title);
                    dialog.setMessage(R.string.widget_pin_unsupported);
                    dialog.setPositiveButton(android.R.string.ok, null);
                    dialog.create().show();
                    return;
                }
                int[] accentColors = WidgetAppearanceUtils.ACCENT_COLORS;
                String kind = galleryItem.kind;
                WidgetAppearance galleryAppearance = WidgetAppearanceUtils.loadGalleryAppearance(activity, kind);
                SharedPreferences sharedPreferences = activity.getSharedPreferences("rateo_widget_refresh_policy_v1", Context.MODE_PRIVATE);
                // Any stored value other than "manual", including a missing key, is normalized to
                // "hourly".
                String refreshMode = sharedPreferences.getString("gallery_".concat(kind), "hourly");
                if (Intrinsics.areEqual(refreshMode, "manual")) {
                    refreshMode = "manual";
                } else {
                    refreshMode = "hourly";
                }
                Intent intent = new Intent(activity, WidgetPinReceiver.class);
                intent.putExtra("pin.kind", kind);
                // Falls back to "cur_usd" both when the key is absent and when the stored value is
                // null.
                String symbol = activity.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).getString("gallery_symbol_".concat(kind), "cur_usd");
                if (symbol == null) {
                    symbol = "cur_usd";
                }
                intent.putExtra("pin.symbol", symbol);
                // The watchlist is joined with commas and a limit of -1 (no limit), so the "..."
                // truncation marker is never appended.
                intent.putExtra("pin.watchlist", CollectionsKt.joinToString(Checks.getWatchlist(activity), ",", "", "", -1, "...", null));
                intent.putExtra("pin.show_buy", Checks.isShowBuy(activity));
                intent.putExtra("pin.show_change", Checks.isShowChange(activity));
                intent.putExtra("pin.show_chart", Checks.isShowChart(activity));
                intent.putExtra("pin.range", Checks.getRange(activity));
                WidgetAppearance intentAppearance = WidgetAppearanceUtils.copyOf(galleryAppearance);
                intent.putExtra("rateo.widget.appearance.mode", intentAppearance.getMode());
                intent.putExtra("rateo.widget.appearance.opacity", intentAppearance.getOpacity());
                intent.putExtra("rateo.widget.appearance.accent", intentAppearance.getAccent());
                intent.putExtra("rateo.widget.appearance.brightness", intentAppearance.getBrightness());
                intent.putExtra("rateo.widget.refresh.mode", refreshMode.equals("manual") ? "manual" : "hourly");
                // The bundle repeats every intent extra under the same keys. The symbol and the
                // Checks values are fetched again rather than reused, so a new key has to be added
                // in both places.
                Bundle bundle = new Bundle();
                bundle.putString("pin.kind", kind);
                String bundleSymbol = activity.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE).getString("gallery_symbol_".concat(kind), "cur_usd");
                bundle.putString("pin.symbol", bundleSymbol == null ? "cur_usd" : bundleSymbol);
                bundle.putString("pin.watchlist", CollectionsKt.joinToString(Checks.getWatchlist(activity), ",", "", "", -1, "...", null));
                bundle.putBoolean("pin.show_buy", Checks.isShowBuy(activity));
                bundle.putBoolean("pin.show_change", Checks.isShowChange(activity));
                bundle.putBoolean("pin.show_chart", Checks.isShowChart(activity));
                bundle.putString("pin.range", Checks.getRange(activity));
                WidgetAppearance bundleAppearance = WidgetAppearanceUtils.copyOf(galleryAppearance);
                bundle.putString("rateo.widget.appearance.mode", bundleAppearance.getMode());
                bundle.putInt("rateo.widget.appearance.opacity", bundleAppearance.getOpacity());
                bundle.putInt("rateo.widget.appearance.accent", bundleAppearance.getAccent());
                bundle.putInt("rateo.widget.appearance.brightness", bundleAppearance.getBrightness());
                bundle.putString("rateo.widget.refresh.mode", refreshMode.equals("manual") ? "manual" : "hourly");
                // An extra flag bit is OR-ed into the PendingIntent flags only on API 31 and
                // above.
                int mutableFlag = Build.VERSION.SDK_INT >= 31 ? 33554432 : 0;
                // The request code is the current time masked to its low 31 bits, which keeps it
                // non-negative and normally different on each click. For example, low bits of
                // 0x80000005 become 5.
                PendingIntent broadcast = PendingIntent.getBroadcast(activity, (int) (System.currentTimeMillis() & 2147483647L), intent, 134217728 | mutableFlag);
                // The ComponentName built from the activity and providerClass names the provider
                // inside this app's package.
                ComponentName componentName = new ComponentName(activity, galleryItem.providerClass);
                // The boolean from requestPinAppWidget picks the toast text: the "requested"
                // message when the request went through, and the unsupported message otherwise.
                Toast.makeText(activity, manager.requestPinAppWidget(componentName, bundle, broadcast) ? R.string.widget_pin_requested : R.string.widget_pin_unsupported, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
