/*
 * Saves a SparseArray of Parcelable states together with the superclass state. Writing puts a
 * count, then an int key array, then a Parcelable value array after the superclass part, and the
 * Parcel constructor reads them back in that same order. A null map is written as count 0, so it
 * reads back as an empty SparseArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class SparseStateSavedState extends SavedStateBase {
    public static final Parcelable.Creator<SparseStateSavedState> CREATOR = new SavedStateCreator(3);
    public SparseArray states;

    public SparseStateSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public SparseStateSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int count = parcel.readInt();
        // The key array is sized from the count just read, so readIntArray receives an array as
        // long as the one that was written.
        int[] keys = new int[count];
        parcel.readIntArray(keys);
        Parcelable[] values = parcel.readParcelableArray(classLoader);
        this.states = new SparseArray(count);
        for (int i = 0; i < count; i++) {
            // keyAt returned the keys in ascending order when they were written, so append adds
            // each entry at the end without a search.
            this.states.append(keys[i], values[i]);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        SparseArray sparseArray = this.states;
        // A null map is treated as empty so the count, and both arrays after it, stay consistent.
        int size = sparseArray != null ? sparseArray.size() : 0;
        parcel.writeInt(size);
        int[] keys = new int[size];
        Parcelable[] values = new Parcelable[size];
        for (int i2 = 0; i2 < size; i2++) {
            keys[i2] = this.states.keyAt(i2);
            values[i2] = (Parcelable) this.states.valueAt(i2);
        }
        parcel.writeIntArray(keys);
        parcel.writeParcelableArray(values, i);
    }
}
