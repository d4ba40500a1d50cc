/*
 * Models a background image element. Its source offset (x, y), split width and height, and
 * horizontal and vertical repeat counts are fixed when it is built. It also holds a transparency
 * flag and an optional parent holder. Its elevation depends on the parent's type and is zero or
 * negative, so it ranks below the positive values TWXWebviewer returns.
 */
package com.allalin.pageslibrary.models.background

import com.allalin.pageslibrary.models.TWXMediaHolder
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXScrollable
import com.allalin.pageslibrary.models.TWXState
import com.allalin.pageslibrary.models.TWXTwixlElement

class TWXBackgroundImage(id: String, top: Double, bottom: Double, left: Double, right: Double, x: Int, y: Int, splitWidth: Int, splitHeight: Int, horizontalTimes: Int, verticalTimes: Int) : TWXTwixlElement(id, top, bottom, left, right, false) {

    val x = x
    val y = y
    val splitWidth = splitWidth
    val splitHeight = splitHeight
    val horizontalTimes = horizontalTimes
    val verticalTimes = verticalTimes

    var isTransparent: Boolean = false

    var parent: TWXMediaHolder? = null

    private var startX: Double = 0.toDouble()
    private var startY: Double = 0.toDouble()

    init {
        this.isTransparent = false
    }

    /**
     * The parent's type is tested in this order: page -5, state -1, scrollable -3, and 0 for any
     * other parent.
     */
    override fun getElevation(parent: TWXMediaHolder): Int {
        if (parent is TWXPage) {
            return -5
        }
        if (parent is TWXState) {
            return -1
        }
        if (parent is TWXScrollable) {
            return -3
        }

        return 0
    }
}
