/*
 * Holds one collection's display settings (column count, swipe and scrollbar switches, four
 * paddings, two spacings, scroll direction, colours and background image) and lets them pass
 * between Android components inside a Parcel. The Parcel constructor and writeToParcel must move
 * the fields in the same order and with the same encodings, or values land in the wrong fields.
 * equals and hashCode cover the same fifteen fields, so equal styles hash alike.
 */
package com.allalin.articlelibrary.data.room.models

import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

data class TWXCollectionStyle(
    var id: String,
    var projectId: String?,
    var numberOfColumns: Int,
    var allowSwipingInDetailView: Boolean,
    var showScrollbars: Boolean,
    var paddingTop: Float,
    var paddingRight: Float,
    var paddingBottom: Float,
    var paddingLeft: Float,
    var spacingHorizontal: Int,
    var spacingVertical: Int,
    var scrollDirection: String?,
    var backgroundColor: String?,
    var textColor: String?,
    var backgroundImage: String?,
) : Parcelable {
    /**
     * Builds a style from an id alone. projectId becomes an empty string, columns and spacings
     * become 0, both switches become true, paddings become 0f and the four text fields become
     * null.
     */
    constructor(id: String) : this(
        id,
        "",
        0,
        true,
        true,
        0f,
        0f,
        0f,
        0f,
        0,
        0,
        null,
        null,
        null,
        null,
    )

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each Boolean comes back
     * from an Int, and any non-zero value means true. The !! on id matches writeToParcel, which
     * writes the non-null id first.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(projectId)
        writeInt(numberOfColumns)
        // Booleans go through writeInt, so true is written as 1 and false as 0, and the != 0 test
        // in the Parcel constructor reads them back.
        writeInt(if (allowSwipingInDetailView) 1 else 0)
        writeInt(if (showScrollbars) 1 else 0)
        writeFloat(paddingTop)
        writeFloat(paddingRight)
        writeFloat(paddingBottom)
        writeFloat(paddingLeft)
        writeInt(spacingHorizontal)
        writeInt(spacingVertical)
        writeString(scrollDirection)
        writeString(backgroundColor)
        writeString(textColor)
        writeString(backgroundImage)
    }

    /**
     * 0 means the parcelled contents hold no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Checks the primitive fields first and the strings after them. The javaClass test means only
     * another object of exactly this class can match.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other != null && javaClass == other.javaClass -> {
            other as TWXCollectionStyle
            when {
                numberOfColumns != other.numberOfColumns -> false
                allowSwipingInDetailView != other.allowSwipingInDetailView -> false
                showScrollbars != other.showScrollbars -> false
                paddingTop.compareTo(other.paddingTop) != 0 -> false
                paddingRight.compareTo(other.paddingRight) != 0 -> false
                paddingBottom.compareTo(other.paddingBottom) != 0 -> false
                paddingLeft.compareTo(other.paddingLeft) != 0 -> false
                spacingHorizontal != other.spacingHorizontal -> false
                spacingVertical != other.spacingVertical -> false
                id != other.id -> false
                projectId != other.projectId -> false
                scrollDirection != other.scrollDirection -> false
                backgroundColor != other.backgroundColor -> false
                textColor != other.textColor -> false
                backgroundImage != other.backgroundImage -> false
                else -> true
            }
        }
        else -> false
    }

    override fun hashCode(): Int = Objects.hash(
        id,
        projectId,
        numberOfColumns,
        allowSwipingInDetailView,
        showScrollbars,
        paddingTop,
        paddingRight,
        paddingBottom,
        paddingLeft,
        spacingHorizontal,
        spacingVertical,
        scrollDirection,
        backgroundColor,
        textColor,
        backgroundImage
    )

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where the Android parcel framework
        // looks when it rebuilds a style.
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TWXCollectionStyle> {
            override fun createFromParcel(parcel: Parcel): TWXCollectionStyle =
                TWXCollectionStyle(parcel)

            override fun newArray(size: Int): Array<TWXCollectionStyle?> =
                arrayOfNulls(size)
        }
    }
}
