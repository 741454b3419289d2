/*
 * Runs a suspend function as a standalone job. The constructor creates its continuation, passing
 * this job for both arguments, and execute resumes it with Unit. Anything thrown while resuming is
 * fed back as a failure result and rethrown.
 */
package unnamed;

public final class WorkerAdapter extends StandaloneJob {
    public final SuspendContinuation future;

    public WorkerAdapter(Context2 context, SuspendFunction function) {
        super(context, false);
        this.future = ((SuspendLambdaBase) function).create(this, this);
    }

    @Override
    public final void execute() {
        final SuspendContinuation future = this.future;
        try {
            ListUtils.resumeCancellable(
                    CoroutineHelpers.intercepted(future),
                    UnitValue.INSTANCE
            );
            return;
        } catch (final Throwable error) {
            resumeWith(new ResultFailure(error));
            throw error;
        }
    }
}
