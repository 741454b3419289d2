/*
 * Saves the chosen theme and completes a theme switch when its animator ends. The constructor
 * takes the activity and the target mode. onAnimationEnd writes the theme preference and sets the
 * particle view to its final mode. It then reapplies the colours and the toggle, re-enables the
 * toggle button and clears the activity's themeAnimator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.example.widgetbonbast.FinanceParticlesView;
import com.example.widgetbonbast.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    /**
     * The only constructor sets this to 1, so both callbacks always run their default branch.
     */
    public final int kind;
    public final Object source;
    /**
     * Holds the constructor's toDark flag: true stores THEME_DARK, false stores THEME_LIGHT.
     */
    public boolean cancelled;

    public AnimationEndListener(MainActivity mainActivity, boolean toDark) {
        super();
        this.kind = 1;
        this.source = mainActivity;
        this.cancelled = toDark;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Nothing extra happens on cancel; Android's Animator still calls onAnimationEnd after a
        // cancel, so the finishing steps run either way.
        switch (this.kind) {
            default:
                super.onAnimationCancel(animator);
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int n = this.kind;
        Object source = this.source;
        switch (n) {

            default:
                // getClass() throws NullPointerException at once when the animator is null.
                animator.getClass();
                MainActivity mainActivity = (MainActivity) source;

                int token = MainActivity.companionToken;
                mainActivity.preferences().edit().putString(
                        mainActivity.KEY_DEFAULT_THEME,
                        this.cancelled ? mainActivity.THEME_DARK : mainActivity.THEME_LIGHT
                ).apply();

                FinanceParticlesView financeParticlesView = mainActivity.financeParticlesView;
                if (financeParticlesView == null) {
                    // Throws when the activity's view field was never set; by then the preference
                    // has already been saved, but no view has been changed.
                    Intrinsics.throwUninitializedPropertyAccessException("financeParticlesView");
                    throw null;
                }
                // Drops the running transition, commits the mode it was heading to and redraws.
                financeParticlesView.transition = null;
                financeParticlesView.lightMode = financeParticlesView.toLight;
                financeParticlesView.invalidate();

                mainActivity.applyThemeColors();
                mainActivity.updateThemeToggle();

                View view = mainActivity.btnThemeWrap;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnThemeWrap");
                    throw null;
                }
                view.setEnabled(true);
                mainActivity.themeAnimator = null;
                return;
        }
    }
}
