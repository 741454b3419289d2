package unnamed;

import android.widget.CompoundButton;

/**
 * Passes the new checked state of a switch to its callback.
 */
public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final BooleanConsumer onChecked;
    public final int kind;

    public SwitchCheckedListener(BooleanConsumer onChecked, int kind) {
        this.onChecked = onChecked;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.onChecked.accept(isChecked);
    }
}
