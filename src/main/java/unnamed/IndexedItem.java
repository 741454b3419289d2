/*
 * A BaseItem that carries only one fixed integer position.
 */
package unnamed;

public final class IndexedItem extends BaseItem {

    public final int position;

    public IndexedItem(int position) {
        this.position = position;
    }
}
