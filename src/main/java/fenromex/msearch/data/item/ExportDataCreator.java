/*
 * Parcelable factory for ExportData. createFromParcel throws on a null parcel through Kotlin's
 * not-null check before passing it to the ExportData parcel constructor.
 */
package fenromex.msearch.data.item;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class ExportDataCreator implements Parcelable.Creator<ExportData> {

    @Override
    public final ExportData createFromParcel(Parcel parcel) {
    Intrinsics.checkNotNullParameter(parcel, "parcel");
    return new ExportData(parcel);
    }

    @Override
    public final ExportData[] newArray(int size) {
  return new ExportData[size];
  }
}
