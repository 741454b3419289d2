/*
 * A job whose completed flag is fixed once, in the constructor: it is true if any job on the chain
 * of parent handles, starting from the owner of this job's own handle, reports completion. Each
 * state is read with volatile Unsafe access at the base class's state offset, and a state that is
 * not a ParentHandle ends the walk.
 */
package unnamed;

import sun.misc.Unsafe;

public class CompletionAwareJob extends BaseJob {
    public final boolean completed;

    public CompletionAwareJob(CurrentValue parent) {
        super(true);
        boolean result = false;
        this.initParentJob(parent);

        Unsafe unsafe = UnsafeAccess.unsafe;
        long stateOffset = BaseJob.stateOffset;

        CancellableParent s = (CancellableParent) unsafe.getObjectVolatile(this, stateOffset);

        HandleNode obj = s instanceof ParentHandle ? (ParentHandle) s : null;

        if (obj != null) {
            BaseJob cursor = obj.getOwnerJob();
            // Walks up the parent chain until a completed job is found
            while (true) {
                if (cursor.isCompleted()) {
                    result = true;
                    break;
                }
                CancellableParent s2 = (CancellableParent) UnsafeAccess.unsafe.getObjectVolatile(cursor, stateOffset);
                HandleNode j2 = s2 instanceof ParentHandle ? (ParentHandle) s2 : null;
                if (j2 == null) {
                    break;
                }
                cursor = j2.getOwnerJob();
            }
        }

        // The flag is final, so an ancestor that completes later does not change what isCompleted
        // returns.
        completed = result;
    }

    @Override
    public final boolean isCompleted() {
        return this.completed;
    }

    @Override
    public final boolean isInternal() {
        return true;
    }
}
