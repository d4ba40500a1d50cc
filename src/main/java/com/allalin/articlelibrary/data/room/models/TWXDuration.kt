/*
 * Holds a duration entry with its title, summary and product identifier, and parcels them as five
 * strings written and read in one fixed order.
 */
package com.allalin.articlelibrary.data.room.models

import android.os.Parcel
import android.os.Parcelable

data class TWXDuration(
    var id: String,
    var projectId: String?,
    var title: String?,
    var summary: String?,
    var productIdentifier: String?,
) : Parcelable {

    /**
     * id is read with !! because writeToParcel always writes the non-null id first.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(projectId)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeString(productIdentifier)
    }

    override fun describeContents(): Int = 0

    /**
     * Compares the same five fields that the generated data-class hashCode uses, so equal
     * durations still hash alike. The is-check lets any TWXDuration match.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is TWXDuration -> when {
            id != other.id -> false
            projectId != other.projectId -> false
            title != other.title -> false
            summary != other.summary -> false
            productIdentifier != other.productIdentifier -> false
            else -> true
        }
        else -> false
    }

    /**
     * Parcel rebuilding goes through this companion, and its name CREATOR supplies the static
     * field Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<TWXDuration> {
        override fun createFromParcel(parcel: Parcel): TWXDuration =
            TWXDuration(parcel)

        override fun newArray(size: Int): Array<TWXDuration?> =
            arrayOfNulls(size)
    }
}
