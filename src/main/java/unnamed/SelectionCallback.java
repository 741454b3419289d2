/*
 * Callback for the start and end of selection and for each item selected or deselected.
 */
package unnamed;

public interface SelectionCallback {

    void onEnd();

    void onSelected(SelectableItem item);

    void onDeselected(SelectableItem item);

    void onStart();
}
