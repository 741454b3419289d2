/*
 * Declares a Flow that can build a copy of itself with a given coroutine context, buffer capacity
 * and overflow policy.
 */
package unnamed;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.coroutines.CoroutineContext;

public interface Creator extends Flow {
    Flow create(CoroutineContext context, int capacity, BufferOverflow overflow);
}
