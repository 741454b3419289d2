/*
 * A popup helper for an action menu presenter, working in two modes: mode 0 shows a submenu and
 * mode 1 shows the overflow menu. Each constructor hands the presenter's callback to the popup.
 * onDismiss clears the presenter's reference for the matching mode, so the presenter no longer
 * holds a closed popup.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import rateo.app.R;

public final class OverflowMenuPopup
extends MenuPopupHelper {
    public final int mode;
    public final ActionMenuPresenter owner;

    public OverflowMenuPopup(ActionMenuPresenter actionMenuPresenter, Context context, SubMenuBuilder subMenu, View anchor) {
        super(context, subMenu, anchor, false, R.attr.actionOverflowMenuStyle, 0);
        this.mode = 0;
        this.owner = actionMenuPresenter;
        // Items that are not shown as action buttons anchor to the overflow button.
        if ((subMenu.item.flags & 0x20) != 32) {
            View overflowButton = actionMenuPresenter.overflowButton;
            // Falls back to the presenter's menu view when there is no overflow button.
            this.anchorView = overflowButton == null ? (View) actionMenuPresenter.menuView : overflowButton;
        }
        // The callback is stored, and also set on the popup when one already exists.
        PresenterCallback callback = actionMenuPresenter.actionCallback;
        this.presenterCallback = callback;
        MenuPresenter popup = this.popup;
        if (popup != null) {
            popup.setCallback(callback);
        }
    }

    public OverflowMenuPopup(ActionMenuPresenter actionMenuPresenter, Context context, MenuBuilder menuBuilder, View anchor) {
        super(context, menuBuilder, anchor, true, R.attr.actionOverflowMenuStyle, 0);
        this.mode = 1;
        this.owner = actionMenuPresenter;
        this.dropDownGravity = 8388613;
        PresenterCallback callback = actionMenuPresenter.actionCallback;
        this.presenterCallback = callback;
        MenuPresenter popup = this.popup;
        if (popup != null) {
            popup.setCallback(callback);
        }
    }

    @Override
    public final void onDismiss() {
        int n = this.mode;
        ActionMenuPresenter actionMenuPresenter = this.owner;
        switch (n) {
            // The default case covers mode 1: it closes the whole menu, then drops overflowPopup
            // before the superclass dismissal.
            default: {
                MenuBuilder menuBuilder = actionMenuPresenter.menu;
                if (menuBuilder != null) {
                    menuBuilder.close(true);
                }
                actionMenuPresenter.overflowPopup = null;
                super.onDismiss();
                break;
            }
            case 0: {
                // Submenu mode only clears subMenuPopup and leaves the parent menu open.
                actionMenuPresenter.subMenuPopup = null;
                super.onDismiss();
            }
        }
    }
}
