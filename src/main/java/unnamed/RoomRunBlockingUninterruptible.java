/*
 * Runs a captured block as a detached coroutine with the receiver scope's interceptor, then blocks
 * the calling thread until that block's job is done. The job is started undispatched, so it begins
 * on the current thread. While it is still in EmptyState, the wait runs through runBlockingCompat
 * and returns that call's value. Otherwise the finished state is turned into the result, or its
 * failure is rethrown.
 */
package unnamed;

/**
 * Room 2.7's androidx.room.coroutines.runBlockingUninterruptible, as it stood in WidgetRefreshCoroutine's kind 4 (the
 * default branch of invokeSuspend). Left out of the build: it needs kotlinx.coroutines internals (JobImpl,
 * StandaloneCoroutine, Incomplete, CompletedExceptionally, JobSupport.getState/initParentJob) and Room 2.7 lambdas
 * (TaskHolder, AwaitJobBlock) that no served library has.
 */
final class RoomRunBlockingUninterruptible {
    /**
     * The CoroutineScope whose context supplies the continuation interceptor.
     */
    private Object receiver;
    /**
     * The Function2 block the job runs through TaskHolder.
     */
    private Object captured;

    final Object invokeSuspend(Object result) {
        switch (0) {
            default: {
                CoroutineHelpers.throwOnFailure(result);
                Object value = null;
                Context2 scopeContext = ((CoroutineScope2) this.receiver).getCoroutineContext();
                ContinuationInterceptorKey interceptorKey = ContinuationInterceptorKey.INSTANCE;
                CoroutineElement element = scopeContext.get(interceptorKey);
                InterceptorElement interceptor = (InterceptorElement) element;
                BaseJob job = new SimpleJob(true);
                // The job has no parent job.
                job.initParentJob(null);
                CoroutineStart start = CoroutineStart.UNDISPATCHED;
                TaskHolder block = new TaskHolder(job, (Function2) this.captured, null, 5);
                Context2 combined = CoroutineContexts.newCoroutineContext(Dispatchers2.INSTANCE, interceptor, true);
                Dispatcher defaultDispatcher = Dispatchers.DEFAULT;
                // The default dispatcher is added only when the combined context is not that
                // dispatcher and holds no interceptor.
                Context2 coroutineContext = combined != defaultDispatcher && combined.get(interceptorKey) == null
                        ? combined.plus(defaultDispatcher) : combined;
                BaseCoroutine coroutine = new DetachedCoroutine(coroutineContext, true);
                coroutine.start(start, coroutine, block);
                // Block on the interceptor until the job leaves its incomplete state
                while (job.getState() instanceof EmptyState) {
                    try {
                        value = MarketSnapshotUtils.runBlockingCompat(interceptor, new AwaitJobBlock(job, null, 5));
                    } catch (Throwable throwable) {
                        // An interrupt while waiting starts the wait again rather than ending it;
                        // any other throwable is rethrown unchecked.
                        if (throwable instanceof InterruptedException) {
                            continue;
                        }
                        throw sneakyThrow(throwable);
                    }
                    return value;
                }
                // Reached when the job had already left EmptyState at the first check: a
                // FailedState rethrows its cause, and any other state is unboxed as the result.
                Object state = job.getState();
                if (!(state instanceof EmptyState)) {
                    if (state instanceof FailedState) {
                        throw sneakyThrow(((FailedState) state).cause);
                    }
                    value = LangUtils.unboxState(state);
                } else {
                    Logger2.reportError("This job has not completed yet");
                }
                return value;
            }
        }
    
    }
}
