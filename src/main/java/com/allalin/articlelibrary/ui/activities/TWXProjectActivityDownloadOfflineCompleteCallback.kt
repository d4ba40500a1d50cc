/*
 * Runs only when the offline download reports true. On the UI thread it marks the download as
 * completed, then has the job manager stop downloading the project's collections.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager

internal class TWXProjectActivityDownloadOfflineCompleteCallback(private val activity: TWXProjectActivity) : TWXCallbackWithResult<Boolean> {
    override fun callback(result: Boolean?) {
        if (result == true) activity.runOnUiThread {
            activity.setDownloadCompleted()
            TWXDownloadManager.getJobManager(activity.context!!)!!.stopDownloadingCollections(TWXProjectActivity.project!!, *TWXProjectActivity.collections.toTypedArray())
        }
    }
}
