/*
 * Colour value object that is turned into an Android colour int through TWXColorKit.
 */
package com.allalin.articlelibrary.data.room.models.style

import com.allalin.articlelibrary.kits.TWXColorKit

/**
 * A colour as the server sends it: hex text and a separate alpha from 0 to 1.
 */
data class TWXColor(
    var hex: String? = null,
    var alpha: Double = 1.0,
) {
    /**
     * The colour as an Android colour int; defaultColor when there is no hex.
     */
    fun toColor(defaultColor: Int): Int {
        // A missing hex returns defaultColor before alpha is looked at: TWXColor(null,
        // 0.5).toColor(d) gives d.
        val hex = hex ?: return defaultColor
        return TWXColorKit.parseColor(hex, defaultColor, alpha)
    }
}
