/*
 * Abstract coroutine dispatcher that can also be closed as a resource.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import java.io.Closeable;

public abstract class ClosableResource extends CoroutineDispatcher implements Closeable, AutoCloseable {
}
