/*
 * Holds a Rule's URL filter string and two optional domain lists, read from hyphenated JSON keys
 * and carried through a Parcel in field order.
 */
package fenromex.msearch.data.item.rest.ads

import android.os.Parcel
import android.os.Parcelable
import creators.TriggerCreator
import com.google.gson.annotations.SerializedName as JsonKey

data class Trigger(
        @JsonKey("url-filter")
        val urlFilter: String? = "",
        @JsonKey("unless-domain")
        val unlessDomain: List<String>?,
        @JsonKey("if-domain")
        val ifDomain: List<String>?) : Parcelable {

    /**
     * createStringArrayList returns null where writeStringList wrote a null list, so both lists
     * keep their nullness across the Parcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.createStringArrayList()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(urlFilter)
        writeStringList(unlessDomain)
        writeStringList(ifDomain)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = TriggerCreator()
    }
}
