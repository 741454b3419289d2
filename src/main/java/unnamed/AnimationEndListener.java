package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.example.widgetbonbast.FinanceParticlesView;
import com.example.widgetbonbast.MainActivity;

/**
 * For kind 1, cancelled holds the toDark flag, not a cancel state; kind 1 never changes it.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object source;
    public boolean cancelled;

    public AnimationEndListener(ScrollIndicator checkableImageButtonHelper) {
        super();
        this.kind = 0;
        this.source = checkableImageButtonHelper;
        this.cancelled = false;
    }

    public AnimationEndListener(MainActivity mainActivity, boolean toDark) {
        super();
        this.kind = 1;
        this.source = mainActivity;
        this.cancelled = toDark;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            case 0:
                // Android calls onAnimationEnd after a cancel. This flag makes that call skip the
                // state change.
                this.cancelled = true;
                return;
            default:
                // Kind 1 ignores cancellation, so a cancelled theme animation still commits the
                // theme in onAnimationEnd.
                super.onAnimationCancel(animator);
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
            default:
                animator.getClass();
                MainActivity mainActivity = (MainActivity) source;

                int token = MainActivity.companionToken;
                // The dark value is stored when toDark was passed, otherwise the light value.
                mainActivity.getUiPrefs().edit().putString(
                        mainActivity.themePrefKey,
                        this.cancelled ? mainActivity.themeDarkValue : mainActivity.themeLightValue
                ).apply();

                FinanceParticlesView financeParticlesView = mainActivity.financeParticlesView;
                if (financeParticlesView == null) {
                    Checks.throwUninitialized("financeParticlesView");
                    throw null;
                }
                financeParticlesView.transition = null;
                // The transition is cleared and toLight committed before invalidating, so the next
                // draw uses the settled mode.
                financeParticlesView.lightMode = financeParticlesView.toLight;
                financeParticlesView.invalidate();

                mainActivity.applyThemeColors();
                mainActivity.refreshThemeState();

                View view = mainActivity.btnThemeWrap;
                if (view == null) {
                    Checks.throwUninitialized("btnThemeWrap");
                    throw null;
                }
                // The theme button is re-enabled and the animator reference dropped, so another
                // switch can begin.
                view.setEnabled(true);
                mainActivity.themeAnimator = null;
                return;
        }
    }
}
