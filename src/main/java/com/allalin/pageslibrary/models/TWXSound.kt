/*
 * Describes a sound element with its url, analytics name, start delay, and autoplay and loop
 * flags. Unlike TWXMovie, isValid checks only the size and not the url.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXSound(id: String, top: Double, bottom: Double, left: Double, right: Double) : TWXTwixlElement(id, top, bottom, left, right, true), Serializable {

    /********************************************************************************************************
     * VARIABLES
     */

    var url: String? = null
    var analyticsName: String? = null
    var delay: Float = 0.0f

    var isAuto: Boolean = false
    var isLoop: Boolean = false

    /********************************************************************************************************
     * FUNCTIONS
     */

    override fun getElevation(parent: TWXMediaHolder): Int {
        // Page 3, state 17, scrollable 9, any other holder 0; each value is one above the movie's
        // value in the same holder.
        return when (parent) {
            is TWXPage -> 3
            is TWXState -> 17
            is TWXScrollable -> 9
            else -> 0
        }
    }

    fun isValid(): Boolean {
        return this.isValidWidthHeight()
    }

    companion object {
        const val PAUSE = "pause"
        const val STOP = "stop"
        const val RESUME = "resume"
        const val PLAY_RESUME = "playResume"
        const val PLAY = "play"
    }
}
