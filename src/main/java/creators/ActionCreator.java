package creators;

import android.os.Parcel;
import android.os.Parcelable;

import fenromex.msearch.data.item.rest.ads.Action;

/**
 * Parcel factory for Action; reading is delegated to its Parcel constructor.
 */
public final class ActionCreator implements Parcelable.Creator<Action> {

    @Override
    public final Action createFromParcel(Parcel in) {
        return new Action(in);
    }

    @Override
    public final Action[] newArray(int size) {
        return new Action[size];
    }
}
