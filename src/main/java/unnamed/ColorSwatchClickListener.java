package unnamed;

import android.view.View;

import com.example.widgetbonbast.WidgetConfigActivity;

import java.util.ArrayList;

/**
 * Picks the accent colour at the swatch's index and redraws the swatch row.
 */
public final class ColorSwatchClickListener implements View.OnClickListener {
    public final ActionHolder appearance;
    public final int index;
    public final ArrayList colorViews;
    public final WidgetConfigActivity activity;

    public ColorSwatchClickListener(ActionHolder appearance, int index, ArrayList colorViews, WidgetConfigActivity activity) {
        this.appearance = appearance;
        this.index = index;
        this.colorViews = colorViews;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        WidgetAppearance current = (WidgetAppearance) this.appearance.value;
        this.appearance.value = new WidgetAppearance(current.getTheme(), current.getOpacity(), this.index, current.getBrightness());
        WidgetConfigActivity.updateColorSwatches(this.colorViews, this.appearance, this.activity);
    }
}
