/*
 * Reads the stored size of a collection and chooses between renewing its offline state directly
 * and asking the user to confirm first. executeQuery runs against the database, and its Long
 * result is passed to onResult. A confirmed dialog is handled by
 * CollectionOfflineDeleteConfirmCallback, which reaches the activity's context back through this
 * object.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXAlerter

internal class CollectionOfflineSizeCallback(val activity: TWXBaseCollectionActivity,
                                             val project: TWXProject,
                                             val collection: TWXCollection,
                                             val contentItem: TWXContentItem?,
                                             val callback: TWXCallback?
) : RoomCallback<Long> {

    override fun executeQuery(database: TWXDatabase): Long? {
        // The DAO is asserted non-null, so a null DAO throws here.
        val dao = database.collectionsDao()!!
        return dao.getCollectionSize(project.id, collection.id)
    }

    override fun onResult(result: Any?) {
        val result = result as Long?
        if (result == null || result == 0L) {
            activity.renewCollectionOffline(false)
        } else {
            TWXAlerter.showOkCancel(
                    "", activity.resources.getString(R.string.offline_dialog_delete_text),
                    activity.context,
                    activity.resources.getString(R.string.offline_button_delete),
                    activity.resources.getString(R.string.cancel),
                    CollectionOfflineDeleteConfirmCallback(this)
            )
        }
    }
}
