/*
 * Packs several unrelated deferred actions into one Runnable, and the type field picks which
 * action run performs. The target and payload fields are the two operands, and their meaning and
 * casts depend entirely on the type. The actions include showing an overflow popup, swapping or
 * unregistering lifecycle callbacks, reflectively stopping an activity, applying a typeface,
 * completing continuations, scheduling work, polling until list items settle, and draining a
 * limited task queue. Two constructors fix the type at 8 or 5, and the others take it as an
 * argument.
 */
package unnamed;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class MultiTaskRunnable implements Runnable {
   public final Object target;
   public final int type;
   /**
    * Not final because type 9 replaces it with each task it takes from the dispatcher's queue.
    */
   public Object payload;

   /**
    * Always builds the type 8 settle poll. The int argument has no effect on the result.
    */
   public MultiTaskRunnable(PendingAnimations pendingAnimations, ItemHolder itemHolder, int i) {
      this.type = 8;
      this.target = pendingAnimations;
      this.payload = itemHolder;
   }

   public void run() {
      int type = this.type;
      boolean result = false;
      ArrayList holder;
      int i = 0;
      int count;
      switch(type) {
         // The popup is shown only when the menu view is attached to a window, because it needs a
         // window token to anchor to. If the popup is already showing, it is simply recorded on
         // the presenter.
         case 0:
            final OverflowMenuPopup popup;
            popup = (OverflowMenuPopup)this.payload;
            ActionMenuPresenter presenter = (ActionMenuPresenter)this.target;
            MenuBuilder menu = presenter.menu;
            if (menu != null) {
               MenuCallback menuCallback = menu.callback;
               if (menuCallback != null) {
                  menuCallback.onMenuModeChange(menu);
               }
            }
            View menuView = (View)presenter.menuView;
            if (menuView != null && menuView.getWindowToken() != null) {
               if (!popup.isShowing()) {
                  if (popup.anchorView != null) {
                     popup.showPopup(0, 0, false, false);
                     presenter.overflowPopup = popup;
                  }
               } else {
                  presenter.overflowPopup = popup;
               }
            }

            // Cleared on every path, so the presenter treats no open request as pending after this
            // run.
            presenter.openOverflowRunnable = null;
            break;
         case 1:
            ((LifecycleCallbacks)this.payload).activity = this.target;
            break;
         case 2:
            Application application;
            application = (Application)this.payload;
            application.unregisterActivityLifecycleCallbacks((LifecycleCallbacks)this.target);
            break;
         // Stops the activity identified by target on the payload thread object, preferring the
         // overload that takes a reason string when it was found.
         case 3:
            Object activityThread = this.payload;
            try {
               if (RecreatorReflection.stopWithReason == null) {
                  RecreatorReflection.stopWithoutReason.invoke(activityThread, target, false);
               } else {
                  RecreatorReflection.stopWithReason.invoke(activityThread, target, false, "AppCompat recreation");
               }
            } catch (RuntimeException runtimeException) {
               // Only a plain RuntimeException whose message starts with "Unable to stop" is
               // rethrown. Other RuntimeExceptions end here with nothing logged, and any other
               // Throwable is logged.
               if (runtimeException.getClass() == RuntimeException.class &&
                       runtimeException.getMessage() != null &&
                       runtimeException.getMessage().startsWith("Unable to stop")) {
                  throw runtimeException;

               }
            } catch (Throwable throwable) {
               Log.e("ActivityRecreator", "Exception while invoking performStopActivity", throwable);
            }
            break;
         case 4:
            Typeface res;
            TypefaceCallback typefaceCallback;
            res = (Typeface)this.target;
            typefaceCallback = (TypefaceCallback)this.payload;
            TypefaceTarget typefaceTarget = (TypefaceTarget)typefaceCallback.delegate;
            if (typefaceTarget != null) {
               typefaceTarget.setTypeface(res);
            }
            break;
         case 5:
            PendingEntry pendingEntry;
            holder = (ArrayList)this.payload;
            pendingEntry = (PendingEntry) this.target;
            // The contains check makes the state apply at most once: once the entry has been
            // removed from the list, running this again does nothing.
            if (holder.contains(pendingEntry)) {
               holder.remove(pendingEntry);
               ViewStates.apply(pendingEntry.owner.view, pendingEntry.state);
            }
            break;
         case 6:
            Logger.get().debug(SchedulerHolder.TAG, "Scheduling work " + ((WorkSpec)this.payload).id);
            ((SchedulerHolder)this.target).scheduler.schedule(((WorkSpec)this.payload));
            break;
         case 7:
            CancellableContinuation continuation;
            continuation = (CancellableContinuation)this.payload;
            continuation.completeWith((Outcome)this.target);
            break;
         case 8:
            ItemHolder itemHolder = (ItemHolder)this.payload;
            LayoutInfo layoutInfo = itemHolder.layoutInfo;
            PendingAnimations pendingAnimations = (PendingAnimations)this.target;
            RecyclerView recyclerView = pendingAnimations.recyclerView;
            // Polls only while the recycler view exists, its t flag is set, the holder is not
            // removed, and its position is valid. If any of these fails, the loop stops for good.
            if (recyclerView != null && recyclerView.t && !itemHolder.removed && layoutInfo.getPosition() != -1) {
               ItemAnimator itemAnimator = pendingAnimations.recyclerView.getItemAnimator();
               // While an item animator is running, the settle check is skipped and the task
               // simply reposts itself. Example: holders [settled, unsettled] set result at index
               // 1 and repost. An empty list leaves result false and returns.
               if (itemAnimator == null || !itemAnimator.isRunning()) {
                  holder = pendingAnimations.pendingHolders;
                  count = holder.size();

                  for(i = 0; i < count; ++i) {
                     if (!((ItemHolder)holder.get(i)).settled) {
                        result = true;
                        break;
                     }
                  }

                  // every pending holder has settled, so there is nothing left to wait for
                  if (!result) {
                     return;
                  }
               }

               pendingAnimations.recyclerView.post(this);
            }
            break;
         case 9:
            LimitedDispatcher limitedDispatcher = (LimitedDispatcher)this.target;
            TaskDispatcher dispatcher = limitedDispatcher.dispatcher;

            // after 16 tasks in a row, hand the worker back if the dispatcher is busy
            do {
               try {
                  ((Runnable)this.payload).run();
               } catch (Throwable throwable) {
                  Checks.reportError(ErrorHandlers.DEFAULT, throwable);
               }

               Runnable nextTask = limitedDispatcher.takeNextTask();
               if (nextTask == null) {
                  return;
               }

               this.payload = nextTask;
            } while (++i < 16 || !dispatcher.isBusy(limitedDispatcher));

            dispatcher.dispatchTask(limitedDispatcher, this);
            return;
         case 10:
            ((ResultDispatcher)this.payload).accept(target);
            break;
         case 11:
            CancellableContinuation continuation1;
            continuation1 = (CancellableContinuation)this.target;
            continuation1.completeWith((ExecutorOutcome)this.payload);
            break;
         case 12:
            // The finally block advances the serial queue under its lock even if the task throws,
            // so one failing task does not stall the tasks behind it.
            try {
               ((Runnable)this.target).run();
            } finally {
               SerialExecutor2 serialExecutor2;
               serialExecutor2 = (SerialExecutor2)this.payload;
               synchronized(serialExecutor2.lock) {
                  serialExecutor2.scheduleNext();
               }
            }
            return;
         default:
            WorkTask workTask;
            workTask = (WorkTask)this.target;
            WorkProcessor processor = workTask.runner.processor;
            String workSpecId = (String)this.payload;
            WorkSpec workSpec;
            workSpec = null;
            // The spec is only read under the processor lock, and the lock is released before the
            // task's own lock is taken, so the two locks are never held together.
            synchronized (processor.lock) {
               WorkerWrapperState wrapperState = processor.getRunningWorker(workSpecId);
               if (wrapperState != null) {
                  workSpec = wrapperState.workSpec;
               }
            }
            // only work with constraints has to be tracked
            if (workSpec != null &&
                    !Checks.areEqual(Constraints.NONE, workSpec.constraints)) {
               // Both entries use the same key and are written under taskLock together, so the
               // spec and its watch handle stay paired.
               synchronized (workTask.taskLock) {
                  workTask.workSpecs.put(WorkSpecKeys.keyOf(workSpec), workSpec);
                  WatchHandle handle = WatchFactory.create(workTask.tracker, workSpec,
                          (TaskDispatcher)workTask.config.dispatcher, workTask);
                  workTask.handles.put(WorkSpecKeys.keyOf(workSpec), handle);
               }
            }
      }
   }

   /**
    * General form: the type is first and the target comes before the payload.
    */
   public MultiTaskRunnable(int i , Object target, Object payload) {
      this.type = i;
      this.target = target;
      this.payload = payload;
   }


   /**
    * Always type 5. The owner argument is not stored.
    */
   public MultiTaskRunnable(PendingOwner pendingOwner, ArrayList arrayList, PendingEntry pendingEntry) {
      this.type = 5;
      this.payload = arrayList;
      this.target = pendingEntry;
   }

   /**
    * The payload comes first here, the reverse of the three-argument form. The boolean is not
    * stored.
    */
   public MultiTaskRunnable(Object payload, Object target, int type, boolean flag) {
      this.type = type;
      this.payload = payload;
      this.target = target;
   }
}
