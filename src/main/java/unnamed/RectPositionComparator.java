/*
 * Orders accessibility nodes by their bounds in the parent in reading order: top edge ascending,
 * then left edge, then bottom edge, then right edge. The isRtl flag reverses both horizontal
 * comparisons, so nodes further right sort first in right-to-left layouts.
 */
package unnamed;

import android.graphics.Rect;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.Comparator;

public final class RectPositionComparator implements Comparator {

	/**
	 * Scratch rectangles reused by every compare call, so one instance must not serve two sorts
	 * running at the same time.
	 */
	public final Rect firstBounds = new Rect();
	public final Rect secondBounds = new Rect();
	public final boolean isRtl;


	public final WidgetStyle owner;

	public RectPositionComparator(WidgetStyle owner, boolean isRtl) {
		this.isRtl = isRtl;
		this.owner = owner;
	}

	@Override
	public final int compare(Object object1, Object object2) {
		// Throws NullPointerException if owner is null; the result is otherwise unused.
		owner.getClass();
		AccessibilityNodeInfoCompat firstNode = (AccessibilityNodeInfoCompat) object1;
		Rect firstBounds = this.firstBounds;
		firstNode.getBoundsInParent(firstBounds);
		AccessibilityNodeInfoCompat secondNode = (AccessibilityNodeInfoCompat) object2;
		Rect secondBounds = this.secondBounds;
		secondNode.getBoundsInParent(secondBounds);
		int firstTop = firstBounds.top;
		int secondTop = secondBounds.top;
		if (firstTop < secondTop) {
			return -1;
		} else if (firstTop > secondTop) {
			return 1;
		} else {
			int firstLeft = firstBounds.left;
			int secondLeft = secondBounds.left;
			boolean isRtl = this.isRtl;
			// Example with isRtl true: left edges 10 and 50 return 1, so the node at 50 sorts
			// before the node at 10.
			if (firstLeft < secondLeft) {
				return isRtl ? 1 : -1;
			} else if (firstLeft > secondLeft) {
				return isRtl ? -1 : 1;
			} else {
				// Nodes with equal top and left edges fall back to bottom and then right, and
				// return 0 only for identical bounds.
				int firstBottom = firstBounds.bottom;
				int secondBottom = secondBounds.bottom;
				if (firstBottom < secondBottom) {
					return -1;
				} else if (firstBottom > secondBottom) {
					return 1;
				} else {
					int firstRight = firstBounds.right;
					int secondRight = secondBounds.right;
					if (firstRight < secondRight) {
						return isRtl ? 1 : -1;
					} else if (firstRight > secondRight) {
						return isRtl ? -1 : 1;
					} else {
						return 0;
					}
				}
			}
		}
	}
}
