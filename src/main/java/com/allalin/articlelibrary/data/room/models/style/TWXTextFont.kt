package com.allalin.articlelibrary.data.room.models.style

/**
 * id names a custom font of the project or a system font description; size is in points.
 */
data class TWXTextFont(
    var id: String? = null,
    var size: Double = 0.0,
)
