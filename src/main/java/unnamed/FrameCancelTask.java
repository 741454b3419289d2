package unnamed;

import kotlin.jvm.functions.Function0;
import android.view.View;

import com.example.widgetbonbast.MainActivity;

import java.util.AbstractCollection;
import java.util.ArrayDeque;

/**
 * Cancels one frame-driven sequence at most once: it removes the posted frame task, drops queued
 * actions, unregisters itself from the activity and then finishes.
 */
public final class FrameCancelTask implements Function0 {
   public final BooleanHolder state;
   public final View view;
   public final ActionHolder frameTaskHolder;
   public final ArrayDeque pendingActions;
   public final Finisher finisher;
   public final MainActivity activity;
   public final ActionHolder cancelActionHolder;

   public FrameCancelTask(BooleanHolder state, View view, ActionHolder frameTaskHolder, ArrayDeque pendingActions, Finisher finisher, MainActivity activity, ActionHolder cancelActionHolder) {
      this.state = state;
      this.view = view;
      this.frameTaskHolder = frameTaskHolder;
      this.pendingActions = pendingActions;
      this.finisher = finisher;
      this.activity = activity;
      this.cancelActionHolder = cancelActionHolder;
   }

   @Override
   public final Object invoke() {
      int token = MainActivity.companionToken;
      BooleanHolder state = this.state;
      boolean cancelled = state.value;
      UnitValue unit = UnitValue.INSTANCE;
      // state.value records that cancellation already happened, so repeated calls return at once
      // without side effects.
      if (cancelled) {
         return unit;
      }
      // The flag is set before any cleanup, so a re-entrant call made during finish() is a no-op.
      state.value = true;
      Object frameTask = frameTaskHolder.value;
      if (frameTask == null) {
         Checks.throwUninitialized("frameTask");
         throw null;
      }
      Runnable runnable = (Runnable) frameTask;
      view.removeCallbacks(runnable);
      // The runnable is unposted and the queue cleared before finish(), so no queued action runs
      // after the cancel.
      pendingActions.clear();
      AbstractCollection collection = activity.cancelActions;
      Object cancelAction = cancelActionHolder.value;
      if (cancelAction == null) {
         Checks.throwUninitialized("cancelAction");
         throw null;
      }
      collection.remove((Function0) cancelAction);
      finisher.finish();
      return unit;
   }
}
