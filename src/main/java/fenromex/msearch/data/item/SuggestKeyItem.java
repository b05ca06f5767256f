/*
 * Parcelable holder of a search query and its list of SuggestItem entries. writeToParcel writes
 * the query and then the typed list, and the Parcel constructor reads them back in that same
 * order, so the two must change together. CREATOR passes parcels to that constructor, while the
 * no-arg constructor keeps an empty query and an empty list.
 */
package fenromex.msearch.data.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SuggestKeyItem implements Parcelable {

  public String query = "";
  public ArrayList<SuggestItem> suggestions = new ArrayList<>();

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeString(query);
    dest.writeTypedList(suggestions);
  }

  public static final Creator<SuggestKeyItem> CREATOR = new Creator<SuggestKeyItem>() {
    @Override
    public SuggestKeyItem createFromParcel(Parcel in) {
      return new SuggestKeyItem(in);
    }

    @Override
    public SuggestKeyItem[] newArray(int size) {
      return new SuggestKeyItem[size];
    }
  };

  public SuggestKeyItem(Parcel in) {
    query = in.readString();
    suggestions = in.createTypedArrayList(SuggestItem.CREATOR);
  }

  public SuggestKeyItem() {

  }
}
