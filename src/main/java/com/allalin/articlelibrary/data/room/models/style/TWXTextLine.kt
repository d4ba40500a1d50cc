package com.allalin.articlelibrary.data.room.models.style

/**
 * One line of a text layer: text is a key of the item's text library or literal text.
 */
data class TWXTextLine(
    var text: String? = null,
    var style: TWXTextStyle? = null,
    var layout: TWXTextLayout? = null,
)
