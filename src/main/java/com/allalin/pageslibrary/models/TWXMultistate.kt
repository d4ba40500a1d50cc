/*
 * Describes a multistate element: a list of TWXState entries with transition, autoplay, indicator
 * and fullscreen settings. Interval and delay are stored as given and turned into milliseconds on
 * the way out, while transitionDuration is scaled at the moment it is set.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXMultistate(id: String, top: Double, bottom: Double, left: Double, right: Double) : TWXTwixlElement(id, top, bottom, left, right, true), Serializable {

    /********************************************************************************************************
     * VARIABLES
     */

    var analyticsName: String? = null
    var scrollViewIndicatorOpacity: Double = 0.0
    var transitionDuration: Double = 0.0
        set(value) {
            // Stores the given value times 1000, so setting 0.25 reads back as 250.0, and passing
            // that read value back in scales it again.
            field = value * 1000
        }
    private var interval: Double = 0.0

    private var delay: Double = 0.0

    var isShowScrollViewIndicator: Boolean = false
    var isUserInteractionAllowed: Boolean = false
    var isShowScrollBars: Boolean = false
    var scrollViewIndicatorActiveColor: String? = null
    var scrollViewIndicatorInactiveColor: String? = null
    var scrollViewIndicatorBackgroundColor: String? = null
    var initialSlide: String? = null
    var transitionStyle: String? = null
    var stopAtState: String? = null

    var isAutoPlay: Boolean = false
    var isTapPlayPause: Boolean = false
    var isLoop: Boolean = false
    var isShowFullscreen: Boolean = false
    var fullScreenBackgroundColor: String? = null

    var states: ArrayList<TWXState> = ArrayList()

    /********************************************************************************************************
     * FUNCTIONS
     */

    // interval in milliseconds
    fun getInterval(): Long {
        // Truncates after scaling: an interval of 1.2345 gives 1234.
        return (interval * 1000).toLong()
    }

    fun setInterval(interval: Double) {
        this.interval = interval
    }

    // delay in milliseconds
    fun getDelay(): Long {
        // Same rule as getInterval: a delay of 0.5 gives 500.
        return (delay * 1000).toLong()
    }

    fun setDelay(delay: Double) {
        this.delay = delay
    }

    fun isValid(): Boolean {
        return isValidWidthHeight()
    }

    override fun getElevation(parent: TWXMediaHolder): Int {
        // The same value whatever kind of holder the multistate sits in.
        return 20
    }

    companion object {
        const val GO_TO_NEXT_STATE = "go_to_next_state"
        const val GO_TO_PREVIOUS_STATE = "go_to_previous_state"
        const val GO_TO_STATE = "go_to_state"
    }
}
