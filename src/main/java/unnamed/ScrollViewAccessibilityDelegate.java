/*
 * Adjusts accessibility output for a view according to a kind code fixed at construction. Kinds 0
 * and 2 clear the node's collection info, kind 1 marks it not scrollable, and other kinds hide the
 * node from the user. Kind 3 makes a NestedScrollView report itself as a ScrollView with its
 * scroll extents, offers scroll up and down actions, and performs page-sized scrolls. Only kind 3
 * changes event population and action handling; all other kinds fall through to the base class
 * there.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class ScrollViewAccessibilityDelegate extends BaseAccessibilityDelegate {
   public final int kind;

   @Override
   public void onPopulateAccessibilityEvent(View view, AccessibilityEvent event) {
      switch (this.kind) {
         case 3:
            super.onPopulateAccessibilityEvent(view, event);
            NestedScrollView scrollView = (NestedScrollView)view;
            event.setClassName(ScrollView.class.getName());
            // Scrollable only when the content is taller than the viewport, meaning the scroll
            // range is above 0.
            event.setScrollable(scrollView.getScrollRange() > 0);
            event.setScrollX(scrollView.getScrollX());
            event.setScrollY(scrollView.getScrollY());
            event.setMaxScrollX(scrollView.getScrollX());
            // With the maximum set to the scroll range, the reported scroll Y always lies between
            // 0 and that range.
            event.setMaxScrollY(scrollView.getScrollRange());
            break;
         default:
            super.onPopulateAccessibilityEvent(view, event);
      }

   }

   /**
    * Each branch first lets the wrapped platform delegate fill in the node and then overrides
    * fields. Reversing that order would let the defaults overwrite the overrides.
    */
   @Override
   public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeWrapper info) {
      View.AccessibilityDelegate accessibilityDelegate;
      AccessibilityNodeInfo nodeInfo;
      switch (this.kind) {
         case 0:
            accessibilityDelegate = this.delegate;
            nodeInfo = info.info;
            accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
            nodeInfo.setCollectionInfo(null);
            break;
         case 1:
            accessibilityDelegate = this.delegate;
            nodeInfo = info.info;
            accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
            nodeInfo.setScrollable(false);
            break;
         case 2:
            accessibilityDelegate = this.delegate;
            nodeInfo = info.info;
            accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
            nodeInfo.setCollectionInfo(null);
            break;
         case 3:
            accessibilityDelegate = this.delegate;
            nodeInfo = info.info;
            accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
            NestedScrollView scrollView = (NestedScrollView)host;
            info.setClassName(ScrollView.class.getName());
            // A disabled view or one with nothing to scroll gets no actions. Example: with range
            // 500, scrollY 0 offers only down, 500 offers only up, and 200 offers both.
            if (scrollView.isEnabled()) {
               int scrollRange = scrollView.getScrollRange();
               if (scrollRange > 0) {
                  nodeInfo.setScrollable(true);
                  if (scrollView.getScrollY() > 0) {
                     info.addAction(AccessibilityActions.SCROLL_UP);
                     info.addAction(AccessibilityActions.SCROLL_UP_COMPAT);
                  }

                  if (scrollView.getScrollY() < scrollRange) {
                     info.addAction(AccessibilityActions.SCROLL_DOWN);
                     info.addAction(AccessibilityActions.SCROLL_DOWN_COMPAT);
                  }
               }
            }
            break;
         default:
            accessibilityDelegate = this.delegate;
            nodeInfo = info.info;
            accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
            nodeInfo.setVisibleToUser(false);
      }

   }

   @Override
   public boolean performAccessibilityAction(View host, int action, Bundle args) {
      boolean handled = false;
      switch(this.kind) {
         case 3:
            // If the base class handled the action, it returns true at once without scrolling.
            boolean result = super.performAccessibilityAction(host, action, args);
            handled = true;
            if (result) {
               break;
            }

            NestedScrollView nestedScrollView = (NestedScrollView)host;
            if (!nestedScrollView.isEnabled()) {
               handled = false;
               break;
            }

            int visibleHeight = nestedScrollView.getHeight();
            Rect rect = new Rect();
            // When the view is untransformed and partly on screen, a page is the visible part
            // only. If the global rect is unavailable, the full height is used.
            if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) {
               visibleHeight = rect.height();
            }

            // Example: visible 800 with padding 20 top and 20 bottom gives a page of 760. With
            // scrollY 1000 and range 1500, forward targets min(1760, 1500) = 1500, a move of 500.
            int pageHeight = visibleHeight -
                    nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop();
            int dy = 0;
            int newY;
            // 4096 is ACTION_SCROLL_FORWARD and 8192 is ACTION_SCROLL_BACKWARD.
            if (action == 4096) {
               dy = Math.min(nestedScrollView.getScrollY() + pageHeight, nestedScrollView.getScrollRange());
               if (dy != nestedScrollView.getScrollY()) {
                  // The horizontal delta returns scrollX to 0, and the vertical delta is the
                  // target minus the current offset.
                  nestedScrollView.u(0 - nestedScrollView.getScrollX(), dy - nestedScrollView.getScrollY(), true);
                  return true;
               }

               handled = false;
               break;
            }

            // Backward and scroll-up go to the backward branch, scroll-down mirrors forward, and
            // any other action is reported as unhandled.
            if (action != 8192 && action != android.R.id.accessibilityActionScrollUp) {
               if (action != android.R.id.accessibilityActionScrollDown) {
                  handled = false;
                  break;
               }

               newY = Math.min(nestedScrollView.getScrollY() + pageHeight, nestedScrollView.getScrollRange());
               if (newY != nestedScrollView.getScrollY()) {
                  nestedScrollView.u(0 - nestedScrollView.getScrollX(), newY - nestedScrollView.getScrollY(), true);
                  return true;
               }

               handled = false;
               break;
            }

            // Clamped at the top. Example: scrollY 300 with page 760 goes to 0, a move of -300.
            dy = Math.max(nestedScrollView.getScrollY() - pageHeight, 0);
            if (dy != nestedScrollView.getScrollY()) {
               nestedScrollView.u(0 - nestedScrollView.getScrollX(), dy - nestedScrollView.getScrollY(), true);
               return true;
            }

            handled = false;
            break;
         default:
            handled = super.performAccessibilityAction(host, action, args);
      }

      // False whenever the position would not change, so the caller learns that nothing moved.
      return handled;
   }

   public ScrollViewAccessibilityDelegate(int kind) {
      super();
      this.kind = kind;
   }
}
