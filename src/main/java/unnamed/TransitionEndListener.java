/*
 * Completes a view transition when its animator ends: the container ends the view's transition,
 * the operation's state is optionally reapplied to the view, and the completion signal fires,
 * followed by a verbose log line when logging level 2 is enabled.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public final class TransitionEndListener extends AnimatorListenerAdapter {

	public final ViewGroup container;

	public final View view;
	public final boolean restoreState;
	public final Operation operation;
	public final CompletionSignal completion;

	public TransitionEndListener(
			ViewGroup container,
			View view,
			boolean restoreState,
			Operation operation,
			CompletionSignal completion) {
		this.container = container;
		this.view = view;
		this.restoreState = restoreState;
		this.operation = operation;
		this.completion = completion;
	}

	@Override
	public final void onAnimationEnd(Animator anim) {
		// Ending the transition first lets the container stop keeping the animated view for
		// drawing.
		container.endViewTransition(this.view);
		if (restoreState) {
			CommonUtils.applyState(view, operation.state);
		}
		completion.complete();
		if (FragmentLogging.isLoggingEnabled(2)) {
			Log.v("FragmentManager", "Animator from operation " + operation + " has ended.");
		}
	}
}
