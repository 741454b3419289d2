/*
 * Animator listener that toggles a text input layout's end icon around an animation. Mode 0 shows
 * the icon when the animation starts, and mode 1 hides it when the animation ends; every other
 * mode and callback pairing falls through to the adapter's empty callbacks.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.textfield.TextInputLayout;

public final class AnimatorCallback extends AnimatorListenerAdapter {
    public final TextInputLayout owner;
    public final int mode;
    public AnimatorCallback(TextInputLayout owner, int mode) {

        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (mode) {
            case 1: {
                this.owner.setEndIconVisible(false);
                break;
            }
            // Any mode other than 1, including 0, does nothing extra at the end.
            default: {
                super.onAnimationEnd(animator);
            }
        }
    }


    @Override
    public void onAnimationStart(Animator animator) {
        switch (mode) {
            case 0: {
                this.owner.setEndIconVisible(true);
                break;
            }
            // Any mode other than 0, including 1, does nothing extra at the start.
            default: {
                super.onAnimationStart(animator);
            }
        }
    }
}
