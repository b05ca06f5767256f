/*
 * Carries an extension list, a status code and error text through a Parcel. writeToParcel and the
 * Parcel constructor handle the list, then status, then error, in that order, so the two must
 * change together. Unmarshalling goes through ExtensionAnswerCreator.
 */
package fenromex.msearch.data.model

import android.os.Parcel
import android.os.Parcelable
import app.extensions.ExtensionAnswerCreator
import fenromex.msearch.data.item.rest.Extension

data class ExtensionAnswer(
    var extensionList: ArrayList<Extension>?,
    var status: Int = 0,
    var error: String? = ""
) : Parcelable {
    /**
     * A list written as null reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Extension.CREATOR),
        parcel.readInt(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(extensionList)
        parcel.writeInt(status)
        parcel.writeString(error)
    }

    companion object {
        @JvmField
        val CREATOR = ExtensionAnswerCreator()
    }
}
