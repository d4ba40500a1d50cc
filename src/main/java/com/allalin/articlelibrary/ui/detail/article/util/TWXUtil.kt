package com.allalin.articlelibrary.ui.detail.article.util

import android.app.Activity
import android.content.pm.ActivityInfo
import com.allalin.articlelibrary.kits.TWXHttpKit

object TWXUtil {

    /**
     * Holds the activity in its current orientation (e.g. while an overlay is shown).
     */
    @JvmStatic
    fun lockRotation(activity: Activity, isPortrait: Boolean) {
        activity.requestedOrientation = if (isPortrait) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * False when there is no activity to ask.
     */
    @JvmStatic
    fun hasNetworkConnection(activity: Activity?): Boolean {
        return activity != null && TWXHttpKit.isReachable(activity)
    }
}
