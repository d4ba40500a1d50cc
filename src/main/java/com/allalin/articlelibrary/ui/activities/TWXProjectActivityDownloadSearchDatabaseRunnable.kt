/*
 * Queues a search-database download job for the current project. The job's listener then reports
 * back to the activity on the UI thread: at 100% or more it flags the database as downloaded and
 * asks whether offline collection navigation can go ahead. Errors and no-change results are also
 * treated as completion.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.kits.core.TWXLogger

internal class TWXProjectActivityDownloadSearchDatabaseRunnable(private val activity: TWXProjectActivity) : Runnable {
    override fun run() {
        TWXDownloadManager.getJobManager(activity.context!!)!!.addSearchDatabaseJob(TWXProjectActivity.project!!.id, object : IProjectResourcesDownloadListener {
            override fun onProgress(progress: Int) {
                activity.runOnUiThread {
                    if (progress >= 100) {
                        activity.isSearchDatabaseDownloaded = true
                        activity.checkGoToCollectionOffline()
                    }
                }
            }

            override fun onError(responseCode: Int, e: Throwable) {
                // A 404 is not logged. Like every other error, it still ends in onProgress(100),
                // so the activity never waits on a failed job.
                if (responseCode != 404) {
                    TWXLogger.error("SEARCH COLLECTION RESOURCE JOB", e)
                }
                onProgress(100)
            }

            override fun onNothingChanged() {
                onProgress(100)
            }
        })
    }
}
