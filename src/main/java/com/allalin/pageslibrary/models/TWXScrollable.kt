/*
 * Describes a scrollable area with its visible frame, a content size and offset, paging, zoom and
 * scrollbar flags, and a file url. Background views are added lazily the first time elements is
 * read, with flags picked from the zoom setting and from how the content size compares with the
 * frame. The getters that take a scale round the scaled sizes and offsets to whole pixels, and
 * getFullVisibleScale gives a starting zoom when zooming is on.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable
import kotlin.math.sqrt

class TWXScrollable(id: String, top: Double, bottom: Double, left: Double, right: Double) : TWXMediaHolder(id, top, bottom, left, right, true), Serializable {

    /********************************************************************************************************
     * VARIABLES
     */

    var analyticsName: String = ""

    var isEnablePaging: Boolean = false
    var isEnableZooming: Boolean = false
    var isShowScrollbars: Boolean = false
    private var contentX: Double = 0.0
    private var contentY: Double = 0.0
    var contentW: Double = 0.0
        private set
    var contentH: Double = 0.0
        private set

    private var file: String? = null

    /********************************************************************************************************
     * FUNCTIONS
     */

    fun isValid(): Boolean {
        // Negative content sizes fail; a content size of zero passes.
        return isValidWidthHeight() && (!(this.contentW < 0) && !(this.contentH < 0))
    }

    override fun getElevation(parent: TWXMediaHolder): Int {
        return 13
    }

    override val elements: ArrayList<TWXTwixlElement> get() {
        // Runs only while there are no background images, so the views are added once. Zoom is
        // checked first. A 100×100 frame over 200×300 content has ratios 0.5 and 0.33, both under
        // 0.95, so the second branch runs. Over 500×100 content the height ratio is 1, and since
        // 400 > 0 the third branch runs.
        if (this.backgroundImages.size <= 0) {
            if (this.isEnableZooming) {
                this.addBackgroundViews(this.contentW, this.contentH, true, true, true)
            } else if ((this.width / this.contentW) < 0.95 && (this.height / this.contentH) < 0.95) {
                this.addBackgroundViews(this.contentW, this.contentH, true, false, false)
            } else if ((this.contentW - this.width) > (this.contentH - this.height)) {
                this.addBackgroundViews(this.contentW, this.contentH, true, false, true)
            } else {
                this.addBackgroundViews(this.contentW, this.contentH, true, true, false)
            }
        }

        return super.elements
    }

    /********************************************************************************************************
     * GETTERS & SETTERS
     */

    // offset as a positive value
    fun getContentX(): Double {
        // Returns the absolute value: a stored -30 reads as 30.
        return if (this.contentX < 0) -this.contentX else this.contentX
    }

    fun setContentX(contentX: Float) {
        this.contentX = contentX.toDouble()
    }

    // offset as a positive value
    fun getContentY(): Double {
        return if (this.contentY < 0) -this.contentY else this.contentY
    }

    fun setContentY(contentY: Float) {
        this.contentY = contentY.toDouble()
    }

    fun setContentW(contentW: Float) {
        this.contentW = contentW.toDouble()
    }

    fun setContentH(contentH: Float) {
        this.contentH = contentH.toDouble()
    }

    override var webviewers: java.util.ArrayList<com.allalin.pageslibrary.models.TWXWebviewer>
        get() = super.webviewers
        set(webviewers) {
            super.webviewers = webviewers
        }

    /**
     * Throws if setFile was never given a non-null value.
     */
    override val url: String
        get() = this.file!!

    fun setFile(file: String?) {
        this.file = file
    }

    fun getFullVisibleScale(): Float {
        // Takes the square root of the smaller frame-to-content ratio: a 100×100 frame over
        // 400×200 content gives ratios 0.25 and 0.5, so the result is 0.5.
        return if (this.isEnableZooming) {
            val wScale = (this.width / this.contentW).toFloat()
            val hScale = (this.height / this.contentH).toFloat()
            if (wScale < hScale) sqrt(wScale).toFloat() else sqrt(hScale).toFloat()
        } else {
            return 1.0f
        }
    }

    override fun getContentW(scale: Double): Int {
        return Math.round(this.contentW * scale).toInt()
    }

    override fun getContentH(scale: Double): Int {
        return Math.round(this.contentH * scale).toInt()
    }

    // scaled offset, sign kept
    fun getContentX(scale: Double): Int {
        // A stored -30 at scale 2.0 gives -60, whereas getContentX() would give 30.
        return Math.round(this.contentX * scale).toInt()
    }

    // scaled offset, sign kept
    fun getContentY(scale: Double): Int {
        return Math.round(this.contentY * scale).toInt()
    }

    override val number: Int
        get() = 0
}
