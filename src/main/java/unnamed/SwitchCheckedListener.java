package unnamed;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function1;

/**
 * Passes the new checked state of a switch to its callback.
 */
public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Function1 onChecked;
    public final int kind;

    public SwitchCheckedListener(Function1 onChecked, int kind) {
        this.onChecked = onChecked;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.onChecked.invoke(isChecked);
    }
}
