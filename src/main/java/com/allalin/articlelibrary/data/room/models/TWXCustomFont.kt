/*
 * Describes a custom font file and turns its id and fontType into a path under the fonts
 * directory. getTypeface and isDownloaded both go through getFontPath, so that path is the one
 * place the file is located. The class also parcels its four strings in a fixed order.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable

import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXFontKit

data class TWXCustomFont(
    var id: String,
    var fontType: String?,
    var checksum: String?,
    var projectId: String?,
) : Parcelable {
    constructor(id: String) : this(id, null, null, null)

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(fontType)
        parcel.writeString(checksum)
        parcel.writeString(projectId)
    }

    override fun describeContents(): Int = 0

    /**
     * For id f1 and fontType ttf this gives fontsPath/f1.ttf. The !! throws if context is null.
     */
    fun getFontPath(context: Context?): String =
        "${TWXFileKit.fontsPath(context!!)}/$id.$fontType"

    fun getTypeface(context: Context?): Typeface? =
        TWXFontKit.getFontFromPath(getFontPath(context))

    fun isDownloaded(context: Context?): Boolean =
        TWXFileKit.fileExists(getFontPath(context))

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the parcel
     * framework reads.
     */
    companion object CREATOR : Parcelable.Creator<TWXCustomFont> {
        override fun createFromParcel(parcel: Parcel): TWXCustomFont =
            TWXCustomFont(parcel)

        override fun newArray(size: Int): Array<TWXCustomFont?> =
            arrayOfNulls(size)
    }
}
