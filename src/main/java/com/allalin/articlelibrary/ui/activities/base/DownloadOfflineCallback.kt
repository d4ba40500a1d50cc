/*
 * Receives the offline download result and posts a DownloadCompleteRunnable to the UI thread only
 * when it is true.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment

class DownloadOfflineCallback(
        val outer: TWXBaseCollectionActivity,
        private val activity: TWXBaseCollectionActivity,
        val downloadProgressFragment: TWXDownloadProgressFragment)
    : TWXCallbackWithResult<Boolean> {

    override fun callback(result: Boolean?) {
        // A false or null result does nothing.
        if (result == true) {
            activity.runOnUiThread(DownloadCompleteRunnable(this))
        }
    }
}
