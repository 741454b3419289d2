/*
 * Switches a cascading popup to a hovered item's submenu. The presenter's payload must be a
 * CascadingPopup. If a menu level is open, it is closed with closingImmediately set only during
 * the close call. Then, if the item is enabled and has a submenu, its action runs with flag 4.
 */
package unnamed;

public final class MenuCloseRunnable implements Runnable {
   public final ViewCompatHelper presenter;
   public final MenuLevel menuEntry;
   public final MenuItemModel menuItem;
   public final MenuModel popupAction;

   public MenuCloseRunnable(ViewCompatHelper presenter, MenuLevel menuEntry, MenuItemModel menuItem, MenuModel popupAction) {
      this.presenter = presenter;
      this.menuEntry = menuEntry;
      this.menuItem = menuItem;
      this.popupAction = popupAction;
   }

   @Override
   public final void run() {
      CascadingPopup popup = (CascadingPopup) this.presenter.payload;
      MenuLevel entry = this.menuEntry;
      // Closes the open menu level before the hovered item's submenu is opened.
      if (entry != null) {
         popup.closingImmediately = true;
         entry.menu.close(false);
         popup.closingImmediately = false;
      }

      MenuItemModel item = this.menuItem;
      if (item.isEnabled() && item.hasSubMenu()) {
         this.popupAction.performItemAction(item, null, 4);
      }
   }
}
