package unnamed;

/** A selection passed to OnSelectionChangedListener. */
public interface Selection {
}
