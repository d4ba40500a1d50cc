package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper

internal class CollectionOfflineDeleteConfirmCallback(private val parent: CollectionOfflineSizeCallback) : TWXCallbackCompletion {
    override fun complete(error: String?) {
        // The completion string is compared with "OK"; any other value, including null, is treated
        // as cancel and nothing is deleted.
        if (error == "OK")
            TWXDatabaseHelper.executeTask(parent.activity.context, CollectionOfflineDeleteTask(this))
    }

}
