package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the ticker's fling glide (kind 7): the animator is dropped and auto-scroll resumes from the
 * offset the glide reached.
 */
public final class FlingAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final TickerView ticker;

    public FlingAnimatorListener(int kind, TickerView ticker) {
        this.kind = kind;
        this.ticker = ticker;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.ticker.offsetAnimator == animation) {
            this.ticker.offsetAnimator = null;
        }
        this.ticker.updateAutoScroll(false);
    }
}
