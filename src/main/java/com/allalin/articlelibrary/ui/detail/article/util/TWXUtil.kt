package com.allalin.articlelibrary.ui.detail.article.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo

import com.allalin.articlelibrary.kits.TWXHttpKit

object TWXUtil {
    /**
     * Keeps the activity in the given orientation until it sets its own again.
     */
    @JvmStatic
    fun lockRotation(activity: Activity, isPortrait: Boolean) {
        activity.requestedOrientation = if (isPortrait) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * False without a context.
     */
    @JvmStatic
    fun hasNetworkConnection(context: Context?): Boolean {
        return context != null && TWXHttpKit.isReachable(context)
    }
}
