/*
 * Defaults base holding a single constant, NONE, which equals zero.
 */
package unnamed;

public abstract class ForegroundDefaults extends DefaultsBase {
    public static final int NONE = 0;
}
