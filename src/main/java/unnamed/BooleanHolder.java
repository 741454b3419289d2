package unnamed;

/**
 * A mutable boolean shared between a listener and the code which created it.
 */
public final class BooleanHolder {
    public boolean value;
}
