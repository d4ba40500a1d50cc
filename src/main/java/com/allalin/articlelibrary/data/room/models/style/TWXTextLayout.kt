package com.allalin.articlelibrary.data.room.models.style

/**
 * Placement of a text line inside its layer; numberOfLines 0 means no limit.
 */
data class TWXTextLayout(
    var centerVertically: Boolean = false,
    var centerHorizontally: Boolean = false,
    var numberOfLines: Int = 0,
    var padding: TWXInsets? = null,
    var margins: TWXInsets? = null,
)
