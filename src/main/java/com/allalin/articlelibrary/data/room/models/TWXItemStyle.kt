/*
 * Describes how one content item is laid out and drawn: its grid spans and row height, an optional
 * table-of-contents style, a background color, and lists of image, text, status and line layers.
 * Fields marked @Expose map to the JSON names given. Room loads the class as the item-style entity
 * of TWXContentItemWithRelation. transformString applies a text-transform constant to a string.
 * equals and hashCode cover the same fields, so equal styles always hash alike.
 */
package com.allalin.articlelibrary.data.room.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXStyleConstants
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.util.categories.TWXString
import java.io.Serializable
import java.util.Locale
import java.util.Objects

class TWXItemStyle: TWXIStyle, Serializable {

    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("colSpan")
    override var colSpan: Double = 0.0

    @Expose
    @SerializedName("rowSpan")
    override var rowSpan: Double = 0.0

    @Expose
    @SerializedName("rowHeight")
    override var rowHeight: Double = 0.0

    @Expose
    @SerializedName("tocStyle")
    var tocStyle: TWXTocStyle? = null

    @Expose
    @SerializedName("backgroundColor")
    var backgroundColor: TWXColor? = null

    @Expose
    @SerializedName("imageLayers")
    var imageLayers: MutableList<TWXImageLayer>? = null

    @Expose
    @SerializedName("textLayers")
    var textLayers: MutableList<TWXTextLayer>? = null

    @Expose
    @SerializedName("statusLayers")
    var statusLayers: MutableList<TWXTextLayer>? = null

    @Expose
    @SerializedName("lineLayers")
    var lineLayers: MutableList<TWXLineLayer>? = null

    var projectId: String? = null




    /**
     * Returns the string unchanged for TEXT_TRANSFORM_NONE or any value not matched below; for
     * example, "city news" with "uppercase" becomes "CITY NEWS".
     */
    fun transformString(remapString: String, textTransform: String): String {
        var remapString = remapString
        if (textTransform == TWXStyleConstants.TEXT_TRANSFORM_LOWER_CASE) {
            // lowercase and uppercase use the default locale, so results can differ by device
            // locale.
            remapString = remapString.lowercase(Locale.getDefault())
        } else if (textTransform == TWXStyleConstants.TEXT_TRANSFORM_UPPER_CASE) {
            remapString = remapString.uppercase(Locale.getDefault())
        } else if (textTransform == TWXStyleConstants.TEXT_TRANSFORM_TITLE_CASE) {
            remapString = TWXString.toTitleCase(remapString)
        }
        return remapString
    }

    override fun equals(o: Any?): Boolean {
        if (this===o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as TWXItemStyle
        // Double.compare, unlike ==, treats two NaN values as equal and treats 0.0 and -0.0 as
        // different. tocStyle and statusLayers take no part in equality.
        return java.lang.Double.compare(that.colSpan, colSpan) === 0 && java.lang.Double.compare(that.rowSpan,
            rowSpan
        ) === 0 && java.lang.Double.compare(that.rowHeight,
            rowHeight
        ) === 0 && id == that.id && projectId == that.projectId && backgroundColor == that.backgroundColor && imageLayers == that.imageLayers && textLayers == that.textLayers && lineLayers == that.lineLayers
    }

    override fun hashCode(): Int {
        return java.util.Objects.hash(
            id,
            colSpan,
            projectId,
            rowSpan,
            rowHeight,
            backgroundColor,
            imageLayers,
            textLayers,
            lineLayers
        )
    }
}
