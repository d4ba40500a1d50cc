/*
 * Carries an inherited element rectangle plus optional settings for links, popups, media and
 * targets, with no layout logic of its own. The companion constants give string names for the
 * action kinds.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXAction(id: String, top: Double, bottom: Double, left: Double, right: Double) : TWXTwixlElement(id, top, bottom, left, right, false), Serializable {

    var option: String? = null
    var actionWidget: String? = null
    var popupW: Double = 0.toDouble()

    var popupH: Double = 0.toDouble()

    var sound: Double = 0.toDouble()

    var isUserInteractionAllowed: Boolean = false

    var url: String? = null
        get() = if (field != null) field else actionWidget

    var movie: Double = 0.toDouble()

    var isScaleToFit: Boolean = false

    var backgroundColor: String? = null

    var isShowScrollbars: Boolean = false

    var popupY: Double = 0.toDouble()

    var backgroundOpacity: Double = 0.toDouble()

    var popupX: Double = 0.toDouble()

    var isShowLoadingIndicator: Boolean = false

    var slide: String? = null
    var article: String? = null
    var page: String? = null
    var slideshow: String? = null

    var pageNumber: Int = 0

    var analyticsName: String? = null

    var isLoop: Boolean = false

    val isValid: Boolean
        get() = isValidWidthHeight() && actionWidget != ""

    /**
     * Elevation depends on the kind of parent; the first matching branch wins and any other holder
     * gives 0.
     */
    override fun getElevation(parent: TWXMediaHolder): Int = when (parent) {
        is TWXPage -> 21
        is TWXState -> 20
        is TWXScrollable -> 12
        else -> 0
    }

    companion object {

        const val MOVIE = "movie"
        const val WEBOVERLAY = "weboverlay"
        const val SOUND = "sound"
        const val SLIDESHOW = "slideshow"
        const val WEBLINK = "weblink"
        const val PAGELINK = "pagelink"
    }
}
