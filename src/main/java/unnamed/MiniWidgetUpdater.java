/*
 * Each mini widget render is forwarded to CoroutineHelpers.updateTileWidget, passing
 * BonbastWidgetProvider and the MINI_REFRESH action string alongside the caller's snapshot,
 * generation and error flag.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.example.widgetbonbast.BonbastWidgetProvider;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/** Renders the mini widget; it is the tile widget in the mini layout. */
public final class MiniWidgetUpdater {
    private MiniWidgetUpdater() {
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int id, QuoteSnapshot snapshot, long generation, boolean errorState) throws IOException, NoSuchAlgorithmException {
        // Both checked exceptions come straight from updateTileWidget; nothing here catches them.
        CoroutineHelpers.updateTileWidget(context, manager, id, snapshot, generation, errorState, false, BonbastWidgetProvider.class, "rateo.app.widget.MINI_REFRESH");
    }
}
