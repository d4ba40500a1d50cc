/*
 * Tints drawables through a PorterDuff colour filter, first mutating each drawable so the filter
 * does not reach other drawables that share its state.
 */
package com.allalin.articlelibrary.kits

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

object TWXDrawableKit {

    /** Tints [drawable] with [color] over its own colours. */
    @JvmStatic
    fun setTintColor(drawable: Drawable?, color: Int) {
        // A null drawable is skipped. SRC_ATOP lays the colour over the drawable's own pixels.
        drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /** Paints [drawable]'s shape in [color] alone. */
    @JvmStatic
    fun setTintColorSrcIn(drawable: Drawable, color: Int) {
        // SRC_IN keeps only the drawable's alpha shape and fills it with color.
        drawable.mutate().colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
