/*
 * Pairs a Trigger with an Action, each nested as its own Parcelable, so a whole rule travels
 * through one Parcel.
 */
package fenromex.msearch.data.item.rest.ads

import android.os.Parcel
import android.os.Parcelable
import creators.RuleCreator
import com.google.gson.annotations.SerializedName as JsonKey

data class Rule(
        @JsonKey("trigger")
        val trigger: Trigger?,
        @JsonKey("action")
        val action: Action?) : Parcelable {

    /**
     * Each readParcelable needs the nested class's loader to find its CREATOR. A null written by
     * writeParcelable reads back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(Trigger::class.java.classLoader),
            parcel.readParcelable(Action::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeParcelable(trigger, flags)
        writeParcelable(action, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = RuleCreator()
    }
}
