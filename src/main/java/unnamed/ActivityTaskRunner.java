/*
 * Runs one of several MainActivity UI jobs, chosen by the taskId fixed at construction, so one
 * Runnable type can be posted for each of them. Every branch reads or changes the activity's
 * state: refreshing or loading the pulse for the current scope, restoring the scroll of
 * containerConvert and of the rate grid, starting the load coroutine once, calling
 * startStatusPulse or startStoryRingAnimation, and swapping the toolbar's search and normal
 * content. Two branches clear the activity's matching "posted" flag first, even when the rest of
 * the branch then does nothing.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Parcelable;
import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.example.widgetbonbast.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ActivityTaskRunner implements Runnable {
   public final int taskId;
   public final MainActivity activity;

   public ActivityTaskRunner(int taskId, MainActivity activity) {
      this.taskId = taskId;
      this.activity = activity;
   }

   @Override
   public final void run() {
      int taskId = this.taskId;
      MainActivity activity = this.activity;
      // taskId 0 to 9 select the cases below; any other value runs the default branch.
      switch (taskId) {
         case 0:
            {
               int token = MainActivity.CLASS_INIT;
               PulseRegion mode = activity.currentScope();
               // The pulse is refreshed only while the activity is alive and the key last rendered
               // for this scope differs from the current cache key; Intrinsics.areEqual is
               // null-safe, so a scope with no rendered entry and a non-null key also refreshes.
               if (!activity.isFinishing() && !activity.isDestroyed() && !Intrinsics.areEqual(activity.getRenderedScopeKeys().get(mode), activity.scopeCacheKey(mode))) {
                  activity.refreshPulse();
               }
               return;
            }
         case 1:
            {
               // A null pending value scrolls to the top, and negative values are clamped to 0.
               Integer pendingScrollY = activity.getConvertScrollY();
               int scrollY;
               if (pendingScrollY != null) {
                  scrollY = pendingScrollY;
               } else {
                  scrollY = 0;
               }
               ScrollView containerConvert = activity.containerConvert;
               // containerConvert is a lateinit property; reading it before it is set throws
               // UninitializedPropertyAccessException, as do the other such checks in this class.
               if (containerConvert == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("containerConvert");
                  throw null;
               }
               containerConvert.scrollTo(0, scrollY < 0 ? 0 : scrollY);
               // Clearing the pending value makes this restore happen once.
               activity.setConvertScrollY(null);
               return;
            }
         case 2:
            {
               int token = MainActivity.CLASS_INIT;
               // loadStarted is set before the launch, so a second run of this task does nothing;
               // the coroutine runs in the activity's lifecycleScope and is cancelled when the
               // activity is destroyed.
               if (!activity.loadStarted && !activity.isFinishing() && !activity.isDestroyed()) {
                  activity.loadStarted = true;
                  BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityLoadTask(activity, null, 0));
               }
               return;
            }
         case 3:
            {
               int token = MainActivity.CLASS_INIT;
               activity.startStatusPulse();
               return;
            }
         case 4:
            {
               int token = MainActivity.CLASS_INIT;
               activity.startStoryRingAnimation();
               return;
            }
         case 5:
            {
               int token = MainActivity.CLASS_INIT;
               // The second argument is true only while the SOON section is shown.
               activity.refreshData(true, activity.currentSection == HomeScreen.SOON);
               return;
            }
         case 6:
            // Pulse data loads only while the SOON section is current and the activity is visible.
            if (activity.currentSection == HomeScreen.SOON && activity.isVisible) {
               activity.loadPulse(activity.currentScope());
            }
            return;
         case 7:
            // The posted flag is cleared before any check, so it is reset even when the restore
            // below is skipped.
            activity.setScrollRestorePosted(false);
            if (activity.isVisible) {
               RateTileAdapter adapter = activity.adapter;
               if (adapter == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("adapter");
                  throw null;
               }
               // An empty adapter skips the restore and leaves the saved grid state in place.
               if (adapter.allItems.size() != 0) {
                  activity.updateContentPadding();
                  RecyclerView rv = activity.rv;
                  if (rv == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("rv");
                     throw null;
                  }
                  RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                  LinearLayoutManager manager;
                  // Only a GridLayoutManager is restored; with any other manager the saved values
                  // stay untouched.
                  if (layoutManager instanceof GridLayoutManager) {
                     manager = (GridLayoutManager) layoutManager;
                  } else {
                     manager = null;
                  }
                  if (manager != null) {
                     Parcelable savedListState = activity.getGridLayoutState();
                     // Saved layout state wins over a saved position; the position is used only
                     // when no state was saved.
                     if (savedListState != null) {
                        manager.onRestoreInstanceState(savedListState);
                     } else {
                        Number savedPosition = activity.getGridPosition();
                        if (savedPosition != null) {
                           int position = savedPosition.intValue();
                           RateTileAdapter adapter2 = activity.adapter;
                           if (adapter2 == null) {
                              Intrinsics.throwUninitializedPropertyAccessException("adapter");
                              throw null;
                           }
                           // The position is clamped into the adapter's range, so a saved 25 with
                           // 10 items scrolls to 9; the non-empty check above keeps the upper
                           // bound at 0 or more, which coerceIn requires.
                           manager.scrollToPositionWithOffset(RangesKt.coerceIn(position, 0, adapter2.allItems.size() - 1), activity.getGridOffset());
                        }
                     }
                     // Both saved values are cleared after either path, so the grid is restored
                     // once.
                     activity.setGridLayoutState(null);
                     activity.setGridPosition(null);
                  }
               }
            }
            return;
         case 8:
            // Hide mode is switched on only in edit mode; otherwise the adapter is left as it is.
            if (activity.isEditMode()) {
               RateTileAdapter adapter = activity.adapter;
               if (adapter == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("adapter");
                  throw null;
               }
               adapter.setHideMode(true);
            }
            return;
         case 9:
            {
               View searchContainer = activity.toolbarSearchContainer;
               if (searchContainer == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("toolbarSearchContainer");
                  throw null;
               }
               searchContainer.setVisibility(View.GONE);
               View normalContent = activity.toolbarNormalContent;
               if (normalContent == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("toolbarNormalContent");
                  throw null;
               }
               normalContent.setVisibility(View.VISIBLE);
               View normalContent2 = activity.toolbarNormalContent;
               if (normalContent2 == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("toolbarNormalContent");
                  throw null;
               }
               // Alpha is set to 0 before animating, so the normal content fades in from
               // transparent to opaque over 140 ms.
               normalContent2.setAlpha(0.0F);
               View normalContent3 = activity.toolbarNormalContent;
               if (normalContent3 == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("toolbarNormalContent");
                  throw null;
               }
               normalContent3.animate().alpha(1.0F).setDuration(140L).start();
               return;
            }
         default:
            // The initial-layout flag is cleared first; the padding is updated only while the
            // activity is visible.
            activity.setInitialLayoutPosted(false);
            if (activity.isVisible) {
               activity.updateContentPadding();
            }
            return;
      }
   }
}
