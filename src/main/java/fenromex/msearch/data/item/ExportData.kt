/*
 * Holds five integer counters and a hash string, mapped to JSON through Gson keys and moved
 * between Android components as a Parcelable with a fixed field order.
 */
package fenromex.msearch.data.item

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as JsonKey

data class ExportData(
        @JsonKey("qceJ") val searches: Int = 0,
        @JsonKey("G87G") val sites: Int = 0,
        @JsonKey("vurd") val feeds: Int = 0,
        @JsonKey("xcBa") val sessions: Int = 0,
        @JsonKey("n21k") val coins: Int = 0,
        @JsonKey("GRCb") val hash: String = "") : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them. The !! holds because hash is
     * non-null, so writeString never stores null for it.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(searches)
        writeInt(sites)
        writeInt(feeds)
        writeInt(sessions)
        writeInt(coins)
        writeString(hash)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = ExportDataCreator()
    }
}
