/*
 * Holds a rectangle in unscaled units, moves it, and converts its edges to whole pixels for a
 * given scale. The constructor values are kept in private orig fields that never change.
 * updateData shifts the box from where it is now and adds the shift to dx and dy.
 * updateDataFromOrig places the box at the constructor position plus an absolute offset. Width and
 * height are worked out from the current edges on each read.
 */
package com.allalin.pageslibrary.layoutManager

import android.view.View

open class TWXLayoutData(id: String, top: Double, bottom: Double, left: Double, right: Double, keepOnScreen: Boolean) {
    private val origTop: Double = top

    private val origRight: Double = right

    private val origLeft: Double = left

    private val origBottom: Double = bottom

    val width: Double
        get() = right - left

    val height: Double
        get() = bottom - top

    var right: Double = 0.toDouble()
        set(r) {
            field = r
        }

    var left: Double = 0.toDouble()
        set(l) {
            field = l
        }

    val isKeepOnScreen: Boolean

    var v: View? = null

    var top: Double = 0.toDouble()
        set(t) {
            field = t
        }

    var bottom: Double = 0.toDouble()
        set(b) {
            field = b
        }

    var isVisible: Boolean = false

    var id: String

    var dx: Double = 0.toDouble()
        private set

    var dy: Double = 0.toDouble()
        private set

    init {
        this.id = id
        this.top = top
        this.bottom = bottom
        this.left = left
        this.right = right
        this.isKeepOnScreen = keepOnScreen
    }

    /**
     * Uses the rounded edges, so top 10.4 and bottom 20.2 at scale 2 give 20 and 41, a height of
     * 21 rather than 19.6.
     */
    fun getHeight(scale: Double): Int {
        return this.getBottom(scale) - this.getTop(scale)
    }

    fun getWidth(scale: Double): Int {
        return this.getRight(scale) - this.getLeft(scale)
    }

    fun getTop(scale: Double): Int {
        // Top and left round down while bottom and right round up, so the pixel box always covers
        // the whole scaled area.
        return Math.floor(top * scale).toInt()
    }

    fun getBottom(scale: Double): Int {
        return Math.ceil(bottom * scale).toInt()
    }

    fun getLeft(scale: Double): Int {
        return Math.floor(left * scale).toInt()
    }

    fun getRight(scale: Double): Int {
        return Math.ceil(right * scale).toInt()
    }

    open fun updateData(dx: Double, dy: Double) {
        this.dx = this.dx + dx
        this.dy = this.dy + dy
        this.bottom = this.bottom + dy
        this.top = this.top + dy
        this.left = this.left + dx
        this.right = this.right + dx
    }

    fun updateDataFromOrig(dx: Double, dy: Double) {
        this.dx = dx
        this.dy = dy
        this.bottom = origBottom + dy
        this.top = origTop + dy
        this.left = origLeft + dx
        this.right = origRight + dx
    }

    // Swaps the horizontal and vertical extents.
    fun reverse() {
        val l = left
        val r = right
        this.left = top
        this.right = bottom
        this.top = l
        this.bottom = r
    }
}
