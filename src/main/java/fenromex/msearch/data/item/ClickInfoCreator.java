/*
 * Parcelable factory for Bookmark.ClickInfo that hands each parcel to the ClickInfo parcel
 * constructor; newArray returns an array of nulls.
 */
package fenromex.msearch.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public final class ClickInfoCreator implements Parcelable.Creator<Bookmark.ClickInfo> {

    @Override
    public final Bookmark.ClickInfo createFromParcel(Parcel in) {
  return new Bookmark.ClickInfo(in);
  }

    @Override
    public final Bookmark.ClickInfo[] newArray(int size) {
  return new Bookmark.ClickInfo[size];
  }
}
