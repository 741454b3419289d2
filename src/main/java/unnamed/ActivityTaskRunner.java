package unnamed;

import android.os.Parcelable;
import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.widgetbonbast.MainActivity;

/**
 * Runs one of several activity actions chosen by taskId. Values 0 to 9 pick an action; any other
 * value flushes a queued list update.
 */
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
      switch (taskId) {
         case 0:
            {
               int token = MainActivity.companionToken;
               DisplayMode mode = activity.currentMode();
               // Rebuilds only while the activity is alive and the state applied for the current
               // mode differs from the state now computed for it.
               if (!activity.isFinishing() && !activity.isDestroyed() && !Checks.areEqual(activity.appliedStates.get(mode), activity.stateFor(mode))) {
                  activity.rebuildContent();
               }
               return;
            }
         case 1:
            {
               Integer pendingScrollY = activity.pendingScrollY;
               int scrollY;
               if (pendingScrollY != null) {
                  scrollY = pendingScrollY;
               } else {
                  scrollY = 0;
               }
               ScrollView containerConvert = activity.containerConvert;
               if (containerConvert == null) {
                  Checks.throwUninitialized("containerConvert");
                  throw null;
               }
               // A negative pending offset is clamped, so -40 scrolls to 0. The pending value is
               // cleared so a later run does not scroll again.
               containerConvert.scrollTo(0, scrollY < 0 ? 0 : scrollY);
               activity.pendingScrollY = null;
               return;
            }
         case 2:
            {
               int token = MainActivity.companionToken;
               // The loadStarted flag is set before the launch, so the load starts at most once
               // per activity.
               if (!activity.loadStarted && !activity.isFinishing() && !activity.isDestroyed()) {
                  activity.loadStarted = true;
                  CoroutineHelpers.launch(CoroutineHelpers.lifecycleScope(activity), null, null, new ActivityLoadTask(activity, null, 0), 3);
               }
               return;
            }
         case 3:
            {
               int token = MainActivity.companionToken;
               activity.runPendingUpdate();
               return;
            }
         case 4:
            {
               int token = MainActivity.companionToken;
               activity.runPendingRefresh();
               return;
            }
         case 5:
            {
               int token = MainActivity.companionToken;
               activity.reload(true);
               return;
            }
         case 6:
            if (activity.fetchState == FetchState.SOON && !activity.paused) {
               activity.showMode(activity.currentMode());
            }
            return;
         case 7:
            // Cleared even when paused, so this restore is never retried.
            activity.restorePending = false;
            if (!activity.paused) {
               ItemsAdapter adapter = activity.adapter;
               if (adapter == null) {
                  Checks.throwUninitialized("adapter");
                  throw null;
               }
               // Nothing is restored into an empty list, and the saved position and state are
               // kept.
               if (adapter.items.size() != 0) {
                  activity.updateListState();
                  RecyclerView rv = activity.rv;
                  if (rv == null) {
                     Checks.throwUninitialized("rv");
                     throw null;
                  }
                  RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                  LinearLayoutManager manager;
                  // Only a GridLayoutManager is restored. With any other manager the saved values
                  // are left untouched.
                  if (layoutManager instanceof GridLayoutManager) {
                     manager = (GridLayoutManager) layoutManager;
                  } else {
                     manager = null;
                  }
                  if (manager != null) {
                     Parcelable savedListState = activity.savedListState;
                     // A saved full list state takes precedence over the saved position and
                     // offset.
                     if (savedListState != null) {
                        manager.onRestoreInstanceState(savedListState);
                     } else {
                        Number savedPosition = activity.savedPosition;
                        if (savedPosition != null) {
                           int position = savedPosition.intValue();
                           ItemsAdapter adapter2 = activity.adapter;
                           if (adapter2 == null) {
                              Checks.throwUninitialized("adapter");
                              throw null;
                           }
                           // The list is non-empty here, so the range 0..size-1 is valid. For
                           // example, a saved position of 25 with 10 items scrolls to index 9.
                           manager.scrollToPositionWithOffset(NumberUtils.coerceIn(position, 0, adapter2.items.size() - 1), activity.savedOffset);
                        }
                     }
                     // Both saved values are dropped after one restore attempt.
                     activity.savedListState = null;
                     activity.savedPosition = null;
                  }
               }
            }
            return;
         case 8:
            if (activity.refreshEnabled) {
               ItemsAdapter adapter = activity.adapter;
               if (adapter == null) {
                  Checks.throwUninitialized("adapter");
                  throw null;
               }
               adapter.refresh(true);
            }
            return;
         case 9:
            {
               View searchContainer = activity.toolbarSearchContainer;
               if (searchContainer == null) {
                  Checks.throwUninitialized("toolbarSearchContainer");
                  throw null;
               }
               // 8 is GONE and 0 is VISIBLE. The normal toolbar content then fades in from alpha 0
               // to 1 over 140 ms.
               searchContainer.setVisibility(8);
               View normalContent = activity.toolbarNormalContent;
               if (normalContent == null) {
                  Checks.throwUninitialized("toolbarNormalContent");
                  throw null;
               }
               normalContent.setVisibility(0);
               View normalContent2 = activity.toolbarNormalContent;
               if (normalContent2 == null) {
                  Checks.throwUninitialized("toolbarNormalContent");
                  throw null;
               }
               normalContent2.setAlpha(0.0F);
               View normalContent3 = activity.toolbarNormalContent;
               if (normalContent3 == null) {
                  Checks.throwUninitialized("toolbarNormalContent");
                  throw null;
               }
               normalContent3.animate().alpha(1.0F).setDuration(140L).start();
               return;
            }
         default:
            // The flag is cleared before the update, and even while paused, so a new update can be
            // queued again.
            activity.updateQueued = false;
            if (!activity.paused) {
               activity.updateListState();
            }
            return;
      }
   }
}
