/*
 * Holds a lock object, a task list and an active flag for serial execution.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class SerialExecutor {
    public boolean active;
    public final Object lock;
    public final ArrayList tasks;

    /**
     * Creates a new lock and an empty task list; active starts false.
     */
    public SerialExecutor(Executor executor, Function0 executorCallback) {
        this.lock = new Object();
        this.tasks = new ArrayList();
    }
}
