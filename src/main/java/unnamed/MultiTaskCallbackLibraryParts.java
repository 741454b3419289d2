/*
 * runTask dispatches on kind, treating target as the Executor and payload as the work. Both
 * branches follow one pattern: a fresh AtomicBoolean is shared by a CompletionCallback registered
 * on builderState.cancellationFuture through DefaultHandler.INSTANCE and by a StoryRunnable handed
 * to the executor. The return value is what the resolver reports: the tag string for kind 0,
 * ResultUnit.INSTANCE otherwise.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The library kinds R8 merged into MultiTaskCallback, kept here out of the build: work-runtime 2.10's
 * ListenableFutureKt.executeAsync resolver (kind 0 tagged "setForegroundAsync"), a
 * CallbackToFutureAdapter.Resolver that reads Completer's private cancellationFuture. The app kind (the
 * story dialog's insets listener) stays in MultiTaskCallback.
 */
final class MultiTaskCallbackLibraryParts {
/**
 * Selects the branch in runTask: 0 for the Finisher form, any other value for the CancelAction2
 * form.
 */
private int kind;
private Object target;
private Object payload;

public final Object runTask(BuilderState builderState) {
    int i = this.kind;
    // target must be an Executor and payload must match the kind, or the casts below throw
    // ClassCastException.
    Object executor = this.target;
    Object o = this.payload;
    switch (i){
        case 0:{
            Finisher finisher=(Finisher) o;
            Executor executor1=(Executor) executor;
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            DefaultHandler defaultHandler = DefaultHandler.INSTANCE;
            CompletionCallback completionCallback = new CompletionCallback(atomicBoolean,0);
            Listener2 listener2 = builderState.cancellationFuture;
            // With no cancellation future the callback is never registered, but the runnable is
            // still executed.
            if (listener2 != null) {
                listener2.addListener(completionCallback, defaultHandler);
            }
            executor1.execute(new StoryRunnable(atomicBoolean, builderState, finisher, 2));
            return "setForegroundAsync";
        }
        default:{
            CancelAction2 function0 = (CancelAction2) o;
            Executor executor3=(Executor) executor;
            AtomicBoolean atomicBoolean2 = new AtomicBoolean(false);
            DefaultHandler defaultHandler2 = DefaultHandler.INSTANCE;
            CompletionCallback completionCallback2 = new CompletionCallback(atomicBoolean2,1);
            Listener2 listener22 = builderState.cancellationFuture;
            if (listener22 != null) {
                listener22.addListener(completionCallback2, defaultHandler2);
            }
            // The CompletionCallback and StoryRunnable kinds, 1 and 9 here against 0 and 2 above,
            // are the only difference in wiring between the two branches.
            executor3.execute(new StoryRunnable(atomicBoolean2, builderState, function0, 9));
            return ResultUnit.INSTANCE;
        }
    }
}
}
