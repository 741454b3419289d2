/*
 * Drives a snackbar view's alpha, scale or vertical offset from a ValueAnimator's current value,
 * with the property chosen by mode.
 */
package unnamed;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import android.animation.ValueAnimator;

public final class ViewAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final BaseTransientBottomBar target;

    public ViewAnimatorListener(BaseTransientBottomBar animationTarget, int i) {
        this.mode = i;
        this.target = animationTarget;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.mode) {
            case 0: {
                BaseTransientBottomBar this_buildAnimator = this.target;
                this_buildAnimator.getView().setAlpha(((Float)valueAnimator.getAnimatedValue()).floatValue());
                return;
            }
            case 1: {
                BaseTransientBottomBar this_buildAnimator = this.target;
                Float scale = (Float)valueAnimator.getAnimatedValue();
                // One animated Float sets both axes, so the view scales uniformly.
                this_buildAnimator.getView().setScaleX(scale);
                this_buildAnimator.getView().setScaleY(scale);
                return;
            }
            case 2: {
                BaseTransientBottomBar this_buildAnimator = this.target;
                // Modes other than 0 and 1 all translate vertically; the Integer value is passed
                // to setTranslationY as pixels.
                int translation = (int)((Integer)valueAnimator.getAnimatedValue());
                this_buildAnimator.getView().setTranslationY(translation);
                return;
            }
            default: {
                BaseTransientBottomBar this_buildAnimator = this.target;
                int translation = (int)((Integer)valueAnimator.getAnimatedValue());
                this_buildAnimator.getView().setTranslationY(translation);
                return;
            }
        }
    }
}
