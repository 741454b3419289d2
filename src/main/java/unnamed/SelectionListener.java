/*
 * Listener for radio-style buttons that stores the value a button stands for into a shared
 * ActionHolder when that button becomes checked.
 */
package unnamed;

import android.widget.CompoundButton;

public final class SelectionListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final ActionHolder target;
    public final String value;

    public SelectionListener(ActionHolder actionHolder, String str, int i) {
        this.mode = i;
        this.target = actionHolder;
        this.value = str;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Mode 1 and every other mode write the same way.
        switch (this.mode) {
            case 1: {
                ActionHolder this_setupRadioButton = this.target;
                String value = this.value;
                // Unchecked events are ignored, so target.value keeps the value of the button
                // checked most recently.
                if (isChecked) {
                    this_setupRadioButton.value = value;
                }
                return;
            }
        }
        ActionHolder this_setupActionRadioButton = this.target;
        String value = this.value;
        if (isChecked) {
            this_setupActionRadioButton.value = value;
        }
    }
}
