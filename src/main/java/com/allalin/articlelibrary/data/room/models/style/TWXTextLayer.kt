/*
 * Text layer: TWXBaseLayer placement plus an optional background colour and an ordered, mutable
 * list of text lines.
 */
package com.allalin.articlelibrary.data.room.models.style

data class TWXTextLayer(
    override var position: String? = null,
    override var relativeSize: Double = 0.0,
    override var padding: TWXInsets? = null,
    var backgroundColor: TWXColor? = null,
    var textLines: MutableList<TWXTextLine>? = null,
) : TWXBaseLayer()
