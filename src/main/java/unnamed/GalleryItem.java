/*
 * Describes each widget kind the gallery can offer: its kind string, the provider class a pin
 * request names, and a string resource for its title. The static ALL list holds the four entries
 * in a fixed order, and the fields are never changed after construction.
 */
package unnamed;

import com.example.widgetbonbast.BonbastWidgetProvider;
import com.example.widgetbonbast.HeroWidgetProvider;
import com.example.widgetbonbast.SingleTileWidgetProvider;
import com.example.widgetbonbast.WatchlistWidgetProvider;

import java.util.Arrays;
import java.util.List;

import rateo.app.R;

/** A widget kind the gallery offers, with the provider a pin request names. */
public final class GalleryItem {
    /**
     * Arrays.asList returns a fixed-size list, so set works but add or remove throws. The
     * gallery's kinds can't be extended at runtime.
     */
    public static final List<GalleryItem> ALL = Arrays.asList(
            new GalleryItem("mini", BonbastWidgetProvider.class, R.string.widget_mini_label),
            new GalleryItem("hero", HeroWidgetProvider.class, R.string.widget_hero_label),
            new GalleryItem("strip", SingleTileWidgetProvider.class, R.string.widget_strip_label),
            new GalleryItem("watchlist", WatchlistWidgetProvider.class, R.string.widget_watchlist_label));

    /**
     * One of "mini", "hero", "strip" or "watchlist" for the entries in ALL.
     */
    public final String kind;
    public final Class<?> providerClass;
    /**
     * A string resource id, looked up by whoever displays the item.
     */
    public final int titleRes;

    public GalleryItem(String kind, Class<?> providerClass, int titleRes) {
        this.kind = kind;
        this.providerClass = providerClass;
        this.titleRes = titleRes;
    }
}
