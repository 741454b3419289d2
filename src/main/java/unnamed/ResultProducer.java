/*
 * Closeable producer that takes a transactional flag, a suspend block and a continuation, and
 * returns an Object result.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendFunction;

public interface ResultProducer extends AutoCloseable {
    Object produce(boolean transactional, SuspendFunction block, ContinuationImpl continuation);
}
