/*
 * Runs ToggleOfflineQuery as a database task only when the confirmation dialog reports exactly
 * "OK"; any other value, including null, does nothing.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper

internal class CollectionOfflineDeleteConfirmCallback(val owner: CollectionOfflineSizeCallback) : TWXCallbackCompletion {
    override fun complete(error: String?) {
        if (error == "OK")
            TWXDatabaseHelper.executeTask(owner.activity.context, ToggleOfflineQuery(this))
    }

}
