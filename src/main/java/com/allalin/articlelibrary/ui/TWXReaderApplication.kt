/*
 * Initializes reader settings at startup and uses a delayed timer to track whether the app has
 * gone to the background. startActivityTransitionTimer schedules a task. Unless
 * stopActivityTransitionTimer cancels it within 2000 ms, the task sets isWasInBackground and runs
 * the callback. Memory trimming at UI_HIDDEN and termination trigger shared task routines.
 * Lifecycle callbacks from one package prefix are never registered.
 */
package com.allalin.articlelibrary.ui

import android.app.Application
import android.content.ComponentCallbacks2
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXTasks
import com.allalin.pdflibrary.handler.TWXPicassoHandler
import java.util.Timer
import java.util.TimerTask

class TWXReaderApplication : MultiDexApplication() {
    /**
     * Starts as true, so before the first stopActivityTransitionTimer call the app counts as
     * coming from the background. Only this class can change it.
     */
    var isWasInBackground = true
        private set
    private var mActivityTransitionTimer: Timer? = null
    private var mActivityTransitionTimerTask: TimerTask? = null
    /**
     * Each call creates a new Timer and overwrites both fields. A timer that is still pending from
     * an earlier call can then no longer be cancelled by stopActivityTransitionTimer.
     */
    fun startActivityTransitionTimer(callback: TWXCallback?) {
        mActivityTransitionTimer = Timer()
        mActivityTransitionTimerTask = object : TimerTask() {
            // Runs on the Timer's own background thread, not on the main thread, so the callback
            // must not touch views directly.
            override fun run() {
                isWasInBackground = true
                callback?.callback()
            }
        }
        mActivityTransitionTimer!!.schedule(mActivityTransitionTimerTask, ACTIVITY_STOP_DELAY_MS.toLong())
    }

    /**
     * Cancelling both the task and the Timer ends the Timer thread. The flag is cleared even when
     * nothing was scheduled.
     */
    fun stopActivityTransitionTimer() {
        if (mActivityTransitionTimerTask != null) {
            mActivityTransitionTimerTask!!.cancel()
        }
        if (mActivityTransitionTimer != null) {
            mActivityTransitionTimer!!.cancel()
        }
        isWasInBackground = false
    }

    override fun onCreate() {
        super.onCreate()
        TWXReaderSettings.init(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onTerminate() {
        super.onTerminate()
        // onTerminate is not called on production devices, so this cleanup runs only in emulated
        // processes.
        TWXPicassoHandler.getInstance(this)!!.destroyLast()
        TWXDatabaseHelper.closeDatabase()
        TWXTasks.performShutdownTasks(this)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only TRIM_MEMORY_UI_HIDDEN, delivered when all of the app's UI is hidden, starts the
        // background tasks. Other trim levels are ignored here.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            TWXTasks.performEnterBackgroundTasks(this)
        }
    }

    override fun registerActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        val className: String = callback.javaClass.name
        // Callbacks whose class name starts with this package prefix are dropped without notice.
        // All others register normally.
        if (!className.startsWith("com.google.android.gms.measurement.")) {
            super.registerActivityLifecycleCallbacks(callback)
        }
    }

    companion object {
        private const val ACTIVITY_STOP_DELAY_MS = 2000
    }
}
