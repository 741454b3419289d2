package unnamed;

/**
 * A Job that exposes its parent and can be cancelled with a cause.
 */
public interface CancellableParent extends Job {
    CurrentValue getParent();
    boolean cancelWith(Throwable cause);
}
