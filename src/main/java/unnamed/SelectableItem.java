package unnamed;

/** An item passed to SelectionCallback. */
public interface SelectableItem {
}
