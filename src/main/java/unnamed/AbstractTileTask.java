/*
 * Abstract base for zero-argument Kotlin function references, built with zero arity and with no
 * receiver, owner, name or signature.
 */
package unnamed;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function0;

public abstract class AbstractTileTask extends FunctionReferenceImpl implements Function0 {
    protected AbstractTileTask() {
        super(0, null, null, null, 0);
    }
}
