/*
 * Presents one slot of an ArrayStore as a Map.Entry, reading and writing the store's parallel keys
 * and values arrays at a fixed index. The store's modCount is captured at construction. Every read
 * and write first compares it with the current count and throws ConcurrentModificationException on
 * any difference. equals and hashCode follow the Map.Entry contract, with a null key or value
 * hashing to 0.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;

public final class MapEntryView implements Map.Entry, IndexedIterable {
    public final int expectedModCount;
    public final int index;
    public final ArrayStore map;

    public MapEntryView(ArrayStore arrayStore, int i) {
        this.map = arrayStore;
        this.index = i;
        this.expectedModCount = arrayStore.modCount;
    }

    public final void checkForComodification() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        } else {
            return;
        }
    }

    public final boolean equals(Object obj) {
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            if (Checks.areEqual(entry.getKey(), getKey()) && Checks.areEqual(entry.getValue(), getValue()))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    public final Object getKey() {
        checkForComodification();
        return this.map.keys[this.index];
    }

    public final Object getValue() {
        checkForComodification();
        Object[] objArr = this.map.values;
        return objArr[this.index];
    }

    public final int hashCode() {
        int hashCode = 0;
        Object key = getKey();
        int hashCode2 = key != null ? key.hashCode() : 0;
        Object value = getValue();
        if (value != null) {
            hashCode = value.hashCode();
        }
        // Example: a key hashing to 5 with a null value gives 5 ^ 0 = 5.
        return hashCode2 ^ hashCode;
    }

    public final Object setValue(Object obj) {
        checkForComodification();
        this.map.checkIsMutable();
        Object[] objArr = this.map.values;
        // The values array is created lazily on the first write, sized to match keys, so any index
        // valid for keys fits.
        if (objArr == null) {
            int length = this.map.keys.length;
            if (length < 0) {
                Logger2.reportInvalidArgument("capacity must be non-negative.");
                return null;
            }
            objArr = new Object[length];
            this.map.values = objArr;
        }
        Object obj2 = objArr[this.index];
        // The old value is returned. modCount is not changed here, so this entry stays usable
        // after its own write.
        objArr[this.index] = obj;
        return obj2;
    }

    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
