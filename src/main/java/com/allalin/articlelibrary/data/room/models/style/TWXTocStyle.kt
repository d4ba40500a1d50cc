package com.allalin.articlelibrary.data.room.models.style

/**
 * Texts shown for an item in the table of contents; the *Transform fields take the
 * TWXStyleConstants TEXT_TRANSFORM_* values.
 */
data class TWXTocStyle(
    var id: String? = null,
    var tocTitleText: String? = null,
    var tocTitleTextTransform: String? = null,
    var tocSubtitleText: String? = null,
    var tocSubtitleTextTransform: String? = null,
)
