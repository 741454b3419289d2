/*
 * Adapts two kinds of menu buttons to the touch-forwarding base: an action item view (kind 0) and
 * an overflow button (kind 1). The constructor fixes kind, and every method below switches on it.
 * Kind 0 reaches its popup through the item's callback presenter, and kind 1 through the overflow
 * button's own presenter. For kind 1 the forwarder is bound to the second argument, while the
 * first is kept in view for presenter lookups.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

public final class ActionMenuItemHolder extends TouchForwarder {

    public final View view;
    public final int kind;

    public ActionMenuItemHolder(ActionMenuItemView view) {
        super(view);
        this.kind = 0;
        this.view = view;
    }

    public ActionMenuItemHolder(OverflowButton view, OverflowButton itemView) {
        super(itemView);
        this.kind = 1;
        this.view = view;
    }

    @Override
    public final ShowablePopup getItemProvider() {
        // Yields null whenever a link is missing (no callback, or no popup helper); kind 0 asks
        // for the action-button popup and any other kind for the overflow popup.
        MenuPopupBase popup = null;
        switch (this.kind) {
            case 0:
                {
                    ItemPopupCallback callback = ((ActionMenuItemView) this.view).n;
                    if (callback != null) {
                        PopupHelper popupHelper = ((PresenterPopupCallback) callback).presenter.actionButtonPopup;
                        if (popupHelper != null) {
                            popup = popupHelper.getPopup();
                        }
                    }
                    return popup;
                }
            default:
                {
                    PopupHelper popupHelper = ((OverflowButton) this.view).presenter.overflowPopup;
                    return popupHelper != null ? popupHelper.getPopup() : popup;
                }
        }
    }

    @Override
    public final boolean invokeItemClick() {
        switch (this.kind) {
            case 0:
                {
                    ActionMenuItemView actionMenuItemView = (ActionMenuItemView) this.view;
                    ItemInvoker itemInvoker = actionMenuItemView.l;
                    // True only when the invoker exists, accepts the item and its popup is showing
                    // afterwards; an invoked item whose popup stays hidden still yields false.
                    if (itemInvoker != null && itemInvoker.invokeItem(actionMenuItemView.i)) {
                        ShowablePopup popup = getItemProvider();
                        if (popup != null && popup.isShowing()) {
                            return true;
                        }
                    }
                    return false;
                }
            default:
                ((OverflowButton) this.view).presenter.showOverflowMenu();
                return true;
        }
    }

    @Override
    public boolean tryDismissPopup() {
        switch (this.kind) {
            case 1:
                OverflowMenuPresenter actionMenuPresenter = ((OverflowButton) this.view).presenter;
                // While an open runnable is still posted, nothing is hidden and false is returned.
                if (actionMenuPresenter.postedOpenRunnable != null) {
                    return false;
                }
                actionMenuPresenter.hideOverflowMenu();
                return true;

            default:
                return super.tryDismissPopup();
        }
    }
}
