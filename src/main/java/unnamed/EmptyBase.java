/*
 * Abstract CoroutineHelpers subclass that adds no members of its own.
 */
package unnamed;

public abstract class EmptyBase extends CoroutineHelpers {
}
