package creators;

import android.os.Parcel;
import android.os.Parcelable;

import fenromex.msearch.data.item.rest.ads.Trigger;

/**
 * Parcel factory for Trigger; reading is delegated to its Parcel constructor.
 */
public final class TriggerCreator implements Parcelable.Creator<Trigger> {

    @Override
    public final Trigger createFromParcel(Parcel in) {
        return new Trigger(in);
    }

    @Override
    public final Trigger[] newArray(int size) {
        return new Trigger[size];
    }
}
