package creators;

import android.os.Parcel;
import android.os.Parcelable;

import fenromex.msearch.data.item.rest.ads.Script;

/**
 * Parcel factory for Script; reading is delegated to its Parcel constructor.
 */
public final class ScriptCreator implements Parcelable.Creator<Script> {

    @Override
    public final Script createFromParcel(Parcel in) {
        return new Script(in);
    }

    @Override
    public final Script[] newArray(int size) {
        return new Script[size];
    }
}
