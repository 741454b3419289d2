/*
 * Disposable handle that also reports a parent Job and takes a Throwable cause through a cancel
 * call that returns a boolean.
 */
package unnamed;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.DisposableHandle;

public interface CancellableParent extends DisposableHandle {
    Job getParent();
    boolean cancelWith(Throwable cause);
}
