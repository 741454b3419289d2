/*
 * Wraps one CallbackDelegate in a final field set at construction.
 */
package unnamed;

public final class CallbackHolder {
    public final CallbackDelegate delegate;

    public CallbackHolder(CallbackDelegate delegate) {
        this.delegate = delegate;
    }
}
