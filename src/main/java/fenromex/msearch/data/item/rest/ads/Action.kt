/*
 * Pairs an action type with a selector string, loaded from JSON by Gson and carried through a
 * Parcel in declared field order.
 */
package fenromex.msearch.data.item.rest.ads

import android.os.Parcel
import android.os.Parcelable
import creators.ActionCreator
import com.google.gson.annotations.SerializedName as JsonKey

data class Action(
        @JsonKey("type")
        var type: String? = "",
        @JsonKey("selector")
        var selector: String? = "") : Parcelable {

    /**
     * Reads type, then selector, matching writeToParcel. A field written as null comes back as
     * null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(type)
        writeString(selector)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = ActionCreator()
    }
}
