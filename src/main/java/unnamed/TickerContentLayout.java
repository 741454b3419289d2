package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/** The ticker's moving content: two identical rows side by side, translated as one. */
public final class TickerContentLayout extends LinearLayout {
    public TickerContentLayout(Context context) {
        super(context);
    }
}
