package unnamed;

import android.widget.RadioGroup;

import java.util.Map;

/**
 * Maps the checked radio id back to its key. Kind 0 sets the theme of the appearance in the
 * holder, kind 1 stores the key itself (the refresh policy).
 */
public final class RadioSelectionListener implements RadioGroup.OnCheckedChangeListener {
    public final Map keysById;
    public final ActionHolder holder;
    public final int kind;

    public RadioSelectionListener(Map keysById, ActionHolder holder, int kind) {
        this.keysById = keysById;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        String key = (String) this.keysById.get(checkedId);
        // An id that is not in the map (for example -1 after clearCheck) changes nothing.
        if (key == null) {
            return;
        }
        if (this.kind == 0) {
            WidgetAppearance appearance = (WidgetAppearance) this.holder.value;
            this.holder.value = new WidgetAppearance(key, appearance.getOpacity(), appearance.getColorIndex(), appearance.getBrightness());
        } else {
            this.holder.value = key;
        }
    }
}
