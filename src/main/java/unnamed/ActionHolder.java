package unnamed;

/**
 * A mutable box that a listener and the code which created it share. The value is whatever the
 * caller stores: an appearance, a refresh policy, a chosen range or a pending action.
 */
public final class ActionHolder {
    public Object value;
}
