/*
 * Base for containers that hold lists of child elements and can cover themselves with a grid of
 * background tiles. Subclasses supply the content size at a scale, a url and a number. elements
 * joins all child lists into a new list on each read, in the order background images, movies,
 * sounds, webviewers, image sequences, buttons.
 */
package com.allalin.pageslibrary.models

import com.allalin.pageslibrary.models.background.TWXBackgroundImage

abstract class TWXMediaHolder(id: String, top: Double, bottom: Double, left: Double, right: Double, isKeepOnScreen: Boolean) : TWXTwixlElement(id, top, bottom, left, right, isKeepOnScreen) {

    open val buttons: ArrayList<TWXButton> = ArrayList()

    open var movies: ArrayList<TWXMovie> = ArrayList()

    open var sounds: ArrayList<TWXSound> = ArrayList()

    open var webviewers: ArrayList<TWXWebviewer> = ArrayList()

    var imagessequences: ArrayList<TWXImageSequence> = ArrayList()

    val backgroundImages: ArrayList<TWXBackgroundImage>

    open val elements: ArrayList<TWXTwixlElement>
        get() {
            val list = ArrayList<TWXTwixlElement>()
            list.addAll(backgroundImages)
            list.addAll(movies)
            list.addAll(sounds)
            list.addAll(webviewers)
            list.addAll(imagessequences)
            list.addAll(buttons)
            return list
        }

    abstract fun getContentH(scale: Double): Int

    abstract fun getContentW(scale: Double): Int

    abstract val url: String

    abstract val number: Int

    init {
        backgroundImages = ArrayList()
    }

    // Splits the area into tiles of stepH x stepV; the last column and row take the remainder.
    fun addBackgroundViews(width: Double, height: Double, isTransparent: Boolean, fullHorizontal: Boolean, fullVertical: Boolean) {
        // A zero size returns before any step is used; otherwise it would give no tiles for the
        // last-tile lookup below, or a zero step when spanning fully.
        if (width == 0.0 || height == 0.0) return
        val stepH: Int
        val stepV: Int
        if (fullHorizontal) {
            stepH = width.toInt()
        } else {
            stepH = 250
        }
        if (fullVertical) {
            stepV = height.toInt()
        } else {
            stepV = 300
        }
        // The remainders set the size of the last row and column. For 600 by 700 without full
        // spans, dw and dh are both 100, with 3 by 3 tiles.
        var dh = height.toInt() % stepV
        var dw = width.toInt() % stepH
        val horizontal = Math.ceil(width / stepH).toInt()
        val vertical = Math.ceil(height / stepV).toInt()

        // An even split leaves no remainder, so the last tile takes a full step: a width of 500
        // gives dw 250 over 2 columns.
        if (dh == 0 || java.lang.Double.isNaN(dh.toDouble())) {
            dh = stepV
        }
        if (dw == 0 || java.lang.Double.isNaN(dw.toDouble())) {
            dw = stepH
        }

        // Tiles are added column by column. Each tile gets the id back_ plus this id, this holder
        // as parent, and the same transparency.
        for (i in 0 until horizontal) {
            for (j in 0 until vertical) {
                val bkg: TWXBackgroundImage
                val l = j * stepV.toDouble()
                val tp = i * stepH.toDouble()
                if (i == horizontal - 1 && j == vertical - 1) {
                    bkg = TWXBackgroundImage("back_$id", l, l + dh, tp, tp + dw, i, j, stepH, stepV, horizontal, vertical)
                } else if (i == horizontal - 1) {
                    bkg = TWXBackgroundImage("back_$id", l, l + stepV, tp, tp + dw, i, j, stepH, stepV, horizontal, vertical)
                } else if (j == vertical - 1) {
                    bkg = TWXBackgroundImage("back_$id", l, l + dh, tp, tp + stepH, i, j, stepH, stepV, horizontal, vertical)
                } else {
                    bkg = TWXBackgroundImage("back_$id", l, l + stepV, tp, tp + stepH, i, j, stepH, stepV, horizontal, vertical)
                }
                bkg.parent = this
                bkg.isTransparent = isTransparent
                backgroundImages.add(bkg)
            }
        }

        // The last tile must end exactly at the requested width and height, and the tile count
        // must match. Because the count check covers the whole list, a second call on the same
        // holder throws.
        val lastImage = backgroundImages[backgroundImages.size - 1]

        if (!(height == lastImage.bottom && width == lastImage.right && horizontal * vertical == backgroundImages.size)) {
            throw RuntimeException("MEASUREMENTS IS NOT CORRECT:W" + width + "H" + height + "SH" + stepV + "SW" + stepH
                    + "HT" + horizontal + "VT" + vertical + "DH" + dh + "DW" + dw)
        }
    }

    open fun addButtons(buttons: ArrayList<TWXButton>?) {
        // Appends to the existing list; a null argument throws NullPointerException.
        this.buttons.addAll(buttons!!)
    }
}
