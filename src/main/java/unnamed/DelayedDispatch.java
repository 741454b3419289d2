/*
 * An event-loop task with a due time. When it runs, it resumes a cancellable continuation with
 * Unit through resumeUndispatched on the stored dispatcher.
 */
package unnamed;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.EventLoopImplBase;
import kotlin.Unit;

public final class DelayedDispatch extends EventLoopImplBase.DelayedTask {
    public final CoroutineDispatcher item;
    public final CancellableContinuation target;

    public DelayedDispatch(CoroutineDispatcher item, long dueTime, CancellableContinuation target) {
        super(dueTime);
        this.item = item;
        this.target = target;
    }

    // Resumes the target with the stored item once the task runs
    @Override
    public final void run() {
        this.target.resumeUndispatched(this.item, Unit.INSTANCE);
    }

    @Override
    public final String toString() {
        // The description is the base task's text followed by the continuation's text.
        return super.toString() + this.target;
    }
}
