package unnamed;

import android.content.Context;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Kind 5: a watchlist code as its spoken description (WidgetStyle.getDescription) for the widget's content description. */
public final class DescriptionFormatter implements Function1<Object, CharSequence> {
    private final List tiles;
    private final Context context;

    public DescriptionFormatter(int kind, List tiles, Context context) {
        this.tiles = tiles;
        this.context = context;
    }

    @Override
    public CharSequence invoke(Object code) {
        Tile tile = CurrencyCodes.findTile(tiles, (String) code);
        return WidgetStyle.getDescription(context, tile, tile == null);
    }
}
