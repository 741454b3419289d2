/*
 * Adapts a platform WindowInsetsAnimation to InsetsAnimationImpl by forwarding each overridden
 * getter and setFraction to the wrapped animation.
 */
package unnamed;

import android.view.WindowInsetsAnimation;

public final class WrappedInsetsAnimation extends InsetsAnimationImpl {
    public final WindowInsetsAnimation animation;

    public WrappedInsetsAnimation(WindowInsetsAnimation animation) {
        // The overridden getters ignore the zeros passed to the base constructor and read the
        // platform object instead.
        super(0, null, 0L);
        this.animation = animation;
    }

    @Override
    public final int getTypeMask() {
        return this.animation.getTypeMask();
    }

    @Override
    public final float getInterpolatedFraction() {
        return this.animation.getInterpolatedFraction();
    }

    @Override
    public final long getDurationMillis() {
        return this.animation.getDurationMillis();
    }

    @Override
    public final void setFraction(float fraction) {
        this.animation.setFraction(fraction);
    }
}
