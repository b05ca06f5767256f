/*
 * A Parcelable creator that rebuilds AppInfo.SmartButton objects from a Parcel and allocates typed
 * arrays of them.
 */
package fenromex.msearch.data.item.rest;

import android.os.Parcel;
import android.os.Parcelable;

public final class SmartButtonCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AppInfo.SmartButton(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AppInfo.SmartButton[i];
    }
}
