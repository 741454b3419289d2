/*
 * Limits how many tasks run at once on an underlying CoroutineDispatcher to parallelism. Each
 * dispatch adds the task to a LockFreeQueue. When a worker slot can be claimed, it pulls the next
 * queued task and submits it to the underlying dispatcher wrapped in a MultiTaskRunnable. The slot
 * count lives in a volatile int that is changed through an AtomicIntegerFieldUpdater under lock
 * and read through Unsafe at an offset found in the static initializer. Delay calls go to the
 * underlying dispatcher when it implements Delay, otherwise to DelayDefaults.DEFAULT.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class LimitedDispatcher extends CoroutineDispatcher implements Delay {

    /**
     * Number of claimed worker slots; every increment and decrement happens while holding lock.
     */
    private volatile int runningWorkers$volatile;

    public final CoroutineDispatcher dispatcher;
    public final Delay delegate;
    public final LockFreeQueue taskQueue;

    public final int parallelism;
    public final Object lock;

    public static final AtomicIntegerFieldUpdater RUNNING_WORKERS_UPDATER;
    public static final long RUNNING_WORKERS_OFFSET;

    public LimitedDispatcher(CoroutineDispatcher dispatcher, int i) {
        Delay delay;
        this.dispatcher = dispatcher;
        this.parallelism = i;
        if (dispatcher instanceof Delay) {
            delay = (Delay) dispatcher;
        } else {
            delay = null;
        }
        this.delegate = delay == null ? DelayDefaults.DEFAULT : delay;
        this.taskQueue = new LockFreeQueue();
        this.lock = new Object();
    }

    @Override
    public final DisposableHandle invokeOnTimeout(long j, TimeoutRunnable timeoutRunnable, Context2 context2) {
        return this.delegate.invokeOnTimeout(j, timeoutRunnable, context2);
    }

    @Override
    public final void scheduleResumeAfterDelay(long j, CancellableContinuation cancellableContinuation) {
        this.delegate.scheduleResumeAfterDelay(j, cancellableContinuation);
    }

    @Override
    public final String toString() {
        return this.dispatcher + ".limitedParallelism(" + this.parallelism + ')';
    }

    @Override
    public final void u(Context2 context2, Runnable runnable) {
        this.taskQueue.addTask(runnable);
        // The unlocked read is only a fast precheck, and tryAcquireWorker repeats it under lock
        // before claiming a slot. Example: with parallelism 2 and both slots held, the task just
        // stays queued and nothing new is submitted.
        if (UnsafeAccess.UNSAFE.getIntVolatile(this, RUNNING_WORKERS_OFFSET) < this.parallelism && tryAcquireWorker()) {
            // If another worker has already emptied the queue, takeNextTask releases the slot just
            // claimed and returns null, so nothing is submitted.
            Runnable nextTask = takeNextTask();
            if (nextTask != null) {
                this.dispatcher.u(this, new MultiTaskRunnable(9, this, nextTask));
            }
        }
    }

    /**
     * Same flow as u, but the wrapped task is submitted through the underlying dispatcher's v.
     */
    @Override
    public final void v(Context2 context2, Runnable runnable) {
        this.taskQueue.addTask(runnable);
        if (UnsafeAccess.UNSAFE.getIntVolatile(this, RUNNING_WORKERS_OFFSET) < this.parallelism && tryAcquireWorker()) {
            Runnable nextTask = takeNextTask();
            if (nextTask != null) {
                this.dispatcher.v(this, new MultiTaskRunnable(9, this, nextTask));
            }
        }
    }

    /**
     * Returns the next queued task, or gives up the caller's slot and returns null once the queue
     * is empty. The size check after the decrement catches a task added between the failed poll
     * and the decrement. In that case the slot is taken back and the loop polls again, so the task
     * is not left queued with no worker.
     */
    public final Runnable takeNextTask() {
        while (true) {
            Runnable removeFirst = (Runnable) this.taskQueue.removeFirst();
            if (removeFirst != null) {
                return removeFirst;
            }
            synchronized (this.lock) {
                AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = RUNNING_WORKERS_UPDATER;
                atomicIntegerFieldUpdater.decrementAndGet(this);
                if (this.taskQueue.size() == 0) {
                    return null;
                }
                atomicIntegerFieldUpdater.incrementAndGet(this);
            }
        }
    }

    /**
     * Claims a slot only while fewer than parallelism are held. The check and the increment share
     * the lock, so two callers cannot both take the last slot.
     */
    public final boolean tryAcquireWorker() {
        synchronized (this.lock) {
            AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = RUNNING_WORKERS_UPDATER;
            if (UnsafeAccess.UNSAFE.getIntVolatile(this, RUNNING_WORKERS_OFFSET) >= this.parallelism) {
                return false;
            }
            atomicIntegerFieldUpdater.incrementAndGet(this);
            return true;
        }
    }

    static {
        AtomicIntegerFieldUpdater newUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers$volatile");
        long objectFieldOffset;
        try {
            // The offset of the same field lets the dispatch paths read the count with
            // Unsafe.getIntVolatile.
            objectFieldOffset = UnsafeAccess.UNSAFE.objectFieldOffset(LimitedDispatcher.class.getDeclaredField("runningWorkers$volatile"));
        } catch (Throwable th) {
            // A reflection failure is rethrown unchanged, so class initialization fails rather
            // than leaving the offset unset.
            throw sneakyThrow(th);
        }
        RUNNING_WORKERS_OFFSET = objectFieldOffset;
        RUNNING_WORKERS_UPDATER = newUpdater;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
