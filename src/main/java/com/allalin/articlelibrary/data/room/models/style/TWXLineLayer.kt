package com.allalin.articlelibrary.data.room.models.style

/**
 * A separator line; linePosition picks the side it is drawn on, none draws a full border.
 */
data class TWXLineLayer(
    override var position: String? = null,
    override var relativeSize: Double = 0.0,
    override var padding: TWXInsets? = null,
    var lineWidth: Double = 0.0,
    var linePosition: String? = null,
    var lineColor: TWXColor? = null,
) : TWXBaseLayer()
