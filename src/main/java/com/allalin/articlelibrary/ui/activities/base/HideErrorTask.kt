package com.allalin.articlelibrary.ui.activities.base

import android.widget.LinearLayout
import java.util.TimerTask

/**
 * Private class used in 'displayError()', hides the error message after the timer has ended.
 */
internal class HideErrorTask : TimerTask {
    /**
     * Holds the runnable that showed the error so the activity and its context can be reached when
     * hiding.
     */
    val outer: DisplayErrorRunnable
    val infoContainer: LinearLayout

    constructor(outer: DisplayErrorRunnable, infoContainer: LinearLayout) {
        this.outer = outer
        this.infoContainer = infoContainer
    }

    override fun run() {
        // TimerTask runs off the UI thread; view animation must be started through runOnUiThread.
        outer.activity.runOnUiThread(SlideOutRunnable(this))
    }
}
