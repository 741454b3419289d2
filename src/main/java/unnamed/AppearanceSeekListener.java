package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

import com.example.widgetbonbast.WidgetConfigActivity;

import rateo.app.R;

/**
 * The seek bar progress is an index into the value table. Kind 1 sets the opacity, kind 0 the
 * brightness, and the label beside the bar shows the new value.
 */
public final class AppearanceSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final ActionHolder appearance;
    public final TextView label;
    public final WidgetConfigActivity activity;
    public final int kind;

    public AppearanceSeekListener(ActionHolder appearance, TextView label, WidgetConfigActivity activity, int kind) {
        this.appearance = appearance;
        this.label = label;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        WidgetAppearance current = (WidgetAppearance) this.appearance.value;
        if (this.kind == 1) {
            int opacity = WidgetAppearance.OPACITY_VALUES[progress];
            this.appearance.value = new WidgetAppearance(current.getTheme(), opacity, current.getColorIndex(), current.getBrightness());
            this.label.setText(this.activity.getString(R.string.widget_appearance_opacity_value,
                    WidgetStyle.toPersianDigits(this.activity, String.valueOf(opacity))));
        } else {
            int brightness = WidgetAppearance.BRIGHTNESS_VALUES[progress];
            this.appearance.value = new WidgetAppearance(current.getTheme(), current.getOpacity(), current.getColorIndex(), brightness);
            this.label.setText(this.activity.getString(R.string.widget_appearance_brightness_value,
                    WidgetStyle.toPersianDigits(this.activity, String.valueOf(brightness))));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
