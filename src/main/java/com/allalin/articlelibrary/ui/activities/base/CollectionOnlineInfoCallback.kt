/*
 * Handles the offline-info answer for a download started through CollectionOnlineDownloadCallback.
 * Size figures are copied into the activity on the calling thread, and the decision then runs on
 * uiActivity's UI thread. Without an error, a non-positive maxSize ends the download as not
 * offline. Nothing left to fetch with no articles marks the collection offline. Otherwise, unless
 * the download was cancelled, the progress fragment receives its total and the job manager starts
 * downloading.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment

internal class CollectionOnlineInfoCallback(private val parent: CollectionOnlineDownloadCallback
) : TWXCallbackWithResult<TWXOfflineInfo> {
    override fun callback(result: TWXOfflineInfo?) {
        parent.activity.totalSizeToDownload = result!!.totalSize
        parent.activity.sizeDownloaded = result.totalSize - result.toDownload
        parent.activity.offlineZipFiles = result.fileSizes
        parent.activity.offlineImages = result.imageSizes

        parent.uiActivity.runOnUiThread {
            if (result.getThrowable() == null) {
                if (result.maxSize <= 0L) {
                    parent.activity.renewCollectionOffline(false)
                    parent.activity.onDownloadOfflineComplete(parent.downloadId!!)
                } else {
                    if (result.toDownload == 0L && result.articleCount == 0) {
                        parent.activity.removeLoadingFragment(parent.downloadId)
                        parent.activity.renewCollectionOffline(true)
                        parent.activity.onDownloadOfflineComplete(parent.downloadId!!)
                    } else if (!parent.activity.isDownloadCancelled) {
                        // Start the download
                        val fragment = parent.activity.getFirstBundleProgressFragment()
                        (parent.activity.supportFragmentManager.findFragmentByTag(parent.downloadId) as TWXDownloadProgressFragment?)?.setTotalToDownload(fragment)

                        // With a null context, the fragment total is still set but no download
                        // starts.
                        if (parent.activity.context != null) {
                            TWXDownloadManager.getJobManager(parent.activity.context!!)!!.startDownloadingCollections(parent.project, parent.collection)
                        }
                    }
                }

            } else {
                // The no-space case is recognised only by this exact message text; any other
                // message goes to displayError.
                if (result.getThrowable()!!.message == "ERROR_NOT_ENOUGH_SPACE") {
                    (parent.activity.supportFragmentManager.findFragmentByTag(parent.downloadId) as TWXDownloadProgressFragment?)?.setNoSpaceLeftError(parent.activity.totalSizeToDownload)
                    TWXLogger.error(parent.activity.resources.getString(R.string.offline_monolithic_no_space, TWXDiskUsageKit.readableFileSize(result.totalSize)))
                } else {
                    parent.activity.displayError(result.getThrowable()!!.message)
                }

                // Both error kinds end with offline state renewed as false.
                parent.activity.renewCollectionOffline(false)
            }
        }
    }
}
