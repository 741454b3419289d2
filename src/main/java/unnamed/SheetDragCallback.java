/*
 * Supplies drag callbacks for one sheet behavior, switching on kind in every callback so that the
 * same class drives either a BottomSheetBehavior or a SideSheetBehavior. The capture check decides
 * whether a touch may start a drag. Position and drag-state changes are forwarded to the behavior,
 * and clamping limits where the view can go. On release a target state code is chosen and handed
 * back to the behavior to settle the sheet. Both fields are fixed at construction, and sheet must
 * be the type that matches kind because each branch casts it.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Set;

public final class SheetDragCallback extends WidgetPrefsHelper {
    // 0 drives a BottomSheetBehavior, any other value a SideSheetBehavior
    public final int kind;
    /**
     * Typed as the shared CoordinatorBehavior and cast in each callback, so a sheet that does not
     * match kind throws ClassCastException on the first callback.
     */
    public final CoordinatorBehavior sheet;

    public SheetDragCallback(CoordinatorBehavior sheet, int kind) {
        super(0);
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        switch (this.kind) {
            case 0: {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.sheet;
                int state = bottomSheetBehavior.N;
                if (state != 1 && !bottomSheetBehavior.d0) {
                    // When N is 3 and the active pointer is the one stored in b0, capture is
                    // refused while the view held by X can still scroll up, which leaves that
                    // gesture to the scrolling view.
                    if (state == 3 && bottomSheetBehavior.b0 == pointerId) {
                        Reference reference = bottomSheetBehavior.X;
                        View view = reference != null ? (View) reference.get() : null;
                        if (view != null && view.canScrollVertically(-1)) {
                            return false;
                        }
                    }
                    SystemClock.uptimeMillis();
                    Reference viewReference = bottomSheetBehavior.W;
                    // Only the exact view that W references may be captured; a cleared reference
                    // or any other child returns false.
                    if (viewReference != null && viewReference.get() == child) {
                        return true;
                    }
                }
                return false;
            }
            default: {
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sheet;
                // The side sheet allows capture unless h equals 1, and only for the view held in
                // p.
                if (sideSheetBehavior.h != 1) {
                    Reference reference = sideSheetBehavior.p;
                    if (reference != null && reference.get() == child) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    @Override
    public final void onViewReleased(View releasedChild, float xvel, float yvel) {
        // The target starts at 3 and the branches may overwrite it. The codes match the sheet
        // behaviors' state constants: 3 expanded, 4 collapsed, 5 hidden and 6 half-expanded.
        int state = 3;
        switch (this.kind) {
            case 0: {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.sheet;
                // On an upward fling the target stays 3 unless b is false and the top lies below
                // E. For example, with E = 400 a top of 500 gives 6 and a top of 300 keeps 3.
                if (yvel < 0.0f) {
                    if (!bottomSheetBehavior.b) {
                        int top = releasedChild.getTop();
                        SystemClock.uptimeMillis();
                        if (top > bottomSheetBehavior.E) {
                            state = 6;
                        }
                    }
                } else if (bottomSheetBehavior.I && bottomSheetBehavior.J(releasedChild, yvel)) {
                    if (Math.abs(xvel) < Math.abs(yvel) && yvel > bottomSheetBehavior.d) {
                        state = 5;
                    } else if (releasedChild.getTop() > (bottomSheetBehavior.C() + bottomSheetBehavior.V) / 2) {
                        state = 5;
                    } else if (!bottomSheetBehavior.b && Math.abs(releasedChild.getTop() - bottomSheetBehavior.C()) >= Math.abs(releasedChild.getTop() - bottomSheetBehavior.E)) {
                        state = 6;
                    }
                } else {
                    // A downward fling that is not mainly horizontal settles at 6 when b is false
                    // and the top is nearer E than G, and at 4 otherwise.
                    if (yvel != 0.0f && !(Math.abs(xvel) > Math.abs(yvel))) {
                        int top = releasedChild.getTop();
                        if (!bottomSheetBehavior.b && Math.abs(top - bottomSheetBehavior.E) < Math.abs(top - bottomSheetBehavior.G)) {
                            state = 6;
                        } else {
                            state = 4;
                        }
                    } else {
                        int top2 = releasedChild.getTop();
                        if (bottomSheetBehavior.b) {
                            // When b is set, only D and G compete, and a tie goes to 4.
                            if (Math.abs(top2 - bottomSheetBehavior.D) >= Math.abs(top2 - bottomSheetBehavior.G)) {
                                state = 4;
                            }
                        } else {
                            int halfExpanded = bottomSheetBehavior.E;
                            if (top2 < halfExpanded) {
                                // Above E, the top itself is compared with its distance to G. With
                                // G = 1000 and E = 700, a top of 200 gives 200 < 800 and keeps 3,
                                // while a top of 600 gives 600 ≥ 400 and picks 6.
                                if (top2 >= Math.abs(top2 - bottomSheetBehavior.G)) {
                                    state = 6;
                                }
                            } else if (Math.abs(top2 - halfExpanded) < Math.abs(top2 - bottomSheetBehavior.G)) {
                                state = 6;
                            } else {
                                state = 4;
                            }
                        }
                    }
                }
                bottomSheetBehavior.K(releasedChild, state, true);
                return;
            }
            default: {
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sheet;
                // When a.D(xvel) is true the side sheet keeps 3; otherwise a.f0 selects which rule
                // applies.
                if (!sideSheetBehavior.a.D(xvel)) {
                    if (sideSheetBehavior.a.f0(releasedChild, xvel)) {
                        if (sideSheetBehavior.a.G(xvel, yvel) || sideSheetBehavior.a.F(releasedChild)) {
                            state = 5;
                        }
                    } else if (xvel == 0.0f || !(Math.abs(xvel) > Math.abs(yvel))) {
                        // With no horizontal velocity, or when vertical velocity dominates, the
                        // target is 5 if the left edge is at least as close to a.u() as to a.t().
                        // For example, left 100 with t() 0 and u() 300 gives 100 < 200 and keeps
                        // 3.
                        int left = releasedChild.getLeft();
                        if (Math.abs(left - sideSheetBehavior.a.t()) >= Math.abs(left - sideSheetBehavior.a.u())) {
                            state = 5;
                        }
                    } else {
                        // A mainly horizontal fling that neither a.D nor a.f0 accepts still ends
                        // at 5.
                        state = 5;
                    }
                }
                sideSheetBehavior.y(releasedChild, state, true);
                return;
            }
        }
    }

    @Override
    public final void onViewPositionChanged(View changedView, int left, int top) {
        switch (this.kind) {
            case 0:
                ((BottomSheetBehavior) this.sheet).y(top);
                return;
            default: {
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sheet;
                // When q still references a view, a.n0 recomputes its margins from the dragged
                // view's left and right edges.
                Reference referenceWeakReference = sideSheetBehavior.q;
                View linkedView;
                if (referenceWeakReference != null) {
                    linkedView = (View) referenceWeakReference.get();
                } else {
                    linkedView = null;
                }
                if (linkedView != null) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) linkedView.getLayoutParams();
                    if (marginLayoutParams != null) {
                        sideSheetBehavior.a.n0(marginLayoutParams, changedView.getLeft(), changedView.getRight());
                        // Assigning the params back is what makes the linked view lay out again,
                        // because changing the params object alone does not request a layout.
                        linkedView.setLayoutParams(marginLayoutParams);
                    }
                }
                Set set = sideSheetBehavior.v;
                if (!set.isEmpty()) {
                    sideSheetBehavior.a.d(left);
                    Iterator it = set.iterator();
                    if (it.hasNext()) {
                        it.next().getClass();
                        Unreachable.fail();
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        switch (this.kind) {
            case 0:
                // Only ViewDragHelper's dragging state (1) is acted on, and only when K is set (g
                // for the side sheet); every other state is ignored.
                if (state == 1) {
                    BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.sheet;
                    if (bottomSheetBehavior.K) {
                        bottomSheetBehavior.I(1);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (state == 1) {
                    SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sheet;
                    if (sideSheetBehavior.g) {
                        sideSheetBehavior.w(1);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public int getViewVerticalDragRange() {
        switch (this.kind) {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.sheet;
                if (bottomSheetBehavior.I) {
                    return bottomSheetBehavior.V;
                }
                return bottomSheetBehavior.G;
            default:
                return super.getViewVerticalDragRange();
        }
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        switch (this.kind) {
            // Only kind 1 returns l + o; kind 0 and any other value fall back to the superclass.
            case 1:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sheet;
                return sideSheetBehavior.l + sideSheetBehavior.o;
            default:
                return super.getViewHorizontalDragRange(child);
        }
    }

    @Override
    public final int clampViewPositionVertical(View child, int top) {
        switch (this.kind) {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.sheet;
                // The proposed top is passed to RangeUtils.clamp with C() and the vertical drag
                // range as its bounds.
                return RangeUtils.clamp(top, bottomSheetBehavior.C(), getViewVerticalDragRange());
            default:
                // Returning the current top keeps the side sheet from moving vertically, just as
                // case 0 below keeps the bottom sheet from moving horizontally.
                return child.getTop();
        }
    }

    @Override
    public final int clampViewPositionHorizontal(View child, int left) {
        switch (this.kind) {
            case 0:
                return child.getLeft();
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sheet;
                // The proposed left edge is clamped between a.x() and a.w().
                return RangeUtils.clamp(left, sideSheetBehavior.a.x(), sideSheetBehavior.a.w());
        }
    }
}
