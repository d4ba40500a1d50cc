/*
 * Runs on the UI thread with the TWXOfflineInfo delivered by OfflineDownloadCallback and decides
 * what the activity shows next. If there is no error and nothing remains to download, it goes
 * straight to the collection. Otherwise it stores the per-file sizes in TWXProjectActivity's
 * shared static maps, records the totals on the activity, sets every zip's progress to zero and
 * opens the download confirmation popup. Errors open an error popup instead.
 */
package com.allalin.articlelibrary.ui.activities

import android.view.View

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.kits.TWXDiskUsageKit

internal class OfflineDownloadResultRunnable(offlineDownloadCallback: OfflineDownloadCallback,
                                             private val result: TWXOfflineInfo?) : Runnable {

    private var parentCallback: OfflineDownloadCallback? = null

    init {
        this.parentCallback = offlineDownloadCallback
    }

    override fun run() {
        // A null result is ignored, and the activity stays as it is.
        if (result == null) {
            return
        }
        if (result.getThrowable() == null) {
            if (result.toDownload == 0L) {
                this.parentCallback!!.activity!!.goToCollection(false)
            } else {
                TWXProjectActivity.infoSizeZips = result.fileSizes
                TWXProjectActivity.infoSizeImages = result.imageSizes
                this.parentCallback!!.activity!!.totalSizeToDownload = result.totalSize
                this.parentCallback!!.activity!!.sizeDownloaded = result.totalSize - result.toDownload
                if (this.parentCallback!!.activity!!.sizeDownloaded == this.parentCallback!!.activity!!.totalSizeToDownload) {
                    this.parentCallback!!.activity!!.goToCollection(false)
                    return
                }
                // Adds a progress entry of 0 for every zip key in the size map.
                for ((key) in TWXProjectActivity.infoSizeZips!!) {
                    TWXProjectActivity.progressInfoZips.put(key, 0)
                }
                this.parentCallback!!.activity!!.viewOfflineDisplayedStatus = 0
                val message = this.parentCallback!!.activity!!.resources.getString(R.string.downloading_title, TWXDiskUsageKit.readableFileSize(this.parentCallback!!.activity!!.totalSizeToDownload))
                val confirm = this.parentCallback!!.activity!!.resources.getString(R.string.offline_button_download)
                this.parentCallback!!.activity!!.createOfflineDownloadPopUp(message, confirm, false)
            }
        } else {
            // A not-enough-space error is recognised by its message text and shows the localized
            // offline_no_space string instead of the raw message.
            if (result.getThrowable() != null && result.getThrowable()!!.message == "ERROR_NOT_ENOUGH_SPACE") {
                this.parentCallback!!.activity!!.createErrorPopupView(this.parentCallback!!.activity!!.resources.getString(R.string.offline_no_space))
                return
            }
            if (result.getThrowable() != null) {
                this.parentCallback!!.activity!!.createErrorPopupView(result.getThrowable()!!.message)
                // Any other error also makes the settings button visible.
                this.parentCallback!!.activity!!.settingsButton!!.visibility = View.VISIBLE
            }
        }
    }
}
