/*
 * Holds one entry of the scripts list, a type and a text string, carried through a Parcel with
 * type first and text second.
 */
package fenromex.msearch.data.item.rest.ads

import android.os.Parcel
import android.os.Parcelable
import creators.ScriptCreator
import com.google.gson.annotations.SerializedName as JsonKey

data class Script(
        @JsonKey("type")
        val type: String? = "",
        @JsonKey("text")
        val text: String? = "") : Parcelable {

    /**
     * The order must match writeToParcel, or type and text swap values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(type)
        writeString(text)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = ScriptCreator()
    }
}
