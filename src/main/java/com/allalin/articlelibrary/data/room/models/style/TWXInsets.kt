package com.allalin.articlelibrary.data.room.models.style

/**
 * Distances in points; a null side is not set.
 */
data class TWXInsets(
    var top: Double? = null,
    var left: Double? = null,
    var bottom: Double? = null,
    var right: Double? = null,
)
