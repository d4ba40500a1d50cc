package com.allalin.articlelibrary.data.room.models.style

/**
 * image names an entry of the item's image library; contentMode is one of the
 * TWXStyleConstants IMAGE_CONTENT_MODE_* values.
 */
data class TWXImageLayer(
    override var position: String? = null,
    override var relativeSize: Double = 0.0,
    override var padding: TWXInsets? = null,
    var image: String? = null,
    var contentMode: String? = null,
    var backgroundColor: TWXColor? = null,
) : TWXBaseLayer()
