package creators;

import android.os.Parcel;
import android.os.Parcelable;

import fenromex.msearch.data.item.rest.ads.Rule;

/**
 * Parcel factory for Rule; reading is delegated to its Parcel constructor.
 */
public final class RuleCreator implements Parcelable.Creator<Rule> {

    @Override
    public final Rule createFromParcel(Parcel in) {
        return new Rule(in);
    }

    @Override
    public final Rule[] newArray(int size) {
        return new Rule[size];
    }
}
