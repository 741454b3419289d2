/*
 * A concurrent task queue over a chain of QueueSegment objects that holds only the current
 * segment, in a field read and swapped through Unsafe. Adding, closing and removing pass the call
 * to that segment. When the segment signals it cannot serve the call, they swap the field to
 * cur.next() and loop. size() reads only the current segment's state.
 */
package unnamed;

import sun.misc.Unsafe;

public class LockFreeQueue {
    /**
     * Raw offset of _cur$volatile, used for every volatile read and compare-and-swap of the
     * current segment.
     */
    public static final long CUR_OFFSET;

    // Looked up by name for the Unsafe field offset below
    private volatile Object _cur$volatile = new QueueSegment(8, false);

    static {
        try {
            // If the field is renamed, this lookup fails and class initialisation fails with
            // ExceptionInInitializerError.
            CUR_OFFSET = UnsafeAccess.INSTANCE.objectFieldOffset(LockFreeQueue.class.getDeclaredField("_cur$volatile"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Queuing a new task to the queue.
     *
     * @param task the task to be queued
     * @return if the new task is enqueued
     */
    public final boolean addTask(Runnable task) {
        while (true) {
            Unsafe unsafe = UnsafeAccess.INSTANCE;
            final QueueSegment cur = (QueueSegment) unsafe.getObjectVolatile(this, CUR_OFFSET);
            // Outcome 0 means stored and 2 means rejected, so addTask returns false; 1 means this
            // segment takes no more, so the queue advances and retries on the next segment.
            switch (cur.addLast(task)) {
                case 0:
                    return true;
                case 1:
                    QueueSegment next = cur.next();
                    Unsafe casUnsafe;
                    // Loops until this thread's swap wins or another thread has already moved the
                    // field off cur; either way the next pass reads the newer segment.
                    do {
                        casUnsafe = UnsafeAccess.INSTANCE;
                    } while (!casUnsafe.compareAndSwapObject(this, CUR_OFFSET, cur, next)
                            && casUnsafe.getObjectVolatile(this, CUR_OFFSET) == cur);
                    break;
                case 2:
                    return false;
            }
        }
    }

    public final void close() {
        while (true) {
            Unsafe unsafe = UnsafeAccess.INSTANCE;
            final QueueSegment cur = (QueueSegment) unsafe.getObjectVolatile(this, CUR_OFFSET);
            // A true result from the segment ends the call; otherwise the next segment is
            // installed and closed on the following pass.
            if (cur.close()) {
                return;
            }
            QueueSegment next = cur.next();
            while (!UnsafeAccess.INSTANCE.compareAndSwapObject(this, CUR_OFFSET, cur, next)
                    && UnsafeAccess.INSTANCE.getObjectVolatile(this, CUR_OFFSET) == cur) {}
        }
    }

    public final int size() {
        QueueSegment cur = (QueueSegment) UnsafeAccess.INSTANCE.getObjectVolatile(this, CUR_OFFSET);
        // The low 30 bits and bits 30–59 hold the indices, and the size is their masked
        // difference: low 5 with upper 12 gives 7, and low 0x3ffffffe with upper 1 wraps to 3.
        long state = UnsafeAccess.INSTANCE.getLongVolatile(cur, QueueSegment.STATE_OFFSET);
        // Two 30-bit indices are packed into the state word
        return 0x3fffffff & (int) ((state & 0xfffffffc0000000L) >> 30) - (int) (0x3fffffffL & state);
    }

    public final Object removeFirst() {
        while (true) {
            Unsafe unsafe = UnsafeAccess.INSTANCE;
            final QueueSegment cur = (QueueSegment) unsafe.getObjectVolatile(this, CUR_OFFSET);
            final Object task = cur.removeFirstOrNull();
            // Any value other than MARKER, null included, is returned; MARKER makes the queue
            // advance and try again.
            if (task != QueueSegment.MARKER) {
                return task;
            }
            QueueSegment next = cur.next();
            while (!UnsafeAccess.INSTANCE.compareAndSwapObject(this, CUR_OFFSET, cur, next)
                    && UnsafeAccess.INSTANCE.getObjectVolatile(this, CUR_OFFSET) == cur) {}
        }
    }

}
