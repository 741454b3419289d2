package unnamed;

/** Base of ForegroundDefaults. */
public abstract class DefaultsBase {
}
