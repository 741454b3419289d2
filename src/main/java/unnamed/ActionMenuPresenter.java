/*
 * Lays out a menu's items as child views of menuView, an ActionMenuView, and manages an overflow
 * button and its popups. initForMenu must run first: it stores the context and menu, decides
 * whether the overflow is reserved, and derives maxActionItems and availableWidth from the screen.
 * flagActionItems spends those budgets to mark each visible item as an action button or not.
 * updateMenuView turns items whose flags carry bit 32 into child views, reusing existing children
 * by position, and adds or removes the overflow button. showOverflowMenu, onSubMenuSelected,
 * dismissPopups and onCloseMenu open and close the popups and report to the callback.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;

import java.util.ArrayList;

import rateo.app.R;

public final class ActionMenuPresenter implements MenuPresenter {
   public final Context appContext;
   public final LayoutInflater inflater;
   public Context context;
   public MenuBuilder menu;
   public MenuView menuView;
   public boolean reserveOverflow;
   /**
    * Once true, initForMenu leaves reserveOverflow as it is; while false, initForMenu forces
    * reserveOverflow to true.
    */
   public boolean reserveOverflowSet;
   public OverflowMenuButton overflowButton;
   public Drawable overflowIcon;
   /**
    * Pairs with overflowIcon: when set, initForMenu applies overflowIcon to the overflow button it
    * creates and then clears both fields.
    */
   public boolean hasPendingIcon;
   public ValueChangeListener callback;
   public OverflowMenuPopup overflowPopup;
   public OverflowMenuPopup subMenuPopup;
   /**
    * Non-null from the moment showOverflowMenu posts the open task; while it is set,
    * showOverflowMenu posts nothing more, and dismissPopups can still cancel the posted task.
    */
   public MultiTaskRunnable openOverflowRunnable;
   public final ViewCompatHelper actionCallback;
   /**
    * Created lazily by getItemView and then shared by every item view it sets up.
    */
   public PopupCallback popupCallback;
   public int maxWidth;
   public boolean strictWidthLimit;
   /**
    * Pixel budget for action items: half the screen width, minus the overflow button's width when
    * the overflow is reserved; flagActionItems charges measured item widths against it.
    */
   public int availableWidth;
   /**
    * Cap on the number of action items, from 2 to 5 depending on the screen size in dp; see
    * initForMenu.
    */
   public int maxActionItems;
   /**
    * Scratch map for flagActionItems, cleared on every call: group id to whether that group's
    * items are currently shown as actions.
    */
   public final SparseBooleanArray seenGroupIds;

   /**
    * The inflater and ViewCompatHelper are built from appContext and this presenter here; context
    * and menu stay null until initForMenu runs.
    */
   public ActionMenuPresenter(Context appContext) {
      this.appContext = appContext;
      this.inflater = LayoutInflater.from(appContext);
      this.seenGroupIds = new SparseBooleanArray();
      this.actionCallback = new ViewCompatHelper(1, this);
   }

   /**
    * Cancels a pending overflow open or dismisses the overflow popup, then dismisses a showing
    * submenu popup, and only then calls the callback, so it runs after both popups are down.
    */
   @Override
   public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
      this.dismissPopups();
      MenuPopupHelper subMenuPopup = this.subMenuPopup;
      if (subMenuPopup != null && subMenuPopup.isShowing()) {
         subMenuPopup.popup.dismiss();
      }

      ValueChangeListener callback = this.callback;
      if (callback != null) {
         callback.onValueChanged(menu, allMenusAreClosing);
      }

   }

   /**
    * Uses the item's own action view unless it has none or the item is an action button; in that
    * case a MenuItemView is reused from convertView or inflated, then wired to menuView and the
    * shared popup callback.
    */
   public final View getItemView(MenuItemImpl item, View convertView, ViewGroup parent) {
      View actionView = item.getActionView();
      if (actionView == null || item.isActionButton()) {
         MenuItemView itemView;
         if (convertView instanceof MenuItemView) {
            itemView = (MenuItemView) convertView;
         } else {
            // attachToRoot is false, so parent only supplies layout params; the caller decides
            // where the view is inserted.
            itemView = (MenuItemView) this.inflater.inflate(R.layout.abc_action_menu_item_layout, parent, false);
         }

         itemView.initialize(item);
         // Assumes menuView is an ActionMenuView and the item view an ActionMenuItemView; any
         // other type throws ClassCastException here.
         ActionMenuView menuView = (ActionMenuView) this.menuView;
         ActionMenuItemView actionItemView = (ActionMenuItemView) itemView;
         actionItemView.setItemInvoker(menuView);
         PopupCallback popupCallback = this.popupCallback;
         if (popupCallback == null) {
            popupCallback = new PopupCallback(this);
            this.popupCallback = popupCallback;
         }

         actionItemView.setPopupCallback(popupCallback);
         actionView = (View) itemView;
      }

      // 8 and 0 are View.GONE and View.VISIBLE, so a hidden item takes no space in the bar.
      actionView.setVisibility(item.hidden ? 8 : 0);
      ActionMenuView menuParent = (ActionMenuView) parent;
      ViewGroup.LayoutParams layoutParams = actionView.getLayoutParams();
      // getClass() makes a null parent fail with NullPointerException before the layout params are
      // touched.
      menuParent.getClass();
      // Params that are already ActionMenuLayoutParams are kept as they are; any others are
      // replaced with the result of ActionMenuView.k.
      if (!(layoutParams instanceof ActionMenuLayoutParams)) {
         actionView.setLayoutParams(ActionMenuView.k(layoutParams));
      }

      return actionView;
   }

   @Override
   public final boolean expandItemActionView(MenuItemImpl item) {
      return false;
   }

   /**
    * Returns true when it cancelled or found something: a pending open is cancelled and the method
    * returns before checking overflowPopup; otherwise an existing overflowPopup is dismissed if
    * showing, and true is returned even when it was not showing.
    */
   public final boolean dismissPopups() {
      MultiTaskRunnable openOverflowRunnable = this.openOverflowRunnable;
      if (openOverflowRunnable != null) {
         // The pending task is only removed while menuView exists, because showOverflowMenu posted
         // it to that view.
         MenuView menuView = this.menuView;
         if (menuView != null) {
            ((View) menuView).removeCallbacks(openOverflowRunnable);
            this.openOverflowRunnable = null;
            return true;
         }
      }

      MenuPopupHelper overflowPopup = this.overflowPopup;
      if (overflowPopup != null) {
         if (overflowPopup.isShowing()) {
            overflowPopup.popup.dismiss();
         }

         return true;
      }
      return false;
   }

   @Override
   public final boolean collapseItemActionView(MenuItemImpl item) {
      return false;
   }

   /**
    * Rebuilds menuView's children in three steps: place one view per visible item with flags bit
    * 32, in order, reusing the child at the same index; remove every other child except the
    * overflow button; then add or remove the overflow button to match actionItems.
    */
   @Override
   public final void updateMenuView() {
      ViewGroup parentView = (ViewGroup) this.menuView;
      ArrayList actionItems = null;
      boolean hasOverflow = false;
      // With no menuView the child pass is skipped, but the later casts and requestLayout still
      // use menuView, so it must be set before this is called.
      if (parentView != null) {
         MenuBuilder menu = this.menu;
         int childIndex;
         if (menu != null) {
            menu.refreshItems();
            ArrayList visibleItems = this.menu.getVisibleItems();
            int size = visibleItems.size();
            childIndex = 0;

            for (int i = 0; i < size; ++i) {
               MenuItemImpl item = (MenuItemImpl) visibleItems.get(i);
               // Only items whose flags include bit 32 get a view; childIndex counts the views
               // placed so far, so each one goes right after the previous.
               if ((item.flags & 32) == 32) {
                  View convertView = parentView.getChildAt(childIndex);
                  // oldItem is the item the reused child showed before, or null when there is no
                  // child at this index or it is not a MenuItemView.
                  MenuItemImpl oldItem = convertView instanceof MenuItemView ? ((MenuItemView) convertView).getItemData() : null;
                  View itemView = this.getItemView(item, convertView, parentView);
                  // When the view now shows a different item, its pressed state and drawable
                  // animations are reset so they do not carry over from the previous item.
                  if (item != oldItem) {
                     itemView.setPressed(false);
                     itemView.jumpDrawablesToCurrentState();
                  }

                  // A view that is not the current child at this index is first detached from any
                  // former parent, because addView throws IllegalStateException for a view that
                  // still has a parent.
                  if (itemView != convertView) {
                     ViewGroup oldParent = (ViewGroup) itemView.getParent();
                     if (oldParent != null) {
                        oldParent.removeView(itemView);
                     }

                     ((ViewGroup) this.menuView).addView(itemView, childIndex);
                  }

                  ++childIndex;
               }
            }
         } else {
            childIndex = 0;
         }

         // Removes children left over from a longer item list; the overflow button is stepped
         // over, and childIndex advances only past it because removeViewAt shifts later children
         // down.
         while (childIndex < parentView.getChildCount()) {
            if (parentView.getChildAt(childIndex) == this.overflowButton) {
               ++childIndex;
               continue;
            }
            parentView.removeViewAt(childIndex);
         }
      }

      ((View) this.menuView).requestLayout();
      MenuBuilder menu = this.menu;
      if (menu != null) {
         menu.refreshItems();
         ArrayList items = menu.items;
         int size = items.size();

         for (int i = 0; i < size; ++i) {
            ActionProvider actionProvider = ((MenuItemImpl) items.get(i)).actionProvider;
         }
      }

      MenuBuilder currentMenu = this.menu;
      if (currentMenu != null) {
         currentMenu.refreshItems();
         actionItems = currentMenu.actionItems;
      }

      // With reserveOverflow true, a one-entry actionItems list needs the button only if that
      // entry is not hidden, two or more entries always need it, and an empty or null list leaves
      // hasOverflow false.
      if (this.reserveOverflow && actionItems != null) {
         int size = actionItems.size();
         if (size == 1) {
            hasOverflow = !((MenuItemImpl) actionItems.get(0)).hidden;
         } else if (size > 0) {
            hasOverflow = true;
         }
      }

      OverflowMenuButton overflowButton = this.overflowButton;
      if (hasOverflow) {
         if (overflowButton == null) {
            overflowButton = new OverflowMenuButton(this, this.appContext);
            this.overflowButton = overflowButton;
         }

         // The button is reattached only when it is not already a child of menuView, and then with
         // layout params flagged isOverflowButton.
         ViewGroup buttonParent = (ViewGroup) overflowButton.getParent();
         if (buttonParent != this.menuView) {
            if (buttonParent != null) {
               buttonParent.removeView(this.overflowButton);
            }

            ViewGroup actionMenuView = (ActionMenuView) this.menuView;
            OverflowMenuButton button = this.overflowButton;
            actionMenuView.getClass();
            ActionMenuLayoutParams params = ActionMenuView.j();
            params.isOverflowButton = true;
            actionMenuView.addView(button, params);
         }
      } else if (overflowButton != null) {
         // When no overflow is needed the button is removed only if menuView holds it; the
         // instance stays in the field for later reuse.
         ViewParent buttonParent = overflowButton.getParent();
         MenuView menuView = this.menuView;
         if (buttonParent == menuView) {
            ((ViewGroup) menuView).removeView(this.overflowButton);
         }
      }

      ((ActionMenuView) this.menuView).setOverflowReserved(this.reserveOverflow);
   }

   public final boolean isOverflowMenuShowing() {
      MenuPopupHelper overflowPopup = this.overflowPopup;
      return overflowPopup != null && overflowPopup.isShowing();
   }

   /**
    * Must run before flagActionItems and updateMenuView, since it stores context and menu and
    * computes the budgets they use.
    */
   @Override
   public final void initForMenu(Context context, MenuBuilder menu) {
      this.context = context;
      LayoutInflater.from(context);
      this.menu = menu;
      Resources resources = context.getResources();
      if (!this.reserveOverflowSet) {
         this.reserveOverflow = true;
      }

      int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
      int maxItems = 2;
      // Example: a display 1080 pixels wide gives maxWidth 540.
      this.maxWidth = widthPixels / 2;
      Configuration configuration = context.getResources().getConfiguration();
      int screenWidthDp = configuration.screenWidthDp;
      int screenHeightDp = configuration.screenHeightDp;
      // Traced: 5 when smallestScreenWidthDp or screenWidthDp is above 600; otherwise 4 when width
      // is at least 500, or above 480 with height above 640 (490x800 gives 4); otherwise 3 from
      // 360dp wide, else 2. Example: 411x891 gives 3 and 320x568 gives 2.
      if (configuration.smallestScreenWidthDp <= 600 && screenWidthDp <= 600
            && (screenWidthDp <= 960 || screenHeightDp <= 720) && (screenWidthDp <= 720 || screenHeightDp <= 960)) {
         if (screenWidthDp < 500 && (screenWidthDp <= 640 || screenHeightDp <= 480)
               && (screenWidthDp <= 480 || screenHeightDp <= 640)) {
            if (screenWidthDp >= 360) {
               maxItems = 3;
            }
         } else {
            maxItems = 4;
         }
      } else {
         maxItems = 5;
      }

      this.maxActionItems = maxItems;
      int width = this.maxWidth;
      if (this.reserveOverflow) {
         if (this.overflowButton == null) {
            OverflowMenuButton button = this.overflowButton = new OverflowMenuButton(this, this.appContext);
            if (this.hasPendingIcon) {
               button.setImageDrawable(this.overflowIcon);
               this.overflowIcon = null;
               this.hasPendingIcon = false;
            }

            // A zero-size MeasureSpec in mode 0, UNSPECIFIED, lets the button measure at its
            // natural size, and that width is reserved below.
            int spec = View.MeasureSpec.makeMeasureSpec(0, 0);
            this.overflowButton.measure(spec, spec);
         }

         // Example: maxWidth 540 and an overflow button measuring 126 leave availableWidth 414.
         width -= this.overflowButton.getMeasuredWidth();
      } else {
         // Without a reserved overflow, the button reference is dropped and the full maxWidth
         // becomes availableWidth.
         this.overflowButton = null;
      }

      this.availableWidth = width;
      float density = resources.getDisplayMetrics().density;
   }

   /**
    * Shows a popup for a non-empty submenu, anchored on the view of its top-level item in
    * menuView; returns false when the submenu has no visible items, that item has no view in
    * menuView, or the popup has no anchor.
    */
   @Override
   public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
      if (subMenu.hasVisibleItems()) {
         SubMenuBuilder topSubMenu = subMenu;
         // Climbs parentMenu links until the parent is this.menu, so subMenu must descend from
         // this.menu; a chain that never reaches it ends in a ClassCastException or
         // NullPointerException.
         while (true) {
            MenuBuilder parentMenu = topSubMenu.parentMenu;
            if (parentMenu == this.menu) {
               break;
            }
            topSubMenu = (SubMenuBuilder) parentMenu;
         }

         MenuItemImpl item = topSubMenu.item;
         ViewGroup parentView = (ViewGroup) this.menuView;
         View anchor = null;
         if (parentView != null) {
            int childCount = parentView.getChildCount();
            for (int i = 0; i < childCount; ++i) {
               View child = parentView.getChildAt(i);
               if (child instanceof MenuItemView && ((MenuItemView) child).getItemData() == item) {
                  anchor = child;
                  break;
               }
            }
         }

         if (anchor == null) {
            return false;
         }

         int size = subMenu.menuItems.size();
         int i = 0;
         boolean forceShowIcon;
         // forceShowIcon becomes true at the first visible submenu item with an icon; the flag is
         // set on the popup helper and also on its controller when one exists.
         while (true) {
            if (i >= size) {
               forceShowIcon = false;
               break;
            }
            MenuItem menuItem = subMenu.getItem(i);
            if (menuItem.isVisible() && menuItem.getIcon() != null) {
               forceShowIcon = true;
               break;
            }
            ++i;
         }

         // A new popup is built for each selection and kept in subMenuPopup so onCloseMenu can
         // dismiss it.
         OverflowMenuPopup popup = new OverflowMenuPopup(this, this.context, subMenu, anchor);
         this.subMenuPopup = popup;
         popup.forceShowIcon = forceShowIcon;
         PopupController controller = popup.popup;
         if (controller != null) {
            controller.setForceShowIcon(forceShowIcon);
         }

         MenuPopupHelper helper = this.subMenuPopup;
         // An already showing popup is left as it is; otherwise a missing anchor is logged and
         // reported as false instead of showing.
         if (!helper.isShowing()) {
            if (helper.anchorView == null) {
               Logger2.warn("MenuPopupHelper cannot be used without an anchor");
               return false;
            }

            helper.show(0, 0, false, false);
         }

         // The callback is told about the submenu only once it is showing.
         ValueChangeListener callback = this.callback;
         if (callback != null) {
            callback.accepts(subMenu);
         }

         return true;
      }
      return false;
   }

   /**
    * Decides which visible items become action buttons within two budgets, a count from
    * maxActionItems and a pixel width from availableWidth. Items with showAsAction bit 2 always
    * become actions and use up both budgets; bit-1 items are taken in order while both last; all
    * others are not actions. Always returns true.
    */
   @Override
   public final boolean flagActionItems() {
      MenuBuilder menu = this.menu;
      ArrayList visibleItems;
      int itemsSize;
      if (menu != null) {
         visibleItems = menu.getVisibleItems();
         itemsSize = visibleItems.size();
      } else {
         itemsSize = 0;
         visibleItems = null;
      }

      int maxActions = this.maxActionItems;
      int widthLimit = this.availableWidth;
      int querySpec = View.MeasureSpec.makeMeasureSpec(0, 0);
      ViewGroup parentView = (ViewGroup) this.menuView;
      boolean hasOverflow = false;
      int requiredItems = 0;
      int requestedItems = 0;

      // The first pass only counts: bit-2 items are required, bit-1 items requested, and any other
      // item means an overflow exists.
      for (int i = 0; i < itemsSize; ++i) {
         MenuItemImpl item = (MenuItemImpl) visibleItems.get(i);
         int showAsAction = item.showAsAction;
         if ((showAsAction & 2) == 2) {
            ++requiredItems;
         } else if ((showAsAction & 1) == 1) {
            ++requestedItems;
         } else {
            hasOverflow = true;
         }

         // With strictWidthLimit, one hidden visible item drops the count budget to zero.
         if (this.strictWidthLimit && item.hidden) {
            maxActions = 0;
         }
      }

      // One slot goes to the overflow button when the overflow is reserved and either an overflow
      // item exists or the requests exceed the cap; required items are then subtracted. Example:
      // cap 3, reserved overflow, 1 required, 2 requested and 1 plain item give 3 - 1 - 1 = 1 slot
      // for requested items.
      int remainingActions = (this.reserveOverflow && (hasOverflow || requestedItems + requiredItems > maxActions) ? maxActions - 1 : maxActions) - requiredItems;
      SparseBooleanArray seenGroups = this.seenGroupIds;
      seenGroups.clear();
      // Width of the first action measured; the check below lets the total overshoot
      // availableWidth by up to this amount.
      int firstActionWidth = 0;

      for (int i = 0; i < itemsSize; ++i) {
         MenuItemImpl item = (MenuItemImpl) visibleItems.get(i);
         int showAsAction = item.showAsAction;
         boolean required = (showAsAction & 2) == 2;
         int groupId = item.groupId;
         if (required) {
            // Required items are measured and charged even when this drives widthLimit negative.
            View itemView = this.getItemView(item, null, parentView);
            itemView.measure(querySpec, querySpec);
            int measuredWidth = itemView.getMeasuredWidth();
            widthLimit -= measuredWidth;
            if (firstActionWidth == 0) {
               firstActionWidth = measuredWidth;
            }

            // Group id 0 means no group; a required item's group is marked so its requested
            // members can follow it without a free slot.
            if (groupId != 0) {
               seenGroups.put(groupId, true);
            }

            item.setIsActionButton(true);
         } else if ((showAsAction & 1) == 1) {
            boolean inGroup = seenGroups.get(groupId);
            boolean isAction;
            // A requested item needs a free slot, unless its group is already shown, and some
            // width left.
            if (remainingActions <= 0 && !inGroup || widthLimit <= 0) {
               isAction = false;
            } else {
               isAction = true;
            }

            if (isAction) {
               View itemView = this.getItemView(item, null, parentView);
               itemView.measure(querySpec, querySpec);
               int measuredWidth = itemView.getMeasuredWidth();
               widthLimit -= measuredWidth;
               if (firstActionWidth == 0) {
                  firstActionWidth = measuredWidth;
               }

               // Example: widthLimit 300 and a first action of 120 leave 180; a requested item of
               // 200 leaves -20, and -20 + 120 > 0 keeps it, but the next requested item fails the
               // widthLimit <= 0 test.
               isAction &= widthLimit + firstActionWidth > 0;
            }

            if (isAction && groupId != 0) {
               seenGroups.put(groupId, true);
            } else if (inGroup) {
               // Rejecting an item of an already shown group demotes the whole group: every
               // earlier member, required ones included, loses action status, and each one whose
               // flags carry bit 32 gives its slot back.
               seenGroups.put(groupId, false);

               for (int j = 0; j < i; ++j) {
                  MenuItemImpl groupItem = (MenuItemImpl) visibleItems.get(j);
                  if (groupItem.groupId == groupId) {
                     if ((groupItem.flags & 32) == 32) {
                        ++remainingActions;
                     }

                     groupItem.setIsActionButton(false);
                  }
               }
            }

            if (isAction) {
               --remainingActions;
            }

            item.setIsActionButton(isAction);
         } else {
            item.setIsActionButton(false);
         }
      }

      return true;
   }

   /**
    * Schedules the overflow popup instead of showing it directly: the open task is posted to
    * menuView and kept in openOverflowRunnable so dismissPopups can cancel it. Returns false when
    * the overflow is not reserved or already showing, an open is pending, menu or menuView is
    * missing, or actionItems is empty.
    */
   public final boolean showOverflowMenu() {
      if (this.reserveOverflow && !this.isOverflowMenuShowing()) {
         MenuBuilder menu = this.menu;
         if (menu != null && this.menuView != null && this.openOverflowRunnable == null) {
            menu.refreshItems();
            if (!menu.actionItems.isEmpty()) {
               // The popup is anchored on overflowButton, which initForMenu creates whenever the
               // overflow is reserved.
               OverflowMenuPopup popup = new OverflowMenuPopup(this, this.context, this.menu, this.overflowButton);
               MultiTaskRunnable runnable = this.openOverflowRunnable = new MultiTaskRunnable(0, this, popup);
               ((View) this.menuView).post(runnable);
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public final void setCallback(ValueChangeListener callback) {
      throw null;
   }
}
