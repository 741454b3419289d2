/*
 * Deferred actions on a list popup, chosen by kind. Kind 0 hides the list selection and requests
 * layout. Any other kind shows the popup again when its attached list holds more items than child
 * views and its child count is within expandMaximum.
 */
package unnamed;

import android.view.View;

public final class PopupRunnable implements Runnable {
    public final int kind;
    public final ListPopup owner;

    public PopupRunnable(ListPopup owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ListPopup this$0 = this.owner;
        switch (kind) {
            case 0:
                {
                    PopupListView dropDownListView = this$0.listView;
                    if (dropDownListView != null) {
                        dropDownListView.setListSelectionHidden(true);
                        dropDownListView.requestLayout();
                    }
                    return;
                }
            default:
                {
                    View listView = this$0.listView;
                    // Re-shows the popup when it holds more items than it currently displays
                    if (listView != null && listView.isAttachedToWindow()
                            && this$0.listView.getCount() > this$0.listView.getChildCount()
                            && this$0.listView.getChildCount() <= this$0.expandMaximum) {
                        // For example, 20 items with 8 children and expandMaximum 10 re-show the
                        // popup; with 12 children they do not.
                        this$0.popup.setInputMethodMode(2);
                        this$0.show();
                    }
                    return;
                }
        }
    }
}
