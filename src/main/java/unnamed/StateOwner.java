package unnamed;

/** The fixed owner of a StateHolder. */
public interface StateOwner {
}
