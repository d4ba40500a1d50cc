/*
 * Abstract placement properties that the image, line and text layer data classes override through
 * their constructors.
 */
package com.allalin.articlelibrary.data.room.models.style

/**
 * Placement shared by every layer of an item style: the edge it sticks to (TWXStyleConstants
 * POSITION_*), its size as a fraction of the cell and its padding.
 */
abstract class TWXBaseLayer {
    abstract var position: String?
    abstract var relativeSize: Double
    abstract var padding: TWXInsets?
}
