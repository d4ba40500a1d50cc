/*
 * Reacts to a Boolean result for a collection download. On false, it prepares the progress
 * fragment and asks the job manager whether the collection can go offline.
 * CollectionOnlineInfoCallback then reads the project, collection, downloadId and both activities
 * from this object. On true, it renews offline state with false and reports completion.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject

internal class CollectionOnlineDownloadCallback(val activity: TWXBaseCollectionActivity,
                                                val project: TWXProject,
                                                val collection: TWXCollection,
                                                val downloadId: String?,
                                                val uiActivity: TWXBaseCollectionActivity
): TWXCallbackWithResult<Boolean> {
    override fun callback(result: Boolean?) {
        // A null result throws, and downloadId must be non-null in both branches.
        if (!result!!) {
            activity.setDownloadProgressFragmentFirstTime(project, collection, downloadId!!)

            if (activity.context != null) {
                TWXDownloadManager.getJobManager(activity.context!!)!!.canOfflineDownload(project, arrayOf(collection), CollectionOnlineInfoCallback(this))
            }
        } else {
            activity.renewCollectionOffline(false)
            activity.onDownloadOfflineComplete(downloadId!!)
        }
    }

}
