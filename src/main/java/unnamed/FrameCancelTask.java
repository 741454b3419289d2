/*
 * Cancels a pending frame-driven sequence once and then runs its finisher. It shares mutable
 * holders with the code that built it: state marks the sequence as cancelled, frameTaskHolder
 * holds the runnable posted on view, and cancelActionHolder holds the callback to remove from the
 * activity's pending callbacks.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.view.View;

import com.example.widgetbonbast.MainActivity;

import java.util.AbstractCollection;
import java.util.ArrayDeque;

public final class FrameCancelTask implements Function0 {
   public final BooleanHolder state;
   public final View view;
   public final ActionHolder frameTaskHolder;
   public final ArrayDeque pendingActions;
   public final WidgetRefreshTask finisher;
   public final MainActivity activity;
   public final ActionHolder cancelActionHolder;

   public FrameCancelTask(BooleanHolder state, View view, ActionHolder frameTaskHolder, ArrayDeque pendingActions, WidgetRefreshTask finisher, MainActivity activity, ActionHolder cancelActionHolder) {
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
      int token = MainActivity.CLASS_INIT;
      BooleanHolder state = this.state;
      boolean cancelled = state.value;
      Unit unit = Unit.INSTANCE;
      // A second call returns at once; state is set before any cleanup, so the cleanup and the
      // finisher run at most once per state.
      if (cancelled) {
         return unit;
      }
      state.value = true;
      Object frameTask = frameTaskHolder.value;
      // Both holders must be filled before invoke runs, otherwise
      // UninitializedPropertyAccessException is thrown.
      if (frameTask == null) {
         Intrinsics.throwUninitializedPropertyAccessException("frameTask");
         throw null;
      }
      Runnable runnable = (Runnable) frameTask;
      view.removeCallbacks(runnable);
      pendingActions.clear();
      AbstractCollection collection = activity.getPendingCallbacks();
      Object cancelAction = cancelActionHolder.value;
      if (cancelAction == null) {
         Intrinsics.throwUninitializedPropertyAccessException("cancelAction");
         throw null;
      }
      collection.remove((Function0) cancelAction);
      finisher.invoke();
      return unit;
   }
}
