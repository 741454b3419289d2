/*
 * Saved view state that adds one checked flag to the base saved state. The flag is written after
 * the base data as an int, 1 or 0, and read back in the same order. Any stored value other than 1
 * reads as false.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateParcel extends SavedStateBase {
    public static final Parcelable.Creator<SavedStateParcel> CREATOR = new StateCreator(4);
    public boolean checked;

    public SavedStateParcel(Parcel in, ClassLoader loader) {
        super(in, loader);
        if (loader == null) {
            SavedStateParcel.class.getClassLoader();
        }
        boolean z = true;
        if (in.readInt() != 1) {
            z = false;
        }

        this.checked = z;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        int value = 1;
        if (!this.checked) {
            value = 0;
        }

        out.writeInt(value);
    }

    /**
     * Built from a super state, checked keeps Java's default of false.
     */
    public SavedStateParcel(Parcelable superState) {
        super(superState);
    }
}
