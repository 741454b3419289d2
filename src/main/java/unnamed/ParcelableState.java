/*
 * Saved view state that adds one nested Parcelable, childState, to the state kept by
 * BaseSavedState.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableState extends BaseSavedState {
    public static final Parcelable.Creator<ParcelableState> CREATOR;
    public Parcelable childState;

    static {
        CREATOR = new StateCreator(5);
    }

    public ParcelableState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // With a null loader, the nested state is read with LayoutManagerType's class loader.
        ClassLoader classLoader = loader == null ? LayoutManagerType.class.getClassLoader() : loader;
        Parcelable parcelable = source.readParcelable(classLoader);
        this.childState = parcelable;
    }

    public ParcelableState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Must stay after the super write, mirroring the read order in the Parcel constructor.
        parcel.writeParcelable(this.childState, 0);
    }
}
