/*
 * Receives the offline-download info and hands it, possibly null, to OfflineDownloadResultRunnable
 * on the activity's UI thread.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo

internal class OfflineDownloadCallback(activity: TWXProjectActivity) : TWXCallbackWithResult<TWXOfflineInfo> {

    var activity: TWXProjectActivity? = null

    init {
        this.activity = activity
    }

    override fun callback(result: TWXOfflineInfo?) {
        // The runnable does nothing when the result is null.
        activity!!.context!!.runOnUiThread(OfflineDownloadResultRunnable(this, result))
    }
}
