/*
 * Describes a movie placed on a holder by its top, bottom, left and right edges, with its source
 * url, analytics name, start delay and playback flags. isValid needs a valid size from the base
 * class and a non-null url, and getElevation gives a stacking value chosen by the kind of holder
 * the movie sits in.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXMovie(id: String, top: Double, bottom: Double, left: Double, right: Double) : TWXTwixlElement(id, top, bottom, left, right, true), Serializable {

    /********************************************************************************************************
     * VARIABLES
     */

    var url: String? = null
    var analyticsName: String? = null
    var delay: Float = 0.0f

    var isAutoplay: Boolean = false
    var isShowControls: Boolean = false
    var isLoop: Boolean = false
    var isPlayFullscreen: Boolean = false
    var isReturnToPosterFrame: Boolean = false

    /********************************************************************************************************
     * FUNCTIONS
     */

    fun isValid(): Boolean {
        if (!isValidWidthHeight()) {
            return false
        }
        // A file of the article is played as well as an http or https address
        return this.url != null
    }

    override fun getElevation(parent: TWXMediaHolder): Int {
        // Page 2, state 16, scrollable 8, any other holder 0; the first matching branch wins, and
        // each value is one below the sound's value for the same holder.
        return when (parent) {
            is TWXPage -> 2
            is TWXState -> 16
            is TWXScrollable -> 8
            else -> 0
        }
    }

    companion object {
        const val START = "start"
        const val STOP = "stop"
        const val PAUSE = "pause"
        const val RESUME = "resume"
        const val PLAY = "play"
    }
}
