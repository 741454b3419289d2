package unnamed;

import androidx.appcompat.widget.ActionBarContextView;

/**
 * Applies the final visibility to an ActionBarContextView once its visibility
 * animation ends, unless the animation was canceled.
 */
public final class ActionModeAnimListener implements Resettable {

    /**
     * Must be set before the animation ends; it is passed on unchanged.
     */
    public int mFinalVisibility;
    public final ActionBarContextView mView;
    public boolean mCanceled;

    public ActionModeAnimListener(ActionBarContextView view) {
        mView = view;
        mCanceled = false;
    }

    @Override
    public final void onAnimationEnd() {
        // After a cancel, the end callback leaves visibility as it is.
        if (mCanceled) {
            return;
        }
        mView.g = null;
        ActionBarContextView.b(mView, mFinalVisibility);
    }

    @Override
    public final void onAnimationCancel() {
        mCanceled = true;
    }

    @Override
    public final void onAnimationStart() {
        ActionBarContextView.a(mView);
        // Clears the flag so the listener can be reused for the next run.
        mCanceled = false;
    }
}
