/*
 * Holds the string values that style JSON uses for positions, image content modes, text transforms
 * and text alignments.
 */
package com.allalin.articlelibrary.data.room.models.style

object TWXStyleConstants {
    /**
     * Several groups share values such as "left", "top" and "center". A raw string therefore tells
     * which option was chosen only together with the field it came from.
     */
    const val POSITION_LEFT = "left"
    const val POSITION_TOP = "top"
    const val POSITION_BOTTOM = "bottom"
    const val POSITION_RIGHT = "right"
    const val IMAGE_CONTENT_MODE_CENTER = "center"
    const val IMAGE_CONTENT_MODE_LEFT = "left"
    const val IMAGE_CONTENT_MODE_TOP = "top"
    const val IMAGE_CONTENT_MODE_RIGHT = "right"
    const val IMAGE_CONTENT_MODE_BOTTOM = "bottom"
    const val IMAGE_CONTENT_MODE_BOTTOM_LEFT = "bottomLeft"
    const val IMAGE_CONTENT_MODE_BOTTOM_RIGHT = "bottomRight"
    const val IMAGE_CONTENT_MODE_TOP_LEFT = "topLeft"
    const val IMAGE_CONTENT_MODE_TOP_RIGHT = "topRight"
    const val IMAGE_CONTENT_MODE_SCALE_TO_FILL = "scaleToFill"
    const val IMAGE_CONTENT_MODE_SCALE_ASPECT_FIT = "scaleAspectFit"
    const val IMAGE_CONTENT_MODE_SCALE_SCALE_ASPECT_FILL = "scaleAspectFill"
    /**
     * TWXItemStyle.transformString matches the three case values below; "none" or any other value
     * leaves text unchanged.
     */
    const val TEXT_TRANSFORM_NONE = "none"
    const val TEXT_TRANSFORM_UPPER_CASE = "uppercase"
    const val TEXT_TRANSFORM_LOWER_CASE = "lowercase"
    const val TEXT_TRANSFORM_TITLE_CASE = "titlecase"
    const val TEXT_ALIGNEMENT_LEFT = "left"
    const val TEXT_ALIGNEMENT_CENTER = "center"
    const val TEXT_ALIGNEMENT_RIGHT = "right"
    const val TEXT_ALIGNEMENT_JUSTIFIED = "justify"
    const val TEXT_ALIGNEMENT_NATURAL = "natural"
}
