package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.SerializedName

/**
 * Look of a text line; textTransform and textAlignment take the TWXStyleConstants values.
 */
data class TWXTextStyle(
    var font: TWXTextFont? = null,
    var textColor: TWXColor? = null,
    var backgroundColor: TWXColor? = null,
    var borderColor: TWXColor? = null,
    var borderWidth: Double = 0.0,
    @SerializedName("hasLeftBorder")
    var isHasLeftBorder: Boolean = false,
    @SerializedName("hasRightBorder")
    var isHasRightBorder: Boolean = false,
    @SerializedName("hasTopBorder")
    var isHasTopBorder: Boolean = false,
    @SerializedName("hasBottomBorder")
    var isHasBottomBorder: Boolean = false,
    var textTransform: String? = null,
    var textAlignment: String? = null,
    var lineHeightMultiple: Double = 1.0,
)
