package unnamed;

/**
 * Receives each selection change together with the caller's fromUser flag.
 */
public interface OnSelectionChangedListener {
    void onSelectionChanged(Selection selection, boolean fromUser);
}
