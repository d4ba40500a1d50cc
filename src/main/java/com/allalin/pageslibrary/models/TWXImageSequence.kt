/*
 * Holds the settings of a numbered image sequence and builds the path of the frame that is shown
 * first.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXImageSequence(id: String, top: Double, bottom: Double, left: Double, right: Double) : TWXTwixlElement(id, top, bottom, left, right, false), Serializable {

    var format: String? = null
    var basepath: String? = null
    var isTapPlayPause: Boolean = false

    var count: Int = 0
    var analyticsName = ""
    var interval: Float = 3.0f
    var delay: Float = 0.toFloat()
    var isAllowSwiping = true
    var isReverse: Boolean = false
    var isLoop: Boolean = false
    var isAutoPlay: Boolean = false


    /**
     * Numbers are padded to three digits: forward sequences start at 000, and reversed ones start
     * at count - 1. So count 12 gives "_011" and count 150 gives "_149" before the extension.
     */
    val firstImageUrl: String
        get() {
            var num = "000"
            if (isReverse) {
                num = if (count - 1 < 10)
                    "00" + (count - 1)
                else if (count - 1 < 100)
                    "0" + (count - 1)
                else
                    "" + (count - 1)
            }
            return basepath + "_" + num + "." + format
        }

    /**
     * The first matching branch wins; any other holder type gives 0.
     */
    override fun getElevation(parent: TWXMediaHolder): Int = when (parent) {
        is TWXPage -> 5
        is TWXState -> 19
        is TWXScrollable -> 11
        else -> 0
    }

    val isValid: Boolean
        get() = isValidWidthHeight()

}
