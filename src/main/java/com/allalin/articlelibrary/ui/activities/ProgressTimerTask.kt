/*
 * Each timer tick posts a TimerProgressRunnable to the activity's handler, so the progress check
 * runs off the timer thread.
 */
package com.allalin.articlelibrary.ui.activities

import android.annotation.SuppressLint

import java.util.TimerTask

internal class ProgressTimerTask(@field:SuppressLint("StaticFieldLeak") val activity: TWXProjectActivity) : TimerTask() {
    override fun run() {
        activity.handler.post(TimerProgressRunnable(this))
    }
}
