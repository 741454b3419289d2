package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * recyclerview's FastScroller.AnimatorListener (the show/hide animator's listener), moved out of
 * AnimationEndListener's kind 0. Left out of the build: ScrollIndicator is FastScroller, a package-private class
 * of recyclerview 1.1.0, and this reads its package-private mShowHideAnimator and mAnimationState and private
 * mRecyclerView and calls its package-private setState(int).
 */
final class FastScrollerAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object source;
    public boolean cancelled;

    public FastScrollerAnimatorListener(ScrollIndicator checkableImageButtonHelper) {
        super();
        this.kind = 0;
        this.source = checkableImageButtonHelper;
        this.cancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            case 0:
                // Android calls onAnimationEnd after a cancel. This flag makes that call skip the
                // state change.
                this.cancelled = true;
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int n = this.kind;
        Object source = this.source;
        switch (n) {
            case 0:
                ScrollIndicator checkableImageButtonHelper = (ScrollIndicator) source;
                // The cancel flag is consumed here, so the animator's next run ends normally.
                if (this.cancelled) {
                    this.cancelled = false;
                    return;
                }
                // An end value of exactly 0 resets the indicator to state 0. Any other value moves
                // it to state 2 and redraws the host.
                if (((Float) checkableImageButtonHelper.visibilityAnimator.getAnimatedValue()).floatValue() == 0.0F) {
                    checkableImageButtonHelper.animationState = 0;
                    checkableImageButtonHelper.setState(0);
                } else {
                    checkableImageButtonHelper.animationState = 2;
                    checkableImageButtonHelper.hostView.invalidate();
                }
                return;
        }
    }
}
