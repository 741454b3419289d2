/*
 * Abstract list base whose size() and remove(int) forward to the abstract getSize() and
 * removeAt(int), so subclasses implement those two methods instead.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;
import java.util.AbstractList;
import java.util.List;

public abstract class FixedSizeList extends AbstractList implements List, KMappedMarker {

    public FixedSizeList() {}

    @Override
    public final Object remove(int i) {
        return removeAt(i);
    }

    @Override
    public final int size() {
        return getSize();
    }

    public abstract int getSize();

    public abstract Object removeAt(int i);

    public FixedSizeList(int i) {}
}
