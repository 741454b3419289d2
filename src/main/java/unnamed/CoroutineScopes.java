package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import java.util.Collections;
import java.util.Set;

public final class CoroutineScopes {
    private CoroutineScopes() {
    }

    /** Same steps as WidgetUtilsKt.refreshWatchlistWidget, for a mini widget. */
    public static void refreshMiniWidget(Context context, AppWidgetManager manager, int id, boolean forceRefresh) {
        WidgetPrefsHelper.applyPinnedOptions(context, manager, id);
        WidgetAppearanceUtils.initDefaultAppearance(context, manager, id);
        WidgetUpdaterKt.renderWidget(context, manager, id);
        WidgetRefreshHelper.refreshWidget(context, "mini", id, null, forceRefresh, 8);
    }

    /** The pulse regions whose state belongs to tab: the tab itself. */
    public static Set<PulseRegion> forTab(PulseRegion tab) {
        return Collections.singleton(tab);
    }
}
