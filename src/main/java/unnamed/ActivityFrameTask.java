/*
 * Drains a queue of deferred UI tasks a few at a time per animation frame, as long as the activity
 * is still on the SOON section and its update generation has not changed. Each run executes one
 * batch. When the queue is then empty, it sets state to true, removes the cancel action from the
 * activity's pending callbacks and runs onFinish. Otherwise it posts the runnable held in
 * frameHolder for the next frame. If the activity is destroyed, has left the section, or has moved
 * to a newer generation, the cancel action runs instead. cancelHolder and frameHolder must both be
 * filled before the first run.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import android.view.View;

import com.example.widgetbonbast.MainActivity;

import java.util.AbstractCollection;
import java.util.ArrayDeque;

public final class ActivityFrameTask implements Runnable {
    public final MainActivity activity;
    public final int generation;
    public final ActionHolder cancelHolder;
    public final ArrayDeque pendingTasks;
    public final BooleanHolder state;
    public final WidgetRefreshTask onFinish;
    public final View view;
    public final ActionHolder frameHolder;


    public ActivityFrameTask(MainActivity activity,int generation,ActionHolder cancelHolder,ArrayDeque pendingTasks,BooleanHolder state,WidgetRefreshTask onFinish,View view,ActionHolder frameHolder){
        this.activity=activity;
        this.generation=generation;
        this.cancelHolder=cancelHolder;
        this.pendingTasks=pendingTasks;
        this.state=state;
        this.onFinish=onFinish;
        this.view=view;
        this.frameHolder=frameHolder;
    }

    @Override
    public final void run() {
        MainActivity mainActivity=this.activity;
        int i = this.generation;
        ActionHolder cancel=this.cancelHolder;
        ArrayDeque<Function0> pendingTasks=this.pendingTasks;
        BooleanHolder state=this.state;
        WidgetRefreshTask onFinish=this.onFinish;
        View view=this.view;
        ActionHolder frameTaskHolder=this.frameHolder;

        // A generation other than the one captured at construction means a newer update began
        // after this task was created, so the remaining queue is treated as stale.
        if (!(mainActivity.getDestroyed() || mainActivity.currentSection != HomeScreen.SOON || i != mainActivity.getUpdateGeneration())) {
            // Run at most three pending tasks per frame.
            int count = Math.min(3, pendingTasks.size());
            // Example: 7 queued tasks take three frames, running 3, then 3, then 1, and the third
            // frame takes the finish path.
            for (int i2 = 0; i2 < count; i2++) {
                Function0 removeFirst = pendingTasks.pollFirst();
                if (removeFirst != null) {
                    removeFirst.invoke();
                }
            }
            if (pendingTasks.isEmpty()) {
                state.value = true;
                AbstractCollection cancelActions = mainActivity.getPendingCallbacks();
                Object called = cancel.value;
                if (called == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cancelAction");
                    throw null;
                }
                // The cancel action is removed before onFinish runs, so it does not stay in the
                // pending callbacks once the queue has finished.
                cancelActions.remove((Function0) called);
                onFinish.invoke();
                return;
            }
            Object frame = frameTaskHolder.value;
            if (frame == null) {
                Intrinsics.throwUninitializedPropertyAccessException("frameTask");
                throw null;
            }
            view.postOnAnimation((Runnable) frame);
            return;
        }
        // Stale or destroyed case: the stored cancel action is run, and no further frame is
        // posted.
        Object called = cancel.value;
        if (called == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cancelAction");
            throw null;
        }
        ((Function0) called).invoke();
    }
}
