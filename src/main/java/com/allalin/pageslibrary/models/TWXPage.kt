/*
 * Describes a page with its title, full-size url, long-page flag, scrollables and multistates,
 * plus background tiles built when it is created. Construction cuts the page height into
 * width-tall tiles and then adds background views. elements gathers every child list into one new
 * list, and updateData moves the page and its children by the same dx and dy. number turns the
 * stored 1-based string into a 0-based index, and equals and hashCode share one set of fields.
 */
package com.allalin.pageslibrary.models

import com.allalin.pageslibrary.models.background.TWXTumb
import java.io.Serializable
import java.util.Objects
import kotlin.math.floor

class TWXPage(id: String, top: Double, bottom: Double, left: Double, right: Double) : TWXMediaHolder(id, top, bottom, left, right, false), Serializable {

    /********************************************************************************************************
     * VARIABLES
     */

    // page options
    var title: String? = null
    var full: String? = null
    var isLongPage: Boolean = false

    // media
    var scrollables: ArrayList<TWXScrollable> = ArrayList()
    var multistates: ArrayList<TWXMultistate> = ArrayList()

    // background
    private val tumbs: ArrayList<TWXTumb> = ArrayList()
    private var numberTWXPage: String? = null

    /**
     * A stored "3" gives 2; throws if no number was set or the string is not an integer.
     */
    override val number: Int
        get() = numberTWXPage!!.toInt() - 1

    fun setNumber(string: String?) {
        numberTWXPage = string
    }

    fun isValid(): Boolean {
        return true
    }

    /********************************************************************************************************
     * INITIALIZE
     */

    init {
        // For width 100 and height 250 there are two full tiles at 0–100 and 100–200, and remainY
        // is 0.5 × 100 = 50, so a last tile covers 200–250. A width of zero or less makes no
        // tiles.
        if (width > 0) {
            val numberOfPages = floor(height / width)
            val remainY = (height / width) % 1 * width
            for (j in 0 until numberOfPages.toInt()) {
                // All tiles share the id tumb_ followed by the page id.
                val tumb = TWXTumb("tumb_$id", j * width, (j * width) + width, 0.0, this.width)
                tumb.setStartY(j * width)
                tumb.parent = this
                this.tumbs.add(tumb)
            }
            if (remainY > 0) {
                val tumb = TWXTumb("tumb_$id", numberOfPages * width, (numberOfPages * width) + remainY, 0.0, this.width)
                // This start is one less than the tile's top, 199 in the example, while full tiles
                // start exactly at j × width.
                tumb.setStartY((numberOfPages * width) - 1)
                tumb.parent = this
                this.tumbs.add(tumb)
            }
        }
        this.addBackgroundViews(this.width, this.height, false, true, false)
    }

    /********************************************************************************************************
     * GETTERS & SETTERS
     */

    override fun getContentH(scale: Double): Int {
        return this.getHeight(scale)
    }

    override fun getContentW(scale: Double): Int {
        return this.getWidth(scale)
    }

    /**
     * Builds a fresh list on each call, in this fixed order from tiles to buttons; throws if
     * movies, sounds, webviewers or buttons is null.
     */
    override val elements: ArrayList<TWXTwixlElement> get() {
        val element: ArrayList<TWXTwixlElement> = arrayListOf()
        element.addAll(this.tumbs)
        element.addAll(this.backgroundImages)
        element.addAll(this.movies!!)
        element.addAll(this.sounds!!)
        element.addAll(this.webviewers!!)
        element.addAll(this.imagessequences)
        element.addAll(this.scrollables)
        element.addAll(this.multistates)
        element.addAll(this.buttons!!)

        return element
    }

    override val buttons: java.util.ArrayList<com.allalin.pageslibrary.models.TWXButton>
        get() = super.buttons

    /**
     * Throws if full was never set.
     */
    override val url: String
        get() = this.full!!

    override fun addButtons(buttons: java.util.ArrayList<com.allalin.pageslibrary.models.TWXButton>?) {
        super.addButtons(buttons)
    }

    override fun updateData(dx: Double, dy: Double) {
        // The base class is updated first, then each child list in turn; the tiles and background
        // images are not visited in this method.
        super.updateData(dx, dy)

        for (item in this.scrollables) {
            item.updateData(dx, dy)
        }

        for (item in this.multistates) {
            item.updateData(dx, dy)
        }

        for (item in this.buttons!!) {
            item.updateData(dx, dy)
        }

        for (item in this.movies!!) {
            item.updateData(dx, dy)
        }

        for (item in this.sounds!!) {
            item.updateData(dx, dy)
        }

        for (item in this.webviewers!!) {
            item.updateData(dx, dy)
        }

        for (item in this.imagessequences) {
            item.updateData(dx, dy)
        }
    }

    /********************************************************************************************************
     * UTILS
     */

    override fun getElevation(parent: TWXMediaHolder): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as TWXPage

        // Movies, sounds, buttons and tiles are ignored; scrollables and multistates are compared
        // by their own equals, element by element.
        return this.title == other.title &&
                this.numberTWXPage == other.numberTWXPage &&
                this.full == other.full &&
                this.isLongPage == other.isLongPage &&
                this.scrollables == other.scrollables &&
                this.multistates == other.multistates
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals.
        return Objects.hash(this.title, this.numberTWXPage, this.full, this.isLongPage, this.scrollables, this.multistates)
    }
}
