package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One side-menu row and the views applyTheme() recolours. arrowView is null on the badge row.
 */
public final class MenuItemHolder {
    public final View row;
    public final TextView titleView;
    public final TextView arrowView;
    public final ImageView iconView;
    public final boolean isGoldIcon;

    public MenuItemHolder(View row, TextView titleView, TextView arrowView, ImageView iconView, boolean isGoldIcon) {
        this.row = row;
        this.titleView = titleView;
        this.arrowView = arrowView;
        this.iconView = iconView;
        this.isGoldIcon = isGoldIcon;
    }
}
