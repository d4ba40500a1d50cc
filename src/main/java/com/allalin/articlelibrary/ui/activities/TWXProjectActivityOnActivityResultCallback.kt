/*
 * Reloads the project from Room, then acts on the result code of a returning activity. RESULT_OK
 * reloads the configuration and clears the entitlement-recall flag. Code 400 in reviewer mode
 * finishes the activity with a message and stops collection downloads. Any other code reopens the
 * entitlements screen after a delay.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View

import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.TWXNavigator

import java.util.Timer
import java.util.TimerTask

internal class TWXProjectActivityOnActivityResultCallback(private val activity: TWXProjectActivity, private val resultCode: Int, private val resultActivity: Activity?) : RoomCallback<Any?> {
    override fun executeQuery(database: TWXDatabase): Any? {
        TWXProjectActivity.project = database.projectsDao()!!.getProjectById(activity.projectId)
        return TWXProjectActivity.project
    }

    override fun onResult(result: Any?) {
        if (resultCode != Activity.RESULT_OK) {
            // Outside reviewer mode, 400 falls through to the entitlements branch like any other
            // non-OK code.
            if (resultCode == 400 && TWXReaderSettings.isReviewerMode()) {
                TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, activity.context!!)
                TWXDownloadManager.getJobManager(activity.context!!)!!.stopDownloadingCollections(TWXProjectActivity.project!!, *TWXProjectActivity.collections.toTypedArray())
            } else {
                val timer = Timer()
                // The Timer thread only posts to the main looper, so the view change and
                // navigation run on the UI thread. The first run comes 500 ms after scheduling.
                val handler = Handler(Looper.getMainLooper())
                // The task cancels its timer on the first run, so it fires only once after the delay
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        handler.post {
                            if (activity.closeButton != null)
                                activity.closeButton!!.visibility = View.GONE
                            TWXNavigator.navigateToEntitlementsForProject(TWXProjectActivity.project!!, TWXProjectActivity.rootCollection, null, false, resultActivity)
                            // Set here and cleared again in the RESULT_OK branch below.
                            activity.needsEntitlementRecall = true
                            timer.cancel()
                            timer.purge()
                        }
                    }
                }, 500L, 500L)
            }
        } else {
            // On success the configuration load runs again with true passed in, and the recall
            // flag set by the failure path is cleared.
            activity.loadProjectConfiguration(true)
            activity.needsEntitlementRecall = false
            activity.viewOfflineDisplayedStatus = -1
        }
    }
}
