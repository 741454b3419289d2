/*
 * A Kotlin function type that also reports an integer through count().
 */
package unnamed;

import kotlin.Function;

public interface CountedItems extends Function {
    int count();
}
