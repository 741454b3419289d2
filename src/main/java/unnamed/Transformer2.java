/*
 * Callback contract that emits into a FlowCollector and can suspend through its Continuation.
 */
package unnamed;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.Continuation;

public interface Transformer2 {
    Object transform(FlowCollector r, Continuation completion);
}
