/*
 * Base for a coroutine that is also a job. The constructor attaches it to the job found in the
 * parent context under WidgetStyle.STYLE_4 and builds its own context by adding itself. resume
 * turns a result into either a plain value or a CompletedFailure for tryComplete.
 * onCompletionResult routes a final state to onCancelled or onSuccess, which subclasses override.
 * startWithMode picks how the block begins from the ordinal of the start mode.
 */
package unnamed;

public abstract class CoroutineBase extends BaseJob implements Resumable, CoroutineScope2 {
    public final Context2 context;

    public CoroutineBase(Context2 parentContext, boolean active) {
        super(active);

        initParentJob((CurrentValue) parentContext.get(WidgetStyle.STYLE_4));

        this.context = parentContext.plus(this);
    }

    @Override
    public final void cancelParent(UnknownSourceException cause) {
        // Failures that reach the parent are handed to the exception handling tied to this
        // coroutine's context.
        Checks.handleException(this.context, cause);
    }

    @Override
    public final Context2 getContext() {
        return this.context;
    }

    @Override
    public final Context2 getDelegateContext() {
        return this.context;
    }

    @Override
    public final void resume(Object result) {
        Throwable exception = ResultHelper.exceptionOrNull(result);
        Object O = tryComplete(exception != null ? new CompletedFailure(exception, false) : result);
        // When tryComplete returns the alreadyCompleting marker, afterResume is skipped.
        if (O == Checks.alreadyCompleting) {
            return;
        }
        afterResume(O);
    }

    @Override
    public final String nameString() {
        return getClass().getSimpleName() + " was cancelled";
    }

    public void onCancelled(Throwable cause, boolean handled) {
    }

    public void onSuccess(Object value) {
    }

    @Override
    public final void onCompletionResult(Object result) {
        if (result instanceof CompletedFailure) {
            CompletedFailure completedExceptionally = (CompletedFailure) result;
            // The handled flag is read volatilely from the failure at handledOffset, and any
            // non-zero int counts as handled.
            onCancelled(completedExceptionally.cause, UnsafeAccess.unsafe.getIntVolatile(completedExceptionally, CompletedFailure.handledOffset) != 0);
            return;
        }
        onSuccess(result);
    }

    public final void startWithMode(Dispatcher coroutineStart, CoroutineBase r, SuspendFunction block) {
        // Ordinal 0 resumes the intercepted continuation cancellably, 1 starts nothing, 2 resumes
        // the intercepted continuation directly with the unit value, 3 runs the block at once on
        // the current thread, and any other ordinal is unreachable.
        int ordinal = coroutineStart.ordinal();
        ResultUnit unit = ResultUnit.INSTANCE;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        Branches.unreachable();
                        return;
                    }
                    // Runs the block directly in the current thread with this coroutine's context
                    Object result;
                    try {
                        Context2 context = this.context;
                        Object oldContext = TileUtils.updateThreadContext(context, null);
                        try {
                            // The block must take two arguments, the receiver r and this coroutine
                            // as its continuation.
                            MarketSnapshotUtils.checkArity(2, block);
                            result = block.invoke(r, this);
                        } finally {
                            // The previous thread context is restored even when the block throws,
                            // before the failure is turned into a resume.
                            TileUtils.restoreThreadContext(context, oldContext);
                        }
                    } catch (Throwable e) {
                        resume(new ResultFailure(e));
                        return;
                    }
                    // A COROUTINE_SUSPENDED result leaves completion to a later resume, so nothing
                    // more happens here.
                    if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
                        resume(result);
                        return;
                    }
                } else {
                    CoroutineHelpers.intercepted(((SuspendBlock) block).create(this, r)).resume(unit);
                }
            }
            return;
        }
        try {
            CoroutineScopes.resumeCancellable(CoroutineHelpers.intercepted(((SuspendBlock) block).create(this, r)), unit);
            return;
        } catch (Throwable e) {
            resume(new ResultFailure(e));
            throw e;
        }
    }
}
