/*
 * Handles a click by the value of kind, casting target to the type that branch needs. Kind 3
 * toggles a calendar picker between selector modes, 2 cancels a dialog on an outside tap, 1
 * forwards dialog button presses, and 0 closes a mode. Any other value collapses a toolbar's
 * expanded action view. A target of the wrong type for its kind fails with ClassCastException on
 * the first click.
 */
package unnamed;

import android.content.res.TypedArray;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import rateo.app.R;

// One listener class serves several views; kind selects which one.
public final class MultiClickListener
        implements View.OnClickListener {
    /**
     * Values 0 to 3 pick a branch; every other value reaches the toolbar code after the switch.
     */
    public final int kind;

    public final Object target;

    public MultiClickListener(int n, Object object) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        int n = this.kind;
        Object object2 = this.target;
        switch (n) {
            case 3: {
                CalendarPickerFragment picker = (CalendarPickerFragment) object2;
                n = picker.selectorMode;
                // Mode 2 switches to 1 and announces day selection, mode 1 switches to 2 and
                // announces year selection; other modes are ignored.
                if (n == 2) {
                    picker.setSelector(1);
                    picker.dayFrame.announceForAccessibility(picker.requireContext().getResources().getString(R.string.mtrl_picker_toggled_to_day_selection));
                    return;
                }
                if (n != 1) return;
                picker.setSelector(2);
                picker.yearFrame.announceForAccessibility(picker.requireContext().getResources().getString(R.string.mtrl_picker_toggled_to_year_selection));
                return;
            }
            case 2: {
                DialogHost dialog = (DialogHost) object2;
                if (!dialog.cancelable || !dialog.isShowing()) return;
                // The theme's close-on-touch-outside attribute is read only once and cached on the
                // dialog; it defaults to true when unset.
                if (!dialog.windowFlagsRead) {
                    TypedArray array = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                    dialog.closeOnTouchOutside = array.getBoolean(0, true);
                    array.recycle();
                    dialog.windowFlagsRead = true;
                }
                if (!dialog.closeOnTouchOutside) return;
                dialog.cancel();
                return;
            }
            case 1: {
                AlertDialogController controller = (AlertDialogController) object2;
                // Send the pressed button's message, then notify the dialog's handler.
                Message message = null;
                if (view == controller.positiveButton && controller.positiveMessage != null) {
                    // Message.obtain copies the stored message, so the template stays usable for
                    // later clicks.
                    message = Message.obtain(controller.positiveMessage);
                } else if (view == controller.negativeButton && controller.negativeMessage != null) {
                    message = Message.obtain(controller.negativeMessage);
                } else if (view == controller.neutralButton && controller.neutralMessage != null) {
                    message = Message.obtain(controller.neutralMessage);
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Sent on every click, even when no button message matched.
                controller.handler.obtainMessage(1, controller.dialog).sendToTarget();
                return;
            }
            case 0: {
                ((ClosableMode) object2).close();
                return;
            }
        }
        // Does nothing when there is no presenter or no expanded item.
        ExpandedActionPresenter presenter = ((Toolbar) object2).mExpandedMenuPresenter;
        ExpandableMenuItem item = presenter == null ? null : presenter.currentExpandedItem;
        if (item == null) return;
        item.collapseActionView();
    }
}
