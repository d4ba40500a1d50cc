/*
 * UI-thread step after a successful offline download: fills the progress bar, then reports
 * completion to the activity.
 */
package com.allalin.articlelibrary.ui.activities.base

class DownloadCompleteRunnable(private val callback: DownloadOfflineCallback)
    : Runnable {

    override fun run() {
        callback.downloadProgressFragment.setCompleteProgressBar()
        callback.outer.setDownloadCompleted(callback.downloadProgressFragment)
    }
}
