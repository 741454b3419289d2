/*
 * Listens for the end of a pulse animation on the main activity and, if that animation is still
 * the current one, schedules a delayed restore of the glowing view. Mode 0 handles the toolbar
 * status glow and posts its restore runnable after 2800 ms. Every other mode handles the story
 * ring and posts after 3500 ms. The restore is posted only while the activity and the view are
 * both visible, so a hidden screen keeps no pending restore.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.example.widgetbonbast.MainActivity;

public final class GlowAnimatorEndListener extends AnimatorListenerAdapter {
   /**
    * Selects which animator and view pair is handled: 0 is the toolbar status glow, and any other
    * value is the story ring.
    */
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
         // The identity check means that if the activity has already stored a newer animator, the
         // end of this older one is ignored. The field is cleared before the visibility checks, so
         // a finished animator is dropped even when no restore is posted.
         if (activity.getStatusPulseAnimator() == animator) {
            activity.setStatusPulseAnimator(null);
            if (!activity.isVisible) {
               return;
            }

            // Throws the uninitialized-property exception if the late-initialized view was never
            // set, instead of failing later with a null dereference. The same check is repeated
            // before each access.
            if (activity.toolbarStatusGlow == null) {
               Intrinsics.throwUninitializedPropertyAccessException("toolbarStatusGlow");
            }

            // Each guard returns early: 0 is View.VISIBLE, isShown also requires every ancestor to
            // be visible and attached, and getWindowVisibility checks the window itself.
            if (activity.toolbarStatusGlow.getVisibility() != 0) {
               return;
            }

            if (activity.toolbarStatusGlow == null) {
               Intrinsics.throwUninitializedPropertyAccessException("toolbarStatusGlow");
            }

            if (!activity.toolbarStatusGlow.isShown()) {
               return;
            }

            if (activity.toolbarStatusGlow == null) {
               Intrinsics.throwUninitializedPropertyAccessException("toolbarStatusGlow");
            }

            if (activity.toolbarStatusGlow.getWindowVisibility() != 0) {
               return;
            }

            if (activity.toolbarStatusGlow == null) {
               Intrinsics.throwUninitializedPropertyAccessException("toolbarStatusGlow");
            }

            activity.toolbarStatusGlow.postDelayed(activity.getToolbarStatusRestoreRunnable(), 2800L);
         }
         break;
      // Any mode other than 0 goes through the same guard chain for the story ring view.
      default:
         if (activity.getPulseAnimator() == animator) {
            activity.setPulseAnimator(null);
            if (!activity.isVisible) {
               return;
            }

            if (activity.storyRingView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("storyRingView");
            }

            if (activity.storyRingView.getVisibility() != 0) {
               return;
            }

            if (activity.storyRingView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("storyRingView");
            }

            if (!activity.storyRingView.isShown()) {
               return;
            }

            if (activity.storyRingView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("storyRingView");
            }

            if (activity.storyRingView.getWindowVisibility() != 0) {
               return;
            }

            if (activity.storyRingView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("storyRingView");
            }

            // The runnable is queued on the view's own handler, so it only runs while the view can
            // still deliver posted work.
            activity.storyRingView.postDelayed(activity.getStoryRingRestoreRunnable(), 3500L);
         }
      }

   }
}
