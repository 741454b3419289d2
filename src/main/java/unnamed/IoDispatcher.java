package unnamed;

public final class IoDispatcher extends CoroutineDispatcher {
    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override
    public final void dispatch(Context2 context, Runnable block) {
        // dispatch and dispatchYield differ only in the third flag, which is true for yields.
        SharedScheduler.instance.pool.dispatch(block, true, false);
    }

    @Override
    public final void dispatchYield(Context2 context, Runnable block) {
        SharedScheduler.instance.pool.dispatch(block, true, true);
    }

    @Override
    public final CoroutineDispatcher limitedParallelism(int parallelism) {
        MathUtils.checkParallelism(parallelism);
        // A limit at or above maxPoolSize returns this dispatcher itself; smaller limits go to
        // super.
        return parallelism >= SchedulerLimits.maxPoolSize ? this : super.limitedParallelism(parallelism);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
