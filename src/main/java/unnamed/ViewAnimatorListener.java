package unnamed;

import android.animation.ValueAnimator;

/**
 * Mode picks the view property the animated value drives: 0 sets alpha, 1 sets uniform X/Y scale,
 * and every other mode sets translationY.
 */
public final class ViewAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final AnimationTarget target;

    public ViewAnimatorListener(AnimationTarget animationTarget, int i) {
        this.mode = i;
        this.target = animationTarget;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.mode) {
            case 0: {
                AnimationTarget this_buildAnimator = this.target;
                // Modes 0 and 1 cast to Float, so the animator must produce float values for them.
                this_buildAnimator.view.setAlpha(((Float)valueAnimator.getAnimatedValue()).floatValue());
                return;
            }
            case 1: {
                AnimationTarget this_buildAnimator = this.target;
                Float scale = (Float)valueAnimator.getAnimatedValue();
                this_buildAnimator.view.setScaleX(scale);
                this_buildAnimator.view.setScaleY(scale);
                return;
            }
            case 2: {
                AnimationTarget this_buildAnimator = this.target;
                // Other modes cast to Integer, so a float animator here fails with
                // ClassCastException.
                int translation = (int)((Integer)valueAnimator.getAnimatedValue());
                this_buildAnimator.view.setTranslationY(translation);
                return;
            }
            default: {
                AnimationTarget this_buildAnimator = this.target;
                int translation = (int)((Integer)valueAnimator.getAnimatedValue());
                this_buildAnimator.view.setTranslationY(translation);
                return;
            }
        }
    }
}
