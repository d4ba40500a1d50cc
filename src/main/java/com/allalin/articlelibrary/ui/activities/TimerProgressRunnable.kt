/*
 * Posted by ProgressTimerTask onto the activity's handler; it runs the activity's
 * checkIfProgresHasChanged on that handler's thread.
 */
package com.allalin.articlelibrary.ui.activities

internal class TimerProgressRunnable(progressTimerTask: ProgressTimerTask) : Runnable {

    private val parentTask: ProgressTimerTask

    init {
        this.parentTask = progressTimerTask
    }

    override fun run() {
        this.parentTask.activity.checkIfProgresHasChanged()
    }
}
