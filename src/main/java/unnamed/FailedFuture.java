/*
 * Holds the Throwable a future failed with. The static block builds one instance at class load and
 * discards it.
 */
package unnamed;

public final class FailedFuture {
    public final Throwable exception;

    static {
        new FailedFuture(new FutureFailure("Failure occurred while trying to finish a future.", 0));
    }

    public FailedFuture(Throwable exception) {
        boolean enabled = FutureSupport.ENABLED;
        exception.getClass();
        this.exception = exception;
    }
}
