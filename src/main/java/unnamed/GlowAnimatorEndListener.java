package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.example.widgetbonbast.MainActivity;

/**
 * Ends one of two glow animations. Mode 0 handles the toolbar glow and any other mode handles the
 * story ring.
 */
public final class GlowAnimatorEndListener extends AnimatorListenerAdapter {
   public final int mode;
   public final MainActivity activity;

   public GlowAnimatorEndListener(int mode, MainActivity activity) {
      super();
      this.mode = mode;
      this.activity = activity;
   }

   public final void onAnimationEnd(Animator animator) {
      int mode = this.mode;
      MainActivity activity = this.activity;
      switch(mode) {
      case 0:
         // Acts only if the ending animator is still the one stored on the activity. An animator
         // that was already replaced ends without clearing the field or scheduling a hide.
         if (activity.toolbarGlowAnimator == animator) {
            activity.toolbarGlowAnimator = null;
            // A hide is scheduled only while the activity is resumed and the view, its ancestors
            // and its window are all visible (0 is View.VISIBLE).
            if (!activity.resumed) {
               return;
            }

            if (activity.toolbarStatusGlow == null) {
               Checks.throwUninitialized("toolbarStatusGlow");
            }

            if (activity.toolbarStatusGlow.getVisibility() != 0) {
               return;
            }

            if (activity.toolbarStatusGlow == null) {
               Checks.throwUninitialized("toolbarStatusGlow");
            }

            if (!activity.toolbarStatusGlow.isShown()) {
               return;
            }

            if (activity.toolbarStatusGlow == null) {
               Checks.throwUninitialized("toolbarStatusGlow");
            }

            if (activity.toolbarStatusGlow.getWindowVisibility() != 0) {
               return;
            }

            if (activity.toolbarStatusGlow == null) {
               Checks.throwUninitialized("toolbarStatusGlow");
            }

            // The toolbar glow hides 2800 ms after its animation ends.
            activity.toolbarStatusGlow.postDelayed(activity.toolbarGlowHider, 2800L);
         }
         break;
      default:
         if (activity.storyRingAnimator == animator) {
            activity.storyRingAnimator = null;
            if (!activity.resumed) {
               return;
            }

            if (activity.storyRingView == null) {
               Checks.throwUninitialized("storyRingView");
            }

            if (activity.storyRingView.getVisibility() != 0) {
               return;
            }

            if (activity.storyRingView == null) {
               Checks.throwUninitialized("storyRingView");
            }

            if (!activity.storyRingView.isShown()) {
               return;
            }

            if (activity.storyRingView == null) {
               Checks.throwUninitialized("storyRingView");
            }

            if (activity.storyRingView.getWindowVisibility() != 0) {
               return;
            }

            if (activity.storyRingView == null) {
               Checks.throwUninitialized("storyRingView");
            }

            // The story ring hides 3500 ms after its animation ends, later than the toolbar glow.
            activity.storyRingView.postDelayed(activity.storyRingHider, 3500L);
         }
      }

   }
}
