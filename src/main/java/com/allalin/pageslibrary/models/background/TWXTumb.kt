/*
 * Element that stores a start position in unscaled units and returns it as whole pixels at a given
 * scale. Its elevation is -1 for every parent.
 */
package com.allalin.pageslibrary.models.background

import com.allalin.pageslibrary.models.TWXMediaHolder
import com.allalin.pageslibrary.models.TWXTwixlElement

class TWXTumb(id: String, top: Double, bottom: Double, left: Double, right: Double) : TWXTwixlElement(id, top, bottom, left, right, false) {

    var parent: TWXMediaHolder? = null

    private var startY: Double = 0.0

    private var startX: Double = 0.0

    /**
     * Multiplies by the scale and rounds to the nearest integer. For example, 10.3 at scale 1.5
     * gives 15.45, which rounds to 15.
     */
    fun getStartY(scale: Double): Int {
        return Math.round(startY * scale).toInt()
    }

    fun setStartY(startY: Double) {
        this.startY = startY
    }

    fun setStartX(startX: Double) {
        this.startX = startX
    }

    /**
     * Rounds the same way as getStartY. For example, 12.5 at scale 2.0 gives 25.
     */
    fun getStartX(scale: Double): Int {
        return Math.round(startX * scale).toInt()
    }

    override fun getElevation(parent: TWXMediaHolder): Int {
        return -1
    }

}
