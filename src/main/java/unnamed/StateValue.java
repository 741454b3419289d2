package unnamed;

/** The current value of a StateHolder. */
public interface StateValue {
}
