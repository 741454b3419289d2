/*
 * Runs on a Handler's thread to show or hide a snackbar view carried as an AnimationTarget in
 * message.obj. A what of 0 shows it, 1 hides it, and any other code returns false so the Handler
 * handles the message itself. Showing attaches the view to its target parent if needed, then
 * starts the show at once or marks it pending until layout. Hiding either animates the view out,
 * by fade or slide, or reports it hidden at once.
 */
package unnamed;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.snackbar.BaseTransientBottomBar$Behavior;

import java.util.List;

public final class SnackbarMessageHandler implements Handler.Callback {
    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        int what = message.what;
        if (what != 0) {
            if (what != 1) {
                return false;
            }
            // Hide request
            AnimationTarget baseTransientBottomBar = (AnimationTarget) message.obj;
            int event = message.arg1;
            SnackbarLayout snackbarLayout = baseTransientBottomBar.view;
            AccessibilityManager accessibilityManager = baseTransientBottomBar.accessibilityManager;
            if (accessibilityManager != null) {
                // Feedback type 1 is FEEDBACK_SPOKEN; when a spoken-feedback service is enabled,
                // or the list is null, the view is reported hidden at once with no animation.
                List<AccessibilityServiceInfo> enabledAccessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(1);
                if (enabledAccessibilityServiceList == null || !enabledAccessibilityServiceList.isEmpty()) {
                    baseTransientBottomBar.onViewHidden();
                    return true;
                }
            }
            // Visibility 0 is View.VISIBLE; a view that is invisible or gone skips animation and
            // goes straight to onViewHidden.
            if (snackbarLayout.getVisibility() == 0) {
                // Animation mode 1 fades the view from 1 to 0; any other mode slides it instead.
                if (snackbarLayout.getAnimationMode() == 1) {
                    ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                    fadeAnimator.setInterpolator(baseTransientBottomBar.fadeInterpolator);
                    fadeAnimator.addUpdateListener(new ViewAnimatorListener(baseTransientBottomBar, 0));
                    fadeAnimator.setDuration(baseTransientBottomBar.fadeDuration);
                    fadeAnimator.addListener(new SnackbarAnimatorListener(baseTransientBottomBar, event, 0));
                    fadeAnimator.start();
                    return true;
                }
                ValueAnimator valueAnimator = new ValueAnimator();
                View view = baseTransientBottomBar.view;
                int height = view.getHeight();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    // The slide distance adds the bottom margin to the height; e.g. a height of
                    // 120 and a bottomMargin of 16 animate from 0 to 136.
                    height += ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
                }
                valueAnimator.setIntValues(0, height);
                valueAnimator.setInterpolator(baseTransientBottomBar.slideInterpolator);
                valueAnimator.setDuration(baseTransientBottomBar.slideDuration);
                valueAnimator.addListener(new SnackbarAnimatorListener(baseTransientBottomBar, event, 2));
                valueAnimator.addUpdateListener(new ViewAnimatorListener(baseTransientBottomBar, 3));
                valueAnimator.start();
                return true;
            }
            baseTransientBottomBar.onViewHidden();
            return true;
        }
        // Show request
        AnimationTarget baseTransientBottomBar = (AnimationTarget) message.obj;
        SnackbarLayout snackbarLayout = baseTransientBottomBar.view;
        // Only a detached view is configured and added; a view already in a parent goes straight
        // to the layout check.
        if (snackbarLayout.getParent() == null) {
            ViewGroup.LayoutParams layoutParams = snackbarLayout.getLayoutParams();
            if (layoutParams instanceof CoordinatorLayoutParams) {
                CoordinatorLayoutParams coordinatorLayoutParams = (CoordinatorLayoutParams) layoutParams;
                // A new behavior is wired to the target's callback and to a
                // SnackbarBehaviorCallback, and any previous behavior is detached before being
                // replaced.
                BaseTransientBottomBar$Behavior behavior = new BaseTransientBottomBar$Behavior();
                ViewCompatHelper viewCompatHelper = behavior.i;
                viewCompatHelper.callback = baseTransientBottomBar.callback;
                behavior.b = new SnackbarBehaviorCallback(baseTransientBottomBar);
                CoordinatorBehavior coordinatorBehavior = coordinatorLayoutParams.behavior;
                if (coordinatorBehavior != behavior) {
                    if (coordinatorBehavior != null) {
                        coordinatorBehavior.onDetached();
                    }
                    coordinatorLayoutParams.behavior = behavior;
                    coordinatorLayoutParams.behaviorResolved = true;
                }
                // 80 is Gravity.BOTTOM, marking the view as inset on the bottom edge.
                coordinatorLayoutParams.insetEdge = 80;
            }
            ViewGroup viewGroup = baseTransientBottomBar.targetParent;
            // addingToParent is set only for the duration of addView, so it is true exactly while
            // the view is being attached.
            snackbarLayout.addingToParent = true;
            viewGroup.addView(snackbarLayout);
            snackbarLayout.addingToParent = false;
            baseTransientBottomBar.updateMargins();
            // Visibility 4 is View.INVISIBLE: the view takes part in layout but stays hidden until
            // showView runs.
            snackbarLayout.setVisibility(4);
        }
        if (snackbarLayout.isLaidOut()) {
            baseTransientBottomBar.showView();
            return true;
        }
        // The view is not laid out yet, so the show request is recorded in pendingShow instead of
        // being started now.
        baseTransientBottomBar.pendingShow = true;
        return true;
    }
}
