/*
 * Runs one frame's share of a queue of UI actions for the activity. While the activity is alive,
 * shows the SOON section and is still at the pulse revision captured as generation, it runs up to
 * three actions and reposts the task held in frameHolder with postOnAnimation until the queue is
 * empty, then calls MainActivity.finishScopeSwitch. frameHolder must be filled in before the first
 * run. If any check fails the batch stops, and the activity's frame task, pending scope key and
 * active request are cleared only when the activity still holds the task from frameHolder.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import android.view.View;

import com.example.widgetbonbast.MainActivity;

import java.util.ArrayDeque;

public final class FrameTaskRunnable implements Runnable {
    public final MainActivity activity;
    public final String tag;
    public final boolean forceRefresh;
    public final PulseRegion params;
    public final ArrayDeque<Function0> pending;
    public final int generation;
    public final ActionHolder frameHolder;
    public final View view;

    public FrameTaskRunnable(MainActivity activity, int generation, ActionHolder frameHolder, ArrayDeque<Function0> pending, View view, PulseRegion params, String tag, boolean forceRefresh) {
        this.activity = activity;
        this.generation = generation;
        this.frameHolder = frameHolder;
        this.pending = pending;
        this.view = view;
        this.params = params;
        this.tag = tag;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        int i = this.generation;
        ActionHolder frame = this.frameHolder;
        ArrayDeque<Function0> pending = this.pending;
        View view = this.view;
        PulseRegion params = this.params;
        String tag = this.tag;
        boolean forceRefresh = this.forceRefresh;
        if (!activity.getDestroyed() && activity.currentSection == HomeScreen.SOON && i == activity.getPulseRevision()) {
            int pendingSize = pending.size();
            // Runs at most three pending actions per frame
            int size = Math.min(3, pendingSize < 0 ? 0 : pendingSize);
            // With seven queued actions, successive frames run 3, 3 and 1, and the third frame
            // finishes the switch.
            for (int i2 = 0; i2 < size; i2++) {
                Function0 poll = pending.pollFirst();
                // A null poll is skipped but still counts toward the three.
                if (poll != null) {
                    poll.invoke();
                }
            }
            // The shimmer is hidden as soon as the last action has run, before the scope switch is
            // finished.
            if (activity.isShimmerShowing() && pending.isEmpty()) {
                activity.hidePulseLoading();
            }
            if (pending.isEmpty()) {
                MainActivity.finishScopeSwitch(i, activity, params, tag, forceRefresh);
                return;
            }
            Object frameTask = frame.value;
            // An unassigned frameHolder value raises Kotlin's uninitialized-property error.
            if (frameTask == null) {
                Intrinsics.throwUninitializedPropertyAccessException("frameTask");
                throw null;
            }
            view.postOnAnimation((Runnable) frameTask);
            return;
        }
        Runnable pendingFrameTask = activity.getPulseFrameTask();
        Object frameTask = frame.value;
        if (frameTask == null) {
            Intrinsics.throwUninitializedPropertyAccessException("frameTask");
            throw null;
        }
        // Identity comparison: if the activity now holds a different frame task, its state is left
        // alone.
        if (pendingFrameTask == ((Runnable) frameTask)) {
            activity.setPulseFrameTask(null);
            activity.setPendingScopeKey("");
            activity.setActiveRequest(null);
        }
    }
}
